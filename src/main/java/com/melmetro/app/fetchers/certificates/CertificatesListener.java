/*
 * Callback contract through which an implementer is handed a server name and certificate
 * fingerprint.
 */
package com.melmetro.app.fetchers.certificates;

public interface CertificatesListener 
{
	public void receivedCertificate(String server, String fingerprint);
}

/*
 * Signs a request by appending a mac query parameter to the URL that NetworkRequest builds. The
 * mac is an HMAC-SHA1 of the built URL string followed by the body read as US-ASCII. It is keyed
 * by the constructor's secret and encoded as URL-safe Base64 without line breaks. populateURL runs
 * the whole sequence: build the URL, sign it, then append the parameter.
 */
package com.melmetro.app.fetchers.api;

import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import com.melmetro.app.fetchers.network.NetworkRequest;
import com.melmetro.app.fetchers.network.QueryParameter;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpEntity;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;

public class AuthenticatedRequest extends NetworkRequest {
	
	public AuthenticatedRequest(byte[] secretKey, boolean isPost, String url) {
		super(isPost, url);
		this.secretKey = secretKey;
	}

	private static final String HMAC_SHA1_ALGORITHM = "HmacSHA1";
	private byte[] secretKey = null;
	
	/**
	 * Returns null when the payload or key is null, or when the Mac cannot be created or
	 * initialised; populateURL turns that null into an IllegalArgumentException.
	 */
	private String getString(byte[] payload, byte[] key) {
		
		String hash = null;
		if (payload == null || key == null) {
			return null;
		}

		SecretKeySpec signingKey = new SecretKeySpec(key, HMAC_SHA1_ALGORITHM);

		try {
			Mac mac = Mac.getInstance(HMAC_SHA1_ALGORITHM);
			mac.init(signingKey);
			byte[] rawHmac = mac.doFinal(payload);
			// A 20-byte HMAC-SHA1 gives 28 Base64 characters, the last of them a single '=' pad.
			hash  = new String(Base64.encode(rawHmac, Base64.URL_SAFE|Base64.NO_WRAP),StandardCharsets.US_ASCII);
			hash = hash.replace('.', '=');

		} catch (NoSuchAlgorithmException e) {
			Log.e(AuthenticatedRequest.class.getName(),e.toString());
		}
		catch (InvalidKeyException e) {
			Log.e(AuthenticatedRequest.class.getName(),e.toString());
		} 
		

		return hash;
	}
	
	/**
	 * Returns null when there is no body or reading it fails, so a request without a body is
	 * signed over the URL alone.
	 */
	public String getBodyAsASCIIString(){
		HttpEntity body = this.body;
		if (body != null) {
			try {
				String entityContents = EntityUtils.toString(body, "US-ASCII");
				return entityContents;
			} catch (ParseException e) {
				Log.e(AuthenticatedRequest.class.getName(),e.toString());
			} catch (IOException e) {
				Log.e(AuthenticatedRequest.class.getName(),e.toString());
			}

		}
		return null;
	}
	
	@Override
	public void populateURL(Uri.Builder uriBuilder,
			ArrayList<QueryParameter> queries) throws IllegalArgumentException, UnsupportedEncodingException {
		if(secretKey == null || secretKey.equals("")){
			throw new IllegalArgumentException("secretKey missing");
		}
		byte[] secret_key = secretKey; 
		
		// This call must come before signing, because the signed text starts from urlString as it
		// stands after it.
		super.populateURL(uriBuilder, queries);
		
		StringBuilder stringBuilder = new StringBuilder(urlString);
		String bodyData = getBodyAsASCIIString();
		if(bodyData != null){
			stringBuilder.append(bodyData);
		}
		
		String mac = getString(stringBuilder.toString().getBytes(), secret_key);
		if(mac == null){
			throw new IllegalArgumentException("Could not construct a mac for this url: "+stringBuilder.toString());
		}
		// Percent-encodes the Base64 padding so it survives in the query string, e.g. a mac ending
		// in '=' ends in '%3D'.
		mac = mac.replace("=", "%3D");
		
		// a non-POST request that already has query parameters gets the mac
		// appended as one more parameter
		if(!isPost && queries.size() > 0){
			urlString = urlString + "&mac=" + mac;
		}
		else{
			// This branch is taken for every POST and for a non-POST request with no query
			// parameters.
			urlString = urlString + "?mac=" + mac;
		}
		
	}
}

/*
 * Callbacks through which a registration flow reports entered credentials, cancellation or
 * completion.
 */
package com.melmetro.app.registration;

public interface RegistrationCallbacks {
    public void onCredentialsReady(String email, String inputPassword);

    public void onCancelled();
    
    public void onComplete();
}

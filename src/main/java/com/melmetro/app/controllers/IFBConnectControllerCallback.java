/*
 * Reports a Facebook connect's outcome, passing the access token on success.
 */
package com.melmetro.app.controllers;

import androidx.annotation.NonNull;

public interface IFBConnectControllerCallback
{
    void onFacebookConnectSuccess(@NonNull String accessToken);
    void onFacebookConnectFailure();
}

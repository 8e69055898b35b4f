/*
 * Reports whether the Messenger share dialog closed with success or failure.
 */
package com.melmetro.app.controllers;

public interface IFBMessengerControllerCallback
{
    void onFacebookMessageDialogCloseSuccess();
    void onFacebookMessageDialogCloseFailure();
}

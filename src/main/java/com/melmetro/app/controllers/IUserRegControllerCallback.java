/*
 * Reports whether a Facebook connect flow finished, with a success flag, or failed.
 */
package com.melmetro.app.controllers;

public interface IUserRegControllerCallback
{
    void onFacebookConnectFlowCompleted(boolean success);
    void onFacebookConnectFlowFailed();
}

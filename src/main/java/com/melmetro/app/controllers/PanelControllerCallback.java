package com.melmetro.app.controllers;

/*
 * Lets panel controllers interact with their container screen.
 */
public interface PanelControllerCallback {
    /**
     * Ends the current panel flow and returns to the container.
     */
    void onFlowDismissed();

    /**
     * Reports that registration or sign-in succeeded.
     */
    void onAuthenticated();
}

/*
 * Contract for a view that can show or hide an error message and report whether one is shown.
 */
package com.melmetro.app.controllers;

public interface ErrorDisplay {
    public boolean isErrorShown();
    public void showMessage(boolean showError, String message, int contextType);
}

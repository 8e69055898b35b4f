package com.melmetro.app.controllers;

import androidx.annotation.NonNull;

/**
 * Listener for actions on the current screen.
 */
public interface ScreenActionListener {
    /**
     * Called when the user cancels the current screen.
     */
    public void onCancel();

    /**
     * Called when the screen is dismissed.
     */
    public void onDismiss();

    /**
     * Receives the item the user picked; never null.
     */
    public void onSelected(@NonNull String item);
}

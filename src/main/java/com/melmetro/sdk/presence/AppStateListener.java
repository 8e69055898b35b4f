/*
 * Callback contract for app focus changes between background and foreground.
 */
package com.melmetro.sdk.presence;

public interface AppStateListener {

    public enum FocusState {
        BACKGROUND, FOREGROUND
    }

    public void onStateChange(final AppStateListener.FocusState FocusState);

}

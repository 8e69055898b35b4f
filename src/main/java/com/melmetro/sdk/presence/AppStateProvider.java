/*
 * Source of app foreground state that lets callers subscribe to focus changes.
 */
package com.melmetro.sdk.presence;

public interface AppStateProvider {

    public void addStateListener(AppStateListener listener);

    public void removeStateListener(AppStateListener listener);

    public boolean isAppInForeground();
}

package com.melmetro.app.controllers;

/*
 * Lifecycle callbacks for panel controllers.
 */
public interface PanelLifecycleListener {
    /**
     * Callbacks for attach, detach and resume of a panel.
     */
    public void onPanelAttached();
    public void onPanelDetached();
    public void onPanelResumed();
}

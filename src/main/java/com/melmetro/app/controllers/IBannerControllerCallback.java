package com.melmetro.app.controllers;

/**
 * notified when banner images have loaded or the banner's expanded state changes
 */
public interface IBannerControllerCallback {

    public void onBannerStateChange();

}

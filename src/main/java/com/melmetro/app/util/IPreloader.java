/*
 * Contract for objects that load something ahead of use and report the outcome to registered
 * callbacks, passing back the tag set through setTag.
 */
package com.melmetro.app.util;

public interface IPreloader {
    public static interface ICallback {
        public void onPreloadSuccess(IPreloader preloader, Object tag);
        public void onPreloadError(IPreloader preloader, Object tag);
    }

    public boolean isPreloading();
    public boolean preload();
    public void addPreloaderCallback(ICallback callback);
    public void setTag(Object tag);
}

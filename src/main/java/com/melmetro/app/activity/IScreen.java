package com.melmetro.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

public interface IScreen {

    // This method is called after the screen is instantiated.
    void onCreate(Activity activity, Bundle state, ViewGroup saveViewWithinActivity, IScreen parentScreen, Object screenArgs);
    
    // Activity lifecycle equivalent
    void onStart();
    
    // This is called when the view owned by the screen is attached to a window
    void onViewAttached();
    
    // Activity lifecycle equivalent
    void onResume(Object screenResumeArgs);
    
    // Activity lifecycle equivalent
    void onPause();
    
    // Activity lifecycle equivalent
    void onStop();
    
    // Activity lifecycle equivalent
    void onDestroy();
    
    // Handles a key press, returns true if it was handled
    boolean onKeyDown(Activity activity, int keyCode, KeyEvent event);
    
    // Activity lifecycle equivalent
    void onActivityResult(int requestCode, int resultCode, Intent data);
    
    // Activity lifecycle equivalent
    void onWindowFocusChanged(boolean hasFocus);
    
    // Returns the object that represents the state
    Object saveInstanceState();
    
    // Returns the owned view
    View getView();
    
    // Searches up the parent hierarchy for this screen type, returns it if found,
    // otherwise returns null
    IScreen findAncestorScreenOfClass(Class<? extends IScreen> clsType);
    
    // Tells the ImageViews to refresh their images
    void refreshImageData();
    
    // Instructs the ImageViews to release their image data
    void releaseImageData();
}

/*
 * Receives an activity result together with the IAppActivity it arrived on.
 */
package com.melmetro.app.activity;

import android.content.Intent;

import com.melmetro.app.application.IAppActivity;

public interface IActivityResultListener {

    public void onActivityResult(IAppActivity appActivity, int requestCode, int resultCode, Intent data);
    
}

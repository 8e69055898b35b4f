/*
 * Callback that receives an activity's result together with the BaseActivity that got it.
 */
package com.melmetro.app.activities;

import android.content.Intent;

public interface IActivityResultListener {
    public void onActivityResult(BaseActivity activity, int request, int resultCode, Intent intent);
}

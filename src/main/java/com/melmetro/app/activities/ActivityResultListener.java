/*
 * A callback for activity results that also receives the BaseActivity the result was delivered to;
 * the Intent may be null.
 */
package com.melmetro.app.activities;

import android.content.Intent;

import androidx.annotation.Nullable;

public interface ActivityResultListener extends IActivityResultListener {
    void onActivityResult(BaseActivity baseActivity, int requestCode, int resultCode, @Nullable Intent intent);
}

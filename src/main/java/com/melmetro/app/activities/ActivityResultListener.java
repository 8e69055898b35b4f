package com.melmetro.app.activities;

import android.content.Intent;

import g0.o0_2;

public interface ActivityResultListener {
    /**
     * The intent may be null, for example when a result carries no data.
     */
    void onActivityResult(BaseActivity baseActivity, int requestCode, int resultCode, @o0_2 Intent intent);
}

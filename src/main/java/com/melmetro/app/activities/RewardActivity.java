/*
 * A multi-screen activity whose one change is to report itself dismissible.
 */
package com.melmetro.app.activities;

public class RewardActivity extends MultiScreenActivity {

    @Override
    public boolean isDismissible() {
        return true;
    }
}

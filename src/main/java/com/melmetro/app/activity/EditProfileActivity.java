/*
 * Builds the edit-profile activity's screen tree. A stack screen is placed inside the registration
 * shell layout and starts with an edit-profile screen on top, and that inflated shell becomes the
 * activity's content view.
 */
package com.melmetro.app.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.melmetro.app.R;

public class EditProfileActivity extends BaseActivity {

    @Override
    protected IScreen createScreen(Bundle savedInstanceState) {
        StackScreen stackScreen = new StackScreen();
        mainLayout = (RelativeLayout)LayoutInflater.from(this).inflate(
                R.layout.registration_shell, null);
        RelativeLayout contentLayout = (RelativeLayout)mainLayout.findViewById(R.id.registration_content);
        // The stack screen is created into the shell's content area before anything is pushed, so
        // the edit-profile screen is laid out there.
        stackScreen.onCreate(this, savedInstanceState, 
                contentLayout, null, null);
        stackScreen.pushScreenFromOnCreate(EditProfileScreen.class, null);
        
        return stackScreen;
    }

    @Override
    protected View getContentView() {
        return mainLayout;
    }

    RelativeLayout mainLayout;

}

/*
 * Builds the screen stack for this activity. It reads the launch extras, inflates the registration
 * shell layout, and pushes a MoreScreen that carries those extras into the shell's content area.
 * The inflated shell is kept in mainLayout for getContentView, which returns null until
 * createScreen has run.
 */
package com.melmetro.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.melmetro.app.R;

public class MoreActivity extends BaseActivity {

  /**
   * MoreScreen compares the showScreen extra to this value to decide whether to open phone
   * verification on creation.
   */
  public static final int VERIFY_PHONE_SCREEN = 1;

  RelativeLayout mainLayout;

  @Override
  protected IScreen createScreen(Bundle savedInstanceState) {
    StackScreen stackScreen = new StackScreen();

    // load extras
    Intent intent = getIntent();
    // Defaults to 0 when the extra is absent, which never equals VERIFY_PHONE_SCREEN, so a plain
    // launch shows only the menu.
    int showScreen = intent.getIntExtra("MelmetroApp_showScreen", 0);
    String verifyCode = intent.getStringExtra("MelmetroApp_verifyCode");
    String fromScreen = intent.getStringExtra("MelmetroApp_fromScreen");

    // initialize the main layout
    LayoutInflater inflater = LayoutInflater.from(this);
    mainLayout = (RelativeLayout) inflater.inflate(R.layout.registration_shell, null);
    RelativeLayout contentLayout = (RelativeLayout) mainLayout.findViewById(R.id.registration_content);
    
    // create the MoreScreen and attach it to our stack screen
    MoreScreen.ScreenArgs screenArgs = new MoreScreen.ScreenArgs();
    screenArgs.showScreen = showScreen;
    screenArgs.verifyCode = verifyCode;
    screenArgs.fromScreen = fromScreen;
    
    // The stack must be attached to the content layout before pushFromOnCreate, which places
    // MoreScreen inside it.
    stackScreen.onCreate(this, savedInstanceState, contentLayout, null, null);
    stackScreen.pushScreenFromOnCreate(MoreScreen.class, screenArgs);

    return stackScreen;
  }

  @Override
  protected View getContentView() {
    return mainLayout;
  }
}

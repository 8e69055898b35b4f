/*
 * Hosts the first-run flow in a stack holding FirstUseScreen. When launched from a melmetro link
 * whose last path segment is the phone-verify marker, it keeps the link's code parameter.
 * FirstUseScreen later calls finishAndShowApp, which opens the main activity and passes that code
 * along only for a registered but unverified account.
 */
package com.melmetro.app.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.melmetro.app.application.SKApp;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.util.NotificationCenter;

//-----------------------------------------------------------------------------------
//
// Shows the first use screen and blocks popups while it is on top.
//
public class FirstUseActivity extends BaseActivity
{
    public static final String MELMETRO_SCHEME = "melmetro";
    public static final String FIRST_USE_COMPLETED = "FirstUseCompleted";
    
    private static final String VERIFY_PHONE_SEGMENT = "vpv";
    private static final String CODE_PARAM = "c";
    
    private UserAccount userAccount;
    private NotificationCenter notificationCenter;
    /**
     * This is null unless the launch URI matched the verify-phone pattern, and also null if that
     * URI had no c parameter.
     */
    private String verifyPhoneCode;
    
    @Override
    protected IScreen createScreen(Bundle icicle) 
    {
        StackScreen stack = new StackScreen();

        SKApp app = (SKApp)getApplication();
        userAccount = app.userAcct;
        notificationCenter = app.notificationCenter;
        
        Intent launchIntent = getIntent();
        Uri intentUri = launchIntent.getData();
        if (intentUri != null){
            if (intentUri.getScheme().equals(MELMETRO_SCHEME)){
                // Check the last path segment
                String firstSegment = intentUri.getLastPathSegment();
                // Only the last segment is compared. For example, a melmetro URI whose path ends
                // in vpv with query c=123 stores "123", but a path ending in vpv/x does not match.
                if ((firstSegment != null) && firstSegment.equals(VERIFY_PHONE_SEGMENT)){
                    verifyPhoneCode = intentUri.getQueryParameter(CODE_PARAM);
                }
            }
        }

        // The stack is initialised with this activity before FirstUseScreen is pushed onto it.
        stack.onCreate(this, icicle, null, null, null);
        stack.pushScreenFromOnCreate(FirstUseScreen.class, null);
        
        return stack;
    }

    @Override
    protected View getContentView() 
    {
        return screen.getView();
    }
    
    @Override
    public boolean blocksPopups()
    {
        return true;
    }
    
    public void finishAndShowApp()
    {
        // Starts the MelmetroActivity and then sends the FIRST_USE_COMPLETED
        // message to any blocked components.
        Intent mainActIntent = new Intent(this, MelmetroActivity.class);
        
        // Check if the account hasn't been verified yet
        if ((verifyPhoneCode != null) && userAccount.isRegistered() && !userAccount.isPhoneVerified()){
            // These extras ask the main activity for screen value 1 with the saved code. If any of
            // the three conditions fails, the main activity starts with no extras.
            mainActIntent.putExtra("MelmetroApp_showScreen", 1);
            mainActIntent.putExtra("MelmetroApp_verifyCode", verifyPhoneCode);
            mainActIntent.putExtra("MelmetroApp_fromScreen", "Launched");
        }
        startActivity(mainActIntent);
        finish();
        
        // The event is posted after finish() has been called, so observers are notified while this
        // activity is already finishing.
        notificationCenter.notifyEvent(FIRST_USE_COMPLETED);
    }
}

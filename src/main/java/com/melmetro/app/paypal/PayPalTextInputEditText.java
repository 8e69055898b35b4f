package com.melmetro.app.paypal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.google.android.material.textfield.TextInputEditText;

/**
 * Email entry field that turns off suggestions, the text context menu and paste, and forwards
 * pre-IME key events.
 */
public class PayPalTextInputEditText extends TextInputEditText {

    public interface KeyImeChangeListener {
        void onKeyPreIme2(int keyCode, KeyEvent event);
    }

    /**
     * Set by the hosting screen. Stays null until setKeyImeChangeListener is called, and then
     * events are simply not forwarded.
     */
    public KeyImeChangeListener keyImeChangeListener;

    public PayPalTextInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returning false keeps the keyboard from offering suggestions for this field.
     */
    @Override
    public boolean isSuggestionsEnabled() {
        return false;
    }

    //prevent copying text
    @Override
    public boolean onTextContextMenuItem(int id) {
        return false;
    }

    /**
     * The listener only observes the key. Returning false always lets the normal handling, such as
     * closing the keyboard on back, go ahead.
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyImeChangeListener != null) {
            keyImeChangeListener.onKeyPreIme2(keyCode, event);
        }
        return false;
    }

    public void setKeyImeChangeListener(KeyImeChangeListener listener) {
        keyImeChangeListener = listener;
    }

    /**
     * When any frame on the current stack is named "canPaste", this reports -1 as the selection
     * start, so that paste check sees no valid selection and does not offer paste. All other
     * callers get the real value. Walking the stack runs on every call, so this is more costly
     * than a plain getter.
     */
    @Override
    public int getSelectionStart() {
        // Get the current thread stack trace
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();

        // Iterate through each frame in the stack trace
        for (StackTraceElement element : stackTrace) {
            // Check if the method name matches "canPaste"
            if (element.getMethodName().equals("canPaste")) {
                return -1; // Return -1 if "canPaste" is detected in the stack trace
            }
        }

        // Default to the superclass behavior if "canPaste" is not detected
        return super.getSelectionStart();
    }

}

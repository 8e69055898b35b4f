/*
 * An EditText that passes the Back key to a registered observer before the input method handles
 * it, so the owner can react, such as hiding the keyboard, instead of relying on the default
 * behaviour.
 */
package com.melmetro.app.contacts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import com.melmetro.app.util.IKeyPreImeObserver;

public class ContactPickerEditText extends EditText {

	/**
	 * Null when nothing is registered, which makes Back use the normal EditText handling.
	 */
	private IKeyPreImeObserver observer;
	
	public ContactPickerEditText(Context context) {
        super(context);
    }
	
    public ContactPickerEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContactPickerEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public void registerViewCallback(IKeyPreImeObserver observer) {
    	this.observer = observer;
    }
    
    public void removeViewCallback() {
    	this.observer = null;
    }
    
    @Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event)
	{
		// Catch the back event to allow the user
		// to dismiss the keyboard
		boolean didConsume;
		
		// Back is consumed only while an observer is set; after removeViewCallback it falls
		// through to super, so the keyboard behaves as usual.
		if(keyCode == KeyEvent.KEYCODE_BACK && observer != null) {
			observer.keyPreImeCallback();
			didConsume = true;
		} else {
			didConsume = super.onKeyPreIme(keyCode, event);
		}
		return didConsume;
	}	
}

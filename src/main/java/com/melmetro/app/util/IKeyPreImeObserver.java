package com.melmetro.app.util;

/**
 * Notified of key events before the input method handles them.
 */
public interface IKeyPreImeObserver {
	/**
	 * Called for key events before they reach the IME.
	 */
	public void keyPreImeCallback();
	

}

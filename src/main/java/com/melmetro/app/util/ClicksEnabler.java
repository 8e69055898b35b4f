package com.melmetro.app.util;

/**
 * Holds a shared flag telling whether clicks are enabled.
 */
public class ClicksEnabler {
	/**
	 * Starts true, so clicks are allowed until something turns them off.
	 */
	private boolean clicksEnabled = true;
	
	public boolean isClicksEnabled() {
		return clicksEnabled;
	}

	public void setClicksEnabled(boolean clicksEnabled) {
		this.clicksEnabled = clicksEnabled;
	}
	
}

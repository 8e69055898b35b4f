/*
 * Callback for awarded popups arriving in a response and for popup dismissal.
 */
package com.melmetro.app.awards;

import com.melmetro.app.fetchers.api.IAPIObject;

import java.util.HashMap;

public interface IAwardsManagerCallback {
	void onAwardsResponseReceived(HashMap<String, IAPIObject> awardedPopups);
	void onPopupDismissed(IAPIObject popup);
}

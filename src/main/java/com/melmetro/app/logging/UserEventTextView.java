/*
 * A TextView that also takes part in user-event logging. Each logging method here forwards its
 * arguments unchanged to one UserEventViewCore built around this view, so logging setup,
 * repeatable actions, impression constraint keys and event triggering all live in that core.
 */
package com.melmetro.app.logging;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.melmetro.app.fetchers.api.SKAPI;

import java.util.ArrayList;

public class UserEventTextView extends TextView implements IUserEventView {

	// delegator to UserEventViewCore
	private UserEventViewCore core = new UserEventViewCore(this);
	
	public UserEventTextView(Context context) {
		// The shorter constructors chain down to the three-argument one, passing a null attribute
		// set and default style 0, so every construction path goes through the same super call and
		// the same core field initializer.
		this(context, null);
	}
	
	public UserEventTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public UserEventTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setupEventLog(SKAPI.ClientLogRecord elementRecord, UserEventLogger logger, IUserEventView.OptionalSetupParams optionalParams) {
		core.setupEventLog(elementRecord, logger, optionalParams);
	}
	
	public void setRepeatableLogActions(ArrayList<Integer> repeatableLogActions) {
		core.setRepeatableLogActions(repeatableLogActions);
	}

	public void addImpressionConstraintKey(String key) {
		core.addImpressionConstraintKey(key);
	}
	
	public void removeImpressionConstraintKey(String key) {
		core.removeImpressionConstraintKey(key);
	}
	
	public void triggerEvent() {
		core.triggerEvent();
	}
}

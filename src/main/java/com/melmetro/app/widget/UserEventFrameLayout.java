/*
 * Makes a FrameLayout loggable through two helpers. The ViewLoggable calls go to a ViewImpression
 * bound to this view, and the methods after setRepeatableLogActions go to a second helper. A click
 * writes the ViewImpression view and impression logs, then runs the normal click handling.
 */
package com.melmetro.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import analytics.EventData;

import com.melmetro.app.logging.ScreenLogger;
import com.melmetro.app.logging.ViewImpression;
import com.melmetro.app.logging.ViewLoggable;

import java.util.ArrayList;

public class UserEventFrameLayout extends FrameLayout implements ViewLoggable, com.melmetro.app.logging.IUserEventView {

    /**
     * Created after the superclass constructor returns, so it is null while FrameLayout's
     * constructor runs.
     */
    public ViewImpression eventHelper = new ViewImpression(this);

    public UserEventFrameLayout(Context context) {
        this(context, null);
    }

    public UserEventFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserEventFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void flushLogs() {
        eventHelper.flushLogs();
    }

    @Override
    public void bindElement(EventData eventData, ScreenLogger logger, LogElementParams params) {
        eventHelper.bindElement(eventData, logger, params);
    }

    @Override
    public void addConstraint(String constraint) {
        eventHelper.addConstraint(constraint);
    }

    @Override
    public void removeConstraint(String constraint) {
        eventHelper.removeConstraint(constraint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * Both log calls run before super.performClick calls the click listener, so they are written
     * even if the listener throws.
     */
    @Override
    public boolean performClick() {
        eventHelper.logElementView();
        eventHelper.impressionIfNotDeferred();
        return super.performClick();
    }

    @Override
    public void setRepeatableLogActions(ArrayList<Integer> repeatableActions) {
        eventHelper.setRepeatableLogActions(repeatableActions);
    }

    // The older logging calls (setupEventLog and the impression constraint keys) go to a
    // UserEventViewCore, as in UserEventTextView.
    private final com.melmetro.app.logging.UserEventViewCore eventCore = new com.melmetro.app.logging.UserEventViewCore(this);

    /**
     * Calls here reach only eventCore, while bindElement and the constraint methods above reach
     * only eventHelper. Nothing in this class passes data between the two helpers.
     */
    public void setupEventLog(com.melmetro.app.fetchers.api.SKAPI.ClientLogRecord clientLogRecord, com.melmetro.app.logging.UserEventLogger eventLogger,
            com.melmetro.app.logging.IUserEventView.OptionalSetupParams optionalSetupParams) {
        eventCore.setupEventLog(clientLogRecord, eventLogger, optionalSetupParams);
    }

    public void triggerEvent() {
        eventCore.triggerEvent();
    }

    /**
     * Changes eventCore, unlike removeConstraint, which changes eventHelper. Use the method that
     * matches how the view was set up.
     */
    public void removeImpressionConstraintKey(String constraintKey) {
        eventCore.removeImpressionConstraintKey(constraintKey);
    }

    public void addImpressionConstraintKey(String constraintKey) {
        eventCore.addImpressionConstraintKey(constraintKey);
    }
}

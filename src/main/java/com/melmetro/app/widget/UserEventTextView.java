/*
 * Makes an AppCompatTextView loggable. It forwards its ViewLoggable calls to a ViewImpression
 * helper bound to this view, and it writes logs whenever the text view is clicked.
 */
package com.melmetro.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;

import analytics.EventData;

import androidx.annotation.Nullable;

import com.melmetro.app.logging.ScreenLogger;
import com.melmetro.app.logging.ViewImpression;
import com.melmetro.app.logging.ViewLoggable;

import java.util.ArrayList;

public class UserEventTextView extends AppCompatTextView implements ViewLoggable {

    /**
     * Field initializers run after super(...) returns, so this is null during AppCompatTextView's
     * constructor, including any overridden method it calls.
     */
    public ViewImpression eventHelper = new ViewImpression(this);

    public UserEventTextView(Context context) {
        super(context);
    }

    public UserEventTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public UserEventTextView(Context context, @Nullable AttributeSet attrs, int defStyle) {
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

    /**
     * Hands the event to the superclass unchanged; for a clickable text view, a tap there leads to
     * performClick below.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * The view and impression logs are written before super.performClick runs the click listener,
     * so they are recorded even if the listener throws.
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
}

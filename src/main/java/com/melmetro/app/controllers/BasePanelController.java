/*
 * Abstract base for panel controllers that keeps the screen's collaborators, reads an optional
 * flow id and panel type from the params map, and stamps both onto every EventData it logs.
 * Subclasses build their views in buildLayout(), and getView() returns rootView as it stands.
 * release() nulls context and activity; after that hideKeyboard() would fail, while showKeyboard()
 * does nothing.
 */
package com.melmetro.app.controllers;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;

import analytics.EventData;

import com.melmetro.app.activities.BaseActivity;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.logging.ScreenLogger;
import com.melmetro.app.widget.SKButton;

import java.util.Map;

public abstract class BasePanelController {

    public static final String FLOW_ID_KEY = "flow_id";
    public static final String PANEL_TYPE_KEY = "panel_type";

    public Context context;
    public BaseActivity activity;
    public ScreenGlobals screenGlobals;
    public ScreenLogger eventLogger;
    public PanelControllerCallback panelCallback;
    public PreferenceStore storageCallback;
    public String flowId;
    public int panelType;

    public Map<String, Object> params;

    public View rootView;

    public BasePanelController(@NonNull ScreenGlobals screenGlobals,
                               @NonNull ScreenLogger eventLogger,
                               @NonNull Map<String, Object> params,
                               @NonNull BaseActivity activity,
                               @NonNull Context context,
                               @NonNull PanelControllerCallback panelControllerCallback,
                               @NonNull PreferenceStore panelStorageProviderCallback) {
        this.screenGlobals = screenGlobals;
        this.eventLogger = eventLogger;
        this.params = params;
        this.activity = activity;
        this.context = context;
        this.panelCallback = panelControllerCallback;
        this.storageCallback = panelStorageProviderCallback;

        // Grab optional keys from the params
        if (params.get(FLOW_ID_KEY) != null) {
            // The value must be a String or the cast throws; when the key is absent, flowId stays
            // null.
            this.flowId = (String)params.get(FLOW_ID_KEY);
        }
        if (params.get(PANEL_TYPE_KEY) != null) {
            // The value must be an Integer; when it is absent, panelType stays 0.
            this.panelType = (Integer)params.get(PANEL_TYPE_KEY);
        }
    }

    public abstract void buildLayout(ViewGroup parent);

    public void onStart() { }

    /**
     * After this, hideKeyboard() dereferences the null context and activity, so it must not be
     * called.
     */
    public void release() {
        context = null;
        activity = null;
    }

    public View getView() {
        return rootView;
    }

    /**
     * Uses the focused view's window token, or the token of a fresh View built on the activity
     * when nothing has focus.
     */
    public void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view;
        View currentFocus = activity.getCurrentFocus();
        if (currentFocus != null) {
            view = currentFocus;
        }
        else {
            view = new View(activity);
        }
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Mutates the passed record before logging, so the caller's object carries the panel and flow
     * id afterwards.
     */
    public void fillAndLog(@NonNull EventData clientLogRecord) {
        clientLogRecord.setPanel(panelType);
        clientLogRecord.setFlowId(flowId);
        eventLogger.logRecord(clientLogRecord);
    }

    @androidx.annotation.CallSuper
    public void logViewed() {
        EventData clientLogRecord = new EventData();
        clientLogRecord.setAction(86);
        fillAndLog(clientLogRecord);
    }

    /**
     *  Convenience method that binds SKButton to a click log record
     **/
    public void logButtonClick(SKButton button, int element) {
        // Same panel and flow stamping as fillAndLog(), but the record goes to the button through
        // bindElement() instead of being logged now.
        EventData clientLogRecord = new EventData(element, 7);
        clientLogRecord.setPanel(panelType);
        clientLogRecord.setFlowId(flowId);
        button.bindElement(clientLogRecord, eventLogger, null);
    }

    public void showKeyboard(View v) {
        if (context != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // A null v falls back to the root view.
            inputMethodManager.showSoftInput(v == null ? getView() : v, 0);
        }
    }
}

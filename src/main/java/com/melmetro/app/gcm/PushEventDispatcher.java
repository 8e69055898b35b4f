/*
 * Runs a push message through an ordered list of handlers. start stores the message, run sends it
 * from the first handler, and a handler returning Pause stops the loop; that handler later calls
 * resumeDispatch, which re-enters dispatch just after it. The message and progress are shared
 * state, cleared once the last handler has run.
 */
package com.melmetro.app.gcm;

import android.content.Context;
import android.os.Handler;

import com.melmetro.app.fetchers.api.skapi.PushMessage;
import com.melmetro.app.gcm.PushEventHandler.Progress;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides push handler chain registration and control to respond to push event
 * system messages. Wraps a push message and goes through the configured action
 * handlers until one pauses the dispatch, or the list is depleted.
 */
public class PushEventDispatcher {

    public List<PushEventHandler> handlers;

    public PushMessage pushMessage;

    public Progress progress;

    public Context context;
    public Handler handler;

    public PushEventDispatcher(final Context context, final Handler handler) {

        this.context = context;
        this.handler = handler;
        this.handlers = new ArrayList<PushEventHandler>();
    }

    public Progress getProgress() {
        return progress;
    }

    public Progress run() {

        return dispatch(null);
    }

    public Progress dispatch(PushEventHandler handler) {

        int i = 0;

        // A handler that is no longer in the list ends the dispatch as Done and drops the message.
        if (handler != null) {

            int notified = handlers.indexOf(handler);
            if (notified < 0) {
                pushMessage = null;
                progress = Progress.Done;
                return progress;
            }

            i = notified + 1;
        }

        // Example with handlers A, B, C: run gets Continue from A and Pause from B, and the loop
        // breaks; when B resumes, dispatch starts at C, and after C progress becomes Done and the
        // message is cleared. Fail does not stop the loop.
        for (; i < handlers.size(); i++) {
            PushEventHandler notifyHandler = handlers.get(i);

            if (notifyHandler != null) {
                progress = notifyHandler.handle(pushMessage);
            }

            // Reaching the last handler forces Done, even if that handler returned Pause.
            if (i + 1 >= handlers.size()) {
                progress = Progress.Done;
                pushMessage = null;
            }

            if (progress == Progress.Pause) {
                break;
            }
        }

        return progress;
    }

    public boolean hasPending() {
        if (pushMessage == null || progress == Progress.Done) {
            return false;
        }

        return true;
    }

    public void addHandler(final PushEventHandler handler) {
        handlers.add(handler);
        handler.setDispatcher(this);
    }

    public void start(final PushMessage pushMessage) {
        this.pushMessage = pushMessage;
        progress = Progress.Continue;

    }

    public void removeHandler(Integer type) {
        // Unboxed so that List.remove removes by index, not by object.
        handlers.remove(type.intValue());
    }
}

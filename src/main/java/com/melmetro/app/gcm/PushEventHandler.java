/*
 * Base of each handler in the dispatch chain: handle answers Continue for messages the subclass
 * does not accept and turns any Throwable from process into Fail. The dispatcher is held weakly,
 * and getContext, getHandler and resumeDispatch return null once it is collected; setDispatcher,
 * called by addHandler, must run first since the field starts null.
 */
package com.melmetro.app.gcm;

import android.content.Context;
import android.os.Handler;

import com.melmetro.app.fetchers.api.skapi.PushMessage;

import java.lang.ref.WeakReference;

/**
 * Base class for a handler in the push message dispatch chain. Only messages the handler accepts are processed,
 * and any failure while processing is reported as {@link Progress#Fail}.
 */
public abstract class PushEventHandler {

    public WeakReference<PushEventDispatcher> dispatcher;

    public Context getContext() {
        PushEventDispatcher strongDispatcher = dispatcher.get();
        if (strongDispatcher == null)
            return null;

        return strongDispatcher.context;
    }

    public Handler getHandler() {
        PushEventDispatcher strongDispatcher = dispatcher.get();
        if (strongDispatcher == null)
            return null;

        return strongDispatcher.handler;
    }

    public abstract boolean accepts(final PushMessage pushMessage);

    public abstract Progress process(final PushMessage pushMessage);

    /**
     * A handler that returned Pause calls this to let the dispatcher go on with the handlers after
     * it.
     */
    public Progress resumeDispatch() {
        PushEventDispatcher strongDispatcher = dispatcher.get();
        if (strongDispatcher == null)
            return null;

        return strongDispatcher.dispatch(this);

    }

    public Progress handle(final PushMessage pushMessage) {

        // accepts is called outside the try, so only exceptions thrown from process become Fail.
        if (!accepts(pushMessage))
            return Progress.Continue;

        try {
            return process(pushMessage);
        } catch (final Throwable t) {
            return Progress.Fail;
        }
    }

    public enum Progress {
        Continue, Pause, Fail, Done
    }

    public void setDispatcher(final PushEventDispatcher dispatcher) {
        this.dispatcher = new WeakReference<PushEventDispatcher>(dispatcher);
    }
}

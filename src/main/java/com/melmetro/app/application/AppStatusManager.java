/*
 * Tracks whether an activity of the application is currently resumed, and relays the start,
 * resume, pause and stop lifecycle events to any registered listeners. The constructor registers
 * this object with the application by casting the given context to Application, so that context
 * must be the Application instance or the cast throws ClassCastException. The foreground flag
 * becomes true on resume and false on pause. Created, save-state and destroyed events are not
 * passed on.
 */
package com.melmetro.app.application;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.app.Application.ActivityLifecycleCallbacks;
import android.content.Context;
import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;

public class AppStatusManager implements ActivityLifecycleCallbacks {

    private final Context appContext;
    private final Set<ActivityLifecycleCallbacks> listeners;
    /**
     * Holds only the latest event, so switching from activity A to B briefly reads false between
     * A's pause and B's resume.
     */
    private boolean isInForeground;

    public AppStatusManager(Context context) {
        this.appContext = context;

        // A HashSet ignores duplicate listeners and gives no call order between them.
        listeners = new HashSet<>();

        registerAppForegroundListener();
    }

    private void registerAppForegroundListener() {
        ((Application) appContext).registerActivityLifecycleCallbacks(this);
    }

    public boolean isAppInForeground() {
        return isInForeground;
    }

    @TargetApi(14)
    public void addStatusListener(ActivityLifecycleCallbacks listener) {
        // Do not add listeners from inside a forwarded callback, because the set is being iterated
        // then and would throw ConcurrentModificationException.
        listeners.add(listener);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Do nothing
    }

    @Override
    public void onActivityStarted(Activity activity) {
        for (ActivityLifecycleCallbacks listener : listeners) {
            listener.onActivityStarted(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        isInForeground = true;
        for (ActivityLifecycleCallbacks listener : listeners) {
            listener.onActivityResumed(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        isInForeground = false;
        for (ActivityLifecycleCallbacks listener : listeners) {
            listener.onActivityPaused(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        for (ActivityLifecycleCallbacks listener : listeners) {
            listener.onActivityStopped(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // Do nothing
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Do Nothing
    }

}

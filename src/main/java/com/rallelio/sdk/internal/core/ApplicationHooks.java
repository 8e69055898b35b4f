package com.rallelio.sdk.internal.core;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Watches the app's activities: tells subscribers when the app comes to the foreground and with
 * which intent an activity started, and remembers the last resumed activity.
 */
public class ApplicationHooks implements Application.ActivityLifecycleCallbacks {

    /**
     * Application events a subscriber hears.
     */
    public interface OnApplicationEvent {
        void onIntent(@NonNull Intent intent);

        void onForegrounded(boolean resumingActivity);
    }

    /**
     * Subscribers, held strongly or weakly.
     */
    public static class Observable {
        private final List<OnApplicationEvent> strong = new ArrayList<>();
        private final List<WeakReference<OnApplicationEvent>> weak = new ArrayList<>();

        public synchronized void subscribe(OnApplicationEvent listener) {
            if (!strong.contains(listener)) strong.add(listener);
        }

        public synchronized void subscribeWeak(OnApplicationEvent listener) {
            unsubscribe(listener);
            weak.add(new WeakReference<>(listener));
        }

        public synchronized void unsubscribe(OnApplicationEvent listener) {
            strong.remove(listener);
            for (int i = weak.size() - 1; i >= 0; i--) {
                OnApplicationEvent l = weak.get(i).get();
                if (l == null || l == listener) weak.remove(i);
            }
        }

        synchronized List<OnApplicationEvent> listeners() {
            List<OnApplicationEvent> all = new ArrayList<>(strong);
            for (WeakReference<OnApplicationEvent> ref : weak) {
                OnApplicationEvent l = ref.get();
                if (l != null) all.add(l);
            }
            return all;
        }
    }

    private final Observable observable = new Observable();
    @Nullable
    private WeakReference<Activity> lastForegroundedActivity;

    public ApplicationHooks(Application application) {
        application.registerActivityLifecycleCallbacks(this);
    }

    public Observable getObservable() {
        return observable;
    }

    @Nullable
    public Activity getLastForegroundedActivity() {
        return lastForegroundedActivity != null ? lastForegroundedActivity.get() : null;
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        Intent intent = activity.getIntent();
        if (intent != null) {
            for (OnApplicationEvent l : observable.listeners()) l.onIntent(intent);
        }
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {

    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        boolean comingBack = lastForegroundedActivity != null && lastForegroundedActivity.get() == activity;
        lastForegroundedActivity = new WeakReference<>(activity);
        for (OnApplicationEvent l : observable.listeners()) l.onForegrounded(comingBack);
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
    }
}

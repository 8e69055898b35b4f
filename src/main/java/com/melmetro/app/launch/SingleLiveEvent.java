package com.melmetro.app.launch;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;


import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A MutableLiveData that delivers each value set on it to its observer only once.
 */
public class SingleLiveEvent<T> extends MutableLiveData<T> {
    public static final String TAG = "SingleLiveEvent";

    /**
     * Set on every setValue and cleared on delivery, so each value reaches at most one observer.
     */
    public final AtomicBoolean pending = new AtomicBoolean(false);

    private void notifyObserver(@NonNull final Observer<? super T> observer, T value) {
        // compareAndSet ensures only the first wrapped observer to run gets the value; later ones
        // and re-subscriptions see nothing.
        if (pending.compareAndSet(true, false)) {
            observer.onChanged(value);
        }
    }

    @androidx.annotation.MainThread
    @Override
    public void observe(@NonNull LifecycleOwner owner, @NonNull final Observer<? super T> observer) {

        // Multiple observers are allowed but only one of them will receive each value.
        if (hasActiveObservers()) {
            Log.w(TAG, "Multiple observers registered but only one will be notified of changes.");
        }

        // Wrap the observer so it only fires for a pending value
        super.observe(owner, t -> notifyObserver(observer, t));
    }

    @androidx.annotation.MainThread
    @Override
    public void setValue(@androidx.annotation.Nullable T t) {
        // Marked pending before super.setValue, because dispatch to observers happens inside that
        // call.
        pending.set(true);
        super.setValue(t);
    }

    /**
     * Emits a null value.
     */
    @androidx.annotation.MainThread
    public void clearValue() {
        // Null is still delivered once as a real event, so observers must accept null.
        setValue(null);
    }
}

package app.overlay6;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;

import app.dialog.OverlayDialog;
import app.overlay9.ServiceLocator;

import com.melmetro.app.application.SKApp;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.fetchers.api.IAPICommonHandlerCallback;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.skapi.OverlaySpec;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows overlays (AbstractOverlay subclasses, looked up by the spec's overlay type in the
 * ServiceLocator) one at a time over the foreground activity, in the order they were queued.
 */
public class OverlaysManager {

    public static final String TAG = "OverlaysManager";

    /**
     * Told whenever any overlay shown by this manager is dismissed.
     */
    public interface OverlayListener {
        void onOverlayDismissed();
    }

    private static OverlaysManager instance;

    private final ArrayDeque<OverlaySpec> pending = new ArrayDeque<>();
    private final Map<OverlaySpec, app.overlay.OverlayListener> listeners = new HashMap<>();
    private final List<OverlayListener> dismissListeners = new ArrayList<>();
    private boolean enabled = true;
    private boolean forceShow = false;
    private OverlaySpec currentSpec;
    private AbstractOverlay currentOverlay;
    private OverlayDialog currentDialog;

    public static synchronized OverlaysManager getInstance() {
        if (instance == null) {
            instance = new OverlaysManager();
        }
        return instance;
    }

    /**
     * A spec for the overlay class, with its overlay type as the ServiceLocator registers it.
     */
    public static OverlaySpec createSpec(Class<? extends AbstractOverlay> overlayClass) {
        OverlaySpec spec = new OverlaySpec();
        spec.overlayType = ServiceLocator.getInstance().getNameForClass(overlayClass);
        return spec;
    }

    /**
     * A new overlay of the class registered for the spec's type, or null for an unknown type.
     */
    public static AbstractOverlay instantiateOverlay(OverlaySpec spec) {
        Class<? extends AbstractOverlay> overlayClass = spec == null ? null
                : ServiceLocator.getInstance().getClassForName(spec.overlayType);
        if (overlayClass == null) {
            return null;
        }
        try {
            return overlayClass.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            Log.e(TAG, "cannot create overlay " + overlayClass.getName(), e);
            return null;
        }
    }

    public void enqueue(OverlaySpec spec) {
        enqueueWithListener(spec, null);
    }

    public void enqueueWithListener(OverlaySpec spec, app.overlay.OverlayListener listener) {
        if (spec == null) {
            return;
        }
        if (listener != null) {
            listeners.put(spec, listener);
        }
        pending.add(spec);
        showNext();
    }

    /**
     * Queues the overlays that came with an API response and tells the caller at once that the
     * response is handled; the overlays then show one after another.
     */
    public boolean enqueueAll(Collection<OverlaySpec> specs, IAPIObject request, IAPICommonHandlerCallback callback) {
        pending.addAll(specs);
        showNext();
        if (callback != null) {
            callback.finishedProcessing(request);
        }
        return true;
    }

    /**
     * Shows the spec next, ahead of the queued ones.
     */
    public void show(OverlaySpec spec) {
        showOverlay(spec);
    }

    public void show(OverlaySpec spec, app.overlay.OverlayListener listener) {
        if (spec != null && listener != null) {
            listeners.put(spec, listener);
        }
        showOverlay(spec);
    }

    public void showOverlay(OverlaySpec spec) {
        if (spec == null) {
            return;
        }
        pending.addFirst(spec);
        showNext();
    }

    /**
     * Puts newSpec in the place of oldSpec: when oldSpec is on screen it is dismissed and newSpec
     * shows next; when it is still queued, newSpec takes its place in the queue. Fails when oldSpec
     * is neither shown nor queued.
     */
    public void replaceOverlay(OverlaySpec oldSpec, OverlaySpec newSpec, overlaylisteners.ReplaceOverlayCallback callback) {
        if (oldSpec == null || newSpec == null) {
            if (callback != null) {
                callback.onReplaceFailed(oldSpec);
            }
            return;
        }
        // Whoever listened to the old overlay hears about the one that replaces it.
        if (oldSpec == currentSpec && currentOverlay != null) {
            app.overlay.OverlayListener listener = listeners.remove(oldSpec);
            if (listener != null) {
                listeners.put(newSpec, listener);
            }
            pending.addFirst(newSpec);
            currentOverlay.dismiss();
        } else if (pending.contains(oldSpec)) {
            ArrayDeque<OverlaySpec> reordered = new ArrayDeque<>();
            for (OverlaySpec queued : pending) {
                reordered.add(queued == oldSpec ? newSpec : queued);
            }
            pending.clear();
            pending.addAll(reordered);
            app.overlay.OverlayListener listener = listeners.remove(oldSpec);
            if (listener != null) {
                listeners.put(newSpec, listener);
            }
        } else {
            if (callback != null) {
                callback.onReplaceFailed(oldSpec);
            }
            return;
        }
        if (callback != null) {
            callback.onReplaced(oldSpec);
        }
    }

    public void removeOverlay(OverlaySpec spec) {
        pending.remove(spec);
        if (spec != null && spec == currentSpec && currentOverlay != null) {
            currentOverlay.dismiss();
        } else {
            listeners.remove(spec);
        }
    }

    /**
     * Drops every queued overlay and dismisses the one on screen.
     */
    public void reset() {
        pending.clear();
        if (currentOverlay != null) {
            currentOverlay.dismiss();
        }
        listeners.clear();
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (enabled) {
            showNext();
        }
    }

    public void setForceShow(boolean forceShow) {
        this.forceShow = forceShow;
    }

    public Dialog getDialog() {
        return currentDialog;
    }

    public Dialog getCurrentDialog() {
        return currentDialog;
    }

    public Dialog currentDialog() {
        return currentDialog;
    }

    public Dialog getCurrentOverlay() {
        return currentDialog;
    }

    /** Tells the listener when the overlay now on screen is dismissed. */
    public void setListener(app.overlay.OverlayListener listener) {
        if (currentSpec != null && listener != null) {
            listeners.put(currentSpec, listener);
        }
    }

    /** The overlay now on screen, or null. */
    public AbstractOverlay getShownOverlay() {
        return currentOverlay;
    }

    public void addOverlayListener(OverlayListener listener) {
        dismissListeners.add(listener);
    }

    public void removeOverlayListener(OverlayListener listener) {
        dismissListeners.remove(listener);
    }

    /**
     * Shows the next queued overlay, unless one is on screen, the manager is disabled (and not
     * forced), or no activity is in the foreground.
     */
    public void showNext() {
        if ((!enabled && !forceShow) || currentDialog != null || pending.isEmpty()) {
            return;
        }
        ScreenGlobals screenGlobals = SKApp.getAppComponent().getScreenGlobals();
        Activity activity = screenGlobals.appActivityManager == null ? null
                : screenGlobals.appActivityManager.getForegroundActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final OverlaySpec spec = pending.poll();
        final AbstractOverlay overlay = instantiateOverlay(spec);
        if (overlay == null) {
            Log.e(TAG, "no overlay for type " + spec.overlayType);
            listeners.remove(spec);
            showNext();
            return;
        }
        forceShow = false;
        overlay.initialize(screenGlobals, spec);
        overlay.createView(activity);
        overlay.onOverlayCreated(activity);
        View view = overlay.buildView();
        final OverlayDialog dialog = new OverlayDialog(activity, view,
                overlay.isCancelable() ? new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        overlay.markDismissed();
                    }
                } : null);
        overlay.setDialog(dialog);
        currentSpec = spec;
        currentOverlay = overlay;
        currentDialog = dialog;
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                onDismissed(spec, overlay, dialog);
            }
        });
        dialog.show();
        if (spec.autoDismissDuration != null && spec.autoDismissDuration > 0) {
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    overlay.dismiss();
                }
            }, spec.autoDismissDuration);
        }
        overlay.onOverlayShown(activity, spec);
        app.overlay.OverlayListener listener = listeners.get(spec);
        if (listener != null) {
            listener.onOverlayShown(spec, overlay);
        }
    }

    public void showPendingOverlays() {
        com.melmetro.app.overlays.OverlaysManager.getInstance().handleCurrentWalkinOverlay();
        showNext();
    }

    public void ensureShowing() {
        showNext();
    }

    private void onDismissed(OverlaySpec spec, AbstractOverlay overlay, OverlayDialog dialog) {
        if (currentDialog == dialog) {
            currentSpec = null;
            currentOverlay = null;
            currentDialog = null;
        }
        overlay.markDismissed();
        overlay.onOverlayHidden(dialog.getContext(), spec);
        app.overlay.OverlayListener listener = listeners.remove(spec);
        if (listener != null) {
            listener.onOverlayDismissed(spec, overlay);
        }
        for (OverlayListener dismissListener : new ArrayList<>(dismissListeners)) {
            dismissListener.onOverlayDismissed();
        }
        overlay.clearReferences();
        showNext();
    }
}

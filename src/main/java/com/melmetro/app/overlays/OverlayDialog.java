/*
 * Wraps an overlay in a platform dialog and drives its lifecycle: the constructor initializes the
 * overlay, onCreate installs its view, onStart reports it as shown, and onDismiss destroys it and
 * reports the dismissal. Listeners are held only through weak references, so a listener that has
 * been garbage collected is skipped rather than kept alive.
 */
package com.melmetro.app.overlays;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.util.TypeUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import com.melmetro.app.fetchers.api.skapi.OverlaySpec;

public class OverlayDialog extends Dialog implements DialogInterface.OnDismissListener {
    
    private ArrayList<WeakReference<IOverlayListener>> overlayListeners;
    private OverlaySpec overlaySpec;
    private SKOverlay skOverlay;

    public OverlayDialog(Context context, ScreenGlobals screenGlobals, OverlaySpec overlaySpec, SKOverlay skOverlay) {
        // The theme must be read from the overlay before the dialog exists, because the platform
        // dialog takes it at construction.
        super(context, skOverlay.getOverlayTheme());
        this.overlaySpec = overlaySpec;
        this.skOverlay = skOverlay;
        this.skOverlay.setOverlayDialog(this);
        overlayListeners = new ArrayList<WeakReference<IOverlayListener>>();
        setOnDismissListener(this);
        // init runs before isCancelable is read, so cancelability is decided by an overlay that
        // already has its spec and services.
        skOverlay.init(screenGlobals, overlaySpec);
        setCancelable(skOverlay.isCancelable());
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        View overlayView = skOverlay.createView(getContext());
        // Allow the OverlayView to manually set it's width and height by it's
        // LayoutParams
        if (overlayView.getLayoutParams().width == ViewGroup.LayoutParams.MATCH_PARENT) {
            // A MATCH_PARENT width or height is replaced with concrete pixel sizes measured by
            // FrameConfigurator before the view becomes the content.
            overlayView.getLayoutParams().width = FrameConfigurator.maxScreenWidth(getContext());
        }
        if (overlayView.getLayoutParams().height == ViewGroup.LayoutParams.MATCH_PARENT) {
            overlayView.getLayoutParams().height = FrameConfigurator
                    .screenHeightWithoutStatusBar(getContext());
        }
        // When tapToDismiss is set, a tap anywhere on the root view dismisses the whole dialog.
        if (TypeUtils.isTrue(overlaySpec.tapToDismiss)) {
            overlayView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        }
        setContentView(overlayView, overlayView.getLayoutParams());
    }
    
    public void destroy() {
        skOverlay.destroy();
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        skOverlay.onOverlayShown(getContext(), overlaySpec);
        for (WeakReference<IOverlayListener> listener : overlayListeners) {
            if (listener.get() != null) {
                listener.get().onOverlayShown(overlaySpec, skOverlay);
            }
        }
    }

    /**
     * A null listener is ignored. The same listener added twice is held twice and notified twice.
     */
    public void addOverlayListener(IOverlayListener overlayListener) {
      if (overlayListener != null) {
        WeakReference<IOverlayListener> overlayListenerWeakReference =
          new WeakReference<IOverlayListener>(overlayListener);
        overlayListeners.add(overlayListenerWeakReference);
      }
    }

    public void updateOverlay() {
      skOverlay.onOverlayUpdated(getContext());
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        destroy();
        skOverlay.onOverlayDismissed(getContext(), overlaySpec);
        for (WeakReference<IOverlayListener> listener : overlayListeners) {
            if (listener.get() != null) {
                listener.get().onOverlayDismissed(overlaySpec, skOverlay);
            }
        }
    }
}

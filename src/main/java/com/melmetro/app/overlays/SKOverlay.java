/*
 * Abstract base for overlays. init binds the spec and builds a UserEventLogger from screen
 * globals, and createView inflates the subclass layout against the current activity's content
 * view. The shown and dismissed hooks log page show and hide, and dismiss closes the dialog handed
 * in through setOverlayDialog. init must run before createView and the hooks, since eventLogger
 * stays null until then. destroy clears the spec, after which dismiss takes its error-logging
 * branch.
 */
package com.melmetro.app.overlays;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.melmetro.app.R;
import com.melmetro.app.activities.BaseActivity;
import com.melmetro.app.activity.AppScreenActivity;
import com.melmetro.app.application.AppActivityManager;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.logging.SimpleUserEventCoordinator;
import com.melmetro.app.logging.UserEventLogger;
import com.melmetro.app.overlays.actionhandlers.OverlayActionConfigurator;

import java.lang.ref.WeakReference;
import java.util.Map;
import com.melmetro.app.fetchers.api.skapi.OverlaySpec;

public abstract class SKOverlay implements OverlayActionConfigurator.IOverlayActionProcessor {
   /**
    * Null until init runs. onOverlayShown, onOverlayDismissed and the error path of dismiss all
    * dereference it.
    */
   public UserEventLogger eventLogger;
   protected OverlaySpec spec;
   private AppActivityManager appActivityManager;
   /**
    * Held weakly, so dismiss does nothing once the dialog has been collected or destroy has
    * cleared the reference.
    */
   private WeakReference<OverlayDialog> overlayDialogWeakReference;
   /**
    * Set by createView. getImageResource returns -1 while it is null or its context has been
    * collected.
    */
   protected WeakReference<Context> contextRef;
   private static final String LOG_TAG = SKOverlay.class.getSimpleName();
   
   public SKOverlay() {
      spec = null;
      contextRef = null;
      eventLogger = null;
   }
   
   // Methods needed to be implemented by subclasses.
   protected abstract int getResId();
   public abstract View getView();
   
   // Overlay interface.
   public void init(ScreenGlobals screenGlobals, OverlaySpec spec) {
      this.spec = spec;
      appActivityManager = screenGlobals.appActivityManager;
      BaseActivity activity = appActivityManager.getCurrentActivity();
      // The moat factory is passed only when an activity is current. getOverlayKeyFields is called
      // here after spec is assigned, so subclasses may read spec in it.
      eventLogger = new UserEventLogger(screenGlobals.logger, screenGlobals.clientFlagsManager,
            screenGlobals.deviceInfo, (activity != null) ? activity.getMoatFactory() : null,
            screenGlobals.userAccount, OverlayInfo.getInstance().enumForKey(spec.overlayType), 
            getOverlayKeyFields());
      eventLogger.setTrackingUrlManager(screenGlobals.trackingUrlManager);
      eventLogger.setSingleUserEventCoordinator(new SimpleUserEventCoordinator());
   }
   
   public void destroy() {
      overlayDialogWeakReference = null;
      contextRef = null;
      spec = null;
   }
   
   public View createView(Context context) {
      contextRef = new WeakReference<Context>(context);
      LayoutInflater inflater = LayoutInflater.from(context);
      // With attachToRoot false, the container only supplies layout parameters; the inflated view
      // is returned unattached.
      View mainView = inflater.inflate(getResId(), getContainerView(), false);
      return mainView;
   }
   
   /**
    * The overlay layer's form: the view for the layer's activity; the same view as createView.
    */
   public View createView(Context context, AppScreenActivity activity, OverlaySpec spec, OverlayLayerView layer) {
      return createView(context);
   }

   /**
    * Asked by the overlay layer before it shows this overlay; every spec is shown unless a
    * subclass says otherwise.
    */
   public boolean shouldShowOverlay(OverlaySpec spec) {
      return true;
   }

   /**
    * The layer animates the overlay in and out with these; null shows or removes it at once,
    * and a null animating view means the whole overlay view.
    */
   public Animation getOverlayEnterAnimation(Context context) {
      return null;
   }

   public View getOverlayEnterAnimatingView(Context context) {
      return null;
   }

   public Animation getOverlayExitAnimation(Context context) {
      return null;
   }

   public View getOverlayExitAnimatingView(Context context) {
      return null;
   }

   public void setOverlayDialog(OverlayDialog overlayDialog) {
      overlayDialogWeakReference = new WeakReference<OverlayDialog>(overlayDialog);
   }
   
   private ViewGroup getContainerView() {
      // Returns null when no activity is current; the overlay is then inflated without a parent.
      BaseActivity activity = getBaseActivity();
      return (activity == null) ? null : (ViewGroup)activity.findViewById(android.R.id.content);
   }
   
   public void onOverlayShown(Context context, OverlaySpec overlay) {
      eventLogger.detectedShowPage();
   }
   
   public void onOverlayDismissed(Context context, OverlaySpec overlay) {
      eventLogger.detectedHidePage();
      
   }
   
   public void onOverlayUpdated(Context context) {
   }
   
   protected BaseActivity getBaseActivity() {
      return (appActivityManager == null) ? null : appActivityManager.getCurrentActivity();
   }
   
   // IOverlayActionProcessor interface.
   @Override
   public void dismiss() {
      // The assert acts only when assertions are enabled; the if below handles a null spec at
      // runtime.
      assert spec != null;
      // spec is null after destroy. In that case event type 430000 is logged instead of closing
      // the dialog.
      if (spec == null) {
         Log.e(LOG_TAG, "dismiss: invalid spec");
         SKAPI.ClientLogRecord log = new SKAPI.ClientLogRecord();
         log.eventType = 430000;
         eventLogger.detectedEvent(log);
      }
      else if ((overlayDialogWeakReference != null) && (overlayDialogWeakReference.get() != null))
         overlayDialogWeakReference.get().dismiss();
   }

   protected int getOverlayTheme() {
      return R.style.Theme_Transparent;
   }
   
   public boolean isCancelable() {
      return true;
   }
   
   protected int getImageResource(String drawableResourceName) {
      
      // Returns -1 when no context is held. Resources.getIdentifier returns 0 when no drawable has
      // that name.
      int ret = -1;
      if (contextRef != null && contextRef.get() != null) {
         Context context = contextRef.get();
         ret = context.getResources().getIdentifier(drawableResourceName,
                 "drawable", context.getPackageName());
      }
      
      return ret;
   }
   
   // Override this method to set custom keys for logging
   protected Map<String, String> getOverlayKeyFields() {
      // Null means no extra logging keys; subclasses override this to add keys.
      return null;
   }
}

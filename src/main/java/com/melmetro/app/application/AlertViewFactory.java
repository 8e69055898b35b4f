/*
 * Builds and tracks alert dialogs and toast overlays for the app, allowing at most one registered
 * dialog per activity class. Each alert is built by an SKAlertDialogBuilder on the current or a
 * given activity, recorded in two maps, and removed from them by the shared click or cancel
 * listener, by clearAlerts or by reset. Every button is wired to one internal click listener,
 * which dismisses the dialog, unregisters it, then forwards to the caller's listener for that
 * button. Response errors are first mapped to a message string, and a null message means no alert
 * is shown.
 */
package com.melmetro.app.application;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.res.Resources;
import android.os.Build;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.melmetro.app.R;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.overlays.IOverlayListener;
import com.melmetro.app.overlays.OverlaysManager;
import com.melmetro.app.overlays.ToastOverlaySpec;
import com.melmetro.app.util.FrameConfigurator;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;

public class AlertViewFactory {

	/**
	 * Held weakly so the factory does not keep the context alive; showCustomToast checks it for
	 * null before use.
	 */
	WeakReference<Context> contextRef;
	AppActivityManager activityMgr;
	Resources resources;
	/**
	 * Per-dialog button listeners and activity key, looked up by the shared listeners when a
	 * button is pressed or the dialog is cancelled.
	 */
	HashMap<Dialog, DialogExtras> extrasByDialog;
	/**
	 * Keyed by activity class name, so two instances of the same activity class share one slot; a
	 * present key blocks any new alert for that class.
	 */
	HashMap<String, Dialog> dialogsByActivity;

  // Margins (in dp) applied to custom dialog views by setCustomViewMargin.
  public static int CUSTOM_VIEW_MARGIN_LEFT = 20;
  /**
   * These are public and not final, so assigning them changes the margins used by every later
   * setCustomViewMargin(View) call.
   */
  public static int CUSTOM_VIEW_MARGIN_RIGHT = 20;
  public static int CUSTOM_VIEW_MARGIN_TOP = 10;
  public static int CUSTOM_VIEW_MARGIN_BOTTOM = 0;

	/**
	 * Remembers what the caller passed for one dialog, since the builder itself only receives
	 * dialogClickListener.
	 */
	private class DialogExtras {
		public OnClickListener positiveListener;
		public OnClickListener negativeListener;
		public OnClickListener neutralListener;
		public String activityKey;
	}
	public AlertViewFactory(AppActivityManager activityMgr, Resources resources,
                          Context context) {
		contextRef = new WeakReference<Context>(context);
		this.activityMgr = activityMgr;
		this.resources = resources;

		extrasByDialog = new HashMap<Dialog, AlertViewFactory.DialogExtras>();
		dialogsByActivity = new HashMap<String, Dialog>();
	}

	/**
	 * Drops only entries whose dialogs are no longer showing, so an alert still on screen keeps
	 * blocking new alerts for its activity; removal goes through the iterator so the key set can
	 * be changed while it is walked.
	 */
	public void reset() {
		Iterator<String> keys = dialogsByActivity.keySet().iterator();
		while (keys.hasNext()) {
			String key = keys.next();
			Dialog dialog = dialogsByActivity.get(key);
			// if "dialog" has not yet been dismissed, be patient for now
			if (!dialog.isShowing()) {
				dialog.dismiss();
				keys.remove();
				extrasByDialog.remove(dialog);
			}
		}
	}


	/**
	 * Dismisses and unregisters the activity's dialog only if it is showing; a registered dialog
	 * that is already hidden stays in both maps until reset runs.
	 */
	public void clearAlerts(Activity activity) {
		String key = activity.getClass().getName();
		Dialog dialog = dialogsByActivity.get(key);
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			extrasByDialog.remove(dialog);
			dialogsByActivity.remove(key);
		}
	}

	/**
	 * Shared by every button of every dialog built here.
	 */
	private OnClickListener dialogClickListener = new OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Dismissing first means the caller's listener runs after the dialog is gone.
			dialog.dismiss();
			DialogExtras extras = extrasByDialog.get(dialog);
			if (extras != null) {
				// Freeing the activity key before calling the caller's listener lets that listener
				// open a new alert for the same activity.
				dialogsByActivity.remove(extras.activityKey);
				if (which == DialogInterface.BUTTON_POSITIVE
						&& extras.positiveListener != null) {
					extras.positiveListener.onClick(dialog, which);
				} else if (which == DialogInterface.BUTTON_NEGATIVE
						&& extras.negativeListener != null) {
					extras.negativeListener.onClick(dialog, which);
				} else if (which == DialogInterface.BUTTON_NEUTRAL
						&& extras.neutralListener != null) {
					extras.neutralListener.onClick(dialog, which);
				}
			}
			// Runs even when no extras were found, so the map ends without this dialog either way.
			extrasByDialog.remove(dialog);
		}
	};

	/**
	 * Attached only to cancelable dialogs; it clears both maps without calling any button
	 * listener.
	 */
	private OnCancelListener cancelListener = new OnCancelListener() {

		@Override
		public void onCancel(DialogInterface dialog) {
			DialogExtras extras = extrasByDialog.get(dialog);
			if (extras != null) {
				dialogsByActivity.remove(extras.activityKey);
			}
			extrasByDialog.remove(dialog);
		}
	};

	/**
	 * A null message, for example for a 403 status, means no alert is shown.
	 */
	public void showResponseErrorAlert(DataResponse resp) {
		String message = getMessageForResponseErrorAlert(resp);
		if (message != null) {
			showCustomAlert(message);
		}
	}

	public void showResponseErrorAlert(com.melmetro.fetchers.DataResponse resp) {
		String message = getMessageForResponseErrorAlert(resp);
		if (message != null) {
			showCustomAlert(message);
		}
	}

	/**
	 * Maps a response to an alert message or null: status 403 gives null, 500 or above gives the
	 * outage text, and anything else is decided by the client error. Example: status 0 with client
	 * error code 2 gives the no-network text, code 5 gives null, and any other code or no client
	 * error gives the generic text.
	 */
	public String getMessageForResponseErrorAlert(com.melmetro.fetchers.DataResponse resp) {
		String message = null;

		if (resp.getStatusCode() == 403) {
			// no alert for forbidden responses
		} else if (resp.getStatusCode() >= 500) {
			message = resources
					.getString(R.string.common_alert_service_outage);
		} else {
			com.melmetro.fetchers.ClientError clientError = resp.clientError;
			if (clientError != null) {
				if (clientError.code == 2) {
					message = resources
							.getString(R.string.common_alert_no_network);
				} else if (clientError.code == 5) {
					// don't show error
				} else {
					message = resources
							.getString(R.string.common_alert_generic);
				}
			} else {
				message = resources.getString(R.string.common_alert_generic);
			}
		}

		return message;
	}


	/**
	 * Same mapping as the other overload, but reads the status from the httpStatusCode field of
	 * this package's DataResponse.
	 */
	public String getMessageForResponseErrorAlert(DataResponse resp) {
		String message = null;

		if (resp.httpStatusCode == 403) {
			// no alert for forbidden responses
		} else if (resp.httpStatusCode >= 500) {
			message = resources
					.getString(R.string.common_alert_service_outage);
		} else {
			com.melmetro.app.fetchers.ClientError clientError = resp.clientError;
			if (clientError != null) {
				if (clientError.code == 2) {
					message = resources
							.getString(R.string.common_alert_no_network);
				} else if (clientError.code == 5) {
					// don't show error
				} else {
					message = resources
							.getString(R.string.common_alert_generic);
				}
			} else {
				message = resources.getString(R.string.common_alert_generic);
			}
		}

		return message;
	}

	public void showWebViewErrorAlert() {
		showGenericError();
	}

	public void showGenericError() {
		String message = resources.getString(R.string.common_alert_generic);
		showCustomAlert(message);
	}

  /**
   * Ids of 0 or below give null, which lets the int-based showCustomAlert overloads drop a title,
   * message or button: passing 0 as negativeButton leaves the negative button out.
   */
  public String getString(int resourceId) {
    return resourceId > 0 ? resources.getString(resourceId) : null;
  }

	public void showCustomToast(String message) {
    showCustomToast(message, null);
  }

	public void showCustomToast(String message, IOverlayListener listener) {
		showCustomToast(null, message, listener);
	}

	/**
	 * Shows something only when the context is still reachable and is an SKApp; otherwise the call
	 * does nothing and the listener is never passed on.
	 */
	public void showCustomToast(String title, String message, IOverlayListener listener) {
		Context context = contextRef.get();
		if (context != null && context instanceof SKApp) {

			ToastOverlaySpec overlaySpec = new ToastOverlaySpec();
			// Fixed overlay size; both title and message may be null.
			overlaySpec.height=275;
			overlaySpec.width=210;
			overlaySpec.toastTitle= title;
			overlaySpec.toastMessage=message;
			OverlaysManager.getInstance().addOverlay(overlaySpec, listener);
		}
	}

	/**
	 * Uses the oops title and a single OK button.
	 */
	public Dialog showCustomAlert(String message) {
		return showCustomAlert(R.string.common_alert_oops, message);
	}

  public Dialog showCustomAlert(Activity activity, int titleId, int messageId) {
    return showCustomAlert(activity, getString(titleId), getString(messageId),
        false, resources.getString(R.string.common_alert_ok), null, null, null, null, null);
  }

	public Dialog showCustomAlert(int titleId, int messageId) {
		return showCustomAlert(getString(titleId), getString(messageId));
	}

	public Dialog showCustomAlert(int titleId, String message) {
		return showCustomAlert(getString(titleId), message);
	}

	public Dialog showCustomAlert(String title, String message) {
		return showCustomAlert(title, message, false, resources
				.getString(R.string.common_alert_ok), null, null, null, null,
				null);
	}

	public Dialog showCustomAlert(int titleId, int messageId,
                                boolean cancelable, int positiveButton,
                                OnClickListener positiveListener, int negativeButton,
                                OnClickListener negativeListener, int neutralButton,
                                OnClickListener neutralListener) {
		return showCustomAlert(getString(titleId), getString(messageId),
				cancelable, getString(positiveButton),
				positiveListener, getString(negativeButton),
				negativeListener, getString(neutralButton),
				neutralListener);
	}

	/**
	 * Returns null, showing nothing, when there is no activity manager or no current activity.
	 */
	public Dialog showCustomAlert(String title, String message,
                                boolean cancelable, String positiveButton,
                                OnClickListener positiveListener, String negativeButton,
                                OnClickListener negativeListener, String neutralButton,
                                OnClickListener neutralListener) {
		if (activityMgr == null) {
			return null;
		}

		Activity activity = activityMgr.getCurrentActivity();
		if (activity == null) {
			return null;
		}

		return showCustomAlert(activity, title, message, cancelable, positiveButton, positiveListener,
						negativeButton, negativeListener, neutralButton,
						neutralListener);
	}

  /**
   * Returns the new dialog, or null when this activity class already has a registered dialog, in
   * which case the earlier dialog stays and nothing new is shown. A null title, message or button
   * label leaves that part out.
   */
  public Dialog showCustomAlert(Activity activity, String title, String message,
                                boolean cancelable, String positiveButton,
                                OnClickListener positiveListener, String negativeButton,
                                OnClickListener negativeListener, String neutralButton,
                                OnClickListener neutralListener) {
    AlertDialog d = null;
    String key = activity.getClass().getName();

    if (!dialogsByActivity.containsKey(key)) {
      AlertDialog.Builder builder = new SKAlertDialogBuilder(activity);

      if (title != null) {
        builder.setTitle(title);
      }
      if (message != null) {
        builder.setMessage(message);
      }
      builder.setCancelable(cancelable);
      DialogExtras extras = new DialogExtras();
      extras.activityKey = key;
      if (positiveButton != null) {
        // The builder always gets the shared listener; the caller's listener is kept in extras,
        // called from the shared one, and may be null.
        builder.setPositiveButton(positiveButton, dialogClickListener);
        extras.positiveListener = positiveListener;
      }
      if (negativeButton != null) {
        builder.setNegativeButton(negativeButton, dialogClickListener);
        extras.negativeListener = negativeListener;
      }
      if (neutralButton != null) {
        builder.setNeutralButton(neutralButton, dialogClickListener);
        extras.neutralListener = neutralListener;
      }

      // Non-cancelable dialogs get no cancel listener, so they leave the maps only through a
      // button, clearAlerts or reset.
      if (cancelable) {
        builder.setOnCancelListener(cancelListener);
      }

      // show() on this builder also recolours the buttons.
      d = builder.show();

      // Both maps must be filled for the listeners to unregister this dialog; without the
      // dialogsByActivity entry a second alert could open for the same activity.
      extrasByDialog.put(d, extras);
      dialogsByActivity.put(key, d);
    }
    return d;
  }

  /**
   * Applies the AppCompat light dialog theme, upper-cases every button label and colours the shown
   * buttons. Button text must be non-null, since toString() is called on it; showCustomAlert
   * passes only non-null labels.
   */
  private static class SKAlertDialogBuilder extends AlertDialog.Builder {

		public SKAlertDialogBuilder(Context context) {
			super(new ContextThemeWrapper(context, R.style.Theme_AppCompat_Light_Dialog));

		}

		@Override
		public AlertDialog.Builder setPositiveButton(final CharSequence text, final OnClickListener listener) {
			return super.setPositiveButton(text.toString().toUpperCase(), listener);
		}

		@Override
		public AlertDialog.Builder setNegativeButton(final CharSequence text, final OnClickListener listener) {
			return super.setNegativeButton(text.toString().toUpperCase(), listener);
		}

		@Override
		public AlertDialog.Builder setNeutralButton(final CharSequence text, final OnClickListener listener) {
			return super.setNeutralButton(text.toString().toUpperCase(), listener);
		}

		/**
		 * Colouring happens after super.show() so the buttons have been created; getButton returns
		 * null for a button that was never set, hence the checks.
		 */
		@Override
		public AlertDialog show() {
			final AlertDialog dialog = super.show();

			final Button positiveBtn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
			final Button negativeBtn = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
			final Button neutralBtn = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);

			// A colour resource id, resolved through each button's own context.
			final int blueColor = R.color.melmetroBlue;
			if (positiveBtn != null) {
				positiveBtn.setTextColor(positiveBtn.getContext().getResources().getColor(blueColor));
			}
			if (negativeBtn != null) {
				negativeBtn.setTextColor(negativeBtn.getContext().getResources().getColor(blueColor));
			}
			if (neutralBtn != null) {
				neutralBtn.setTextColor(neutralBtn.getContext().getResources().getColor(blueColor));
			}

			return dialog;
		}
	}

  /**
   * Below Lollipop this does nothing, leaving the view's layout params untouched.
   */
  public static void setCustomViewMargin(View customView) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      setCustomViewMargin(customView, CUSTOM_VIEW_MARGIN_LEFT, CUSTOM_VIEW_MARGIN_TOP, CUSTOM_VIEW_MARGIN_RIGHT, CUSTOM_VIEW_MARGIN_BOTTOM);
    }
  }
	/**
	 * Replaces the view's layout params with full-width, wrap-height FrameLayout params; each
	 * margin is converted for the view by FrameConfigurator.pixelDimension.
	 */
	public static void setCustomViewMargin(View customView, int left, int top, int right, int bottom) {
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(
				FrameConfigurator.pixelDimension(left, customView),
				FrameConfigurator.pixelDimension(top, customView),
				FrameConfigurator.pixelDimension(right, customView),
				FrameConfigurator.pixelDimension(bottom, customView));
		customView.setLayoutParams(layoutParams);
	}
}

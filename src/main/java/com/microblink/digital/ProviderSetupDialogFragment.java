/*
 * Hosts an email-provider login page in a full-screen bottom sheet and reports outcomes to a
 * caller-supplied callback. The options travel through the fragment arguments to onCreate, which
 * builds a view model and a URL provider. onViewCreated waits for the view model's initialization
 * tasks, stores the returned scripts, then builds a provider-specific web client and a
 * WebViewController that loads the first page. Login events arrive through ProviderSetupListener,
 * which toggles the progress view, shows blocking alerts, starts verification or schedules
 * PasswordGrabber on the main-thread handler two seconds later. The grabber runs the stored
 * scripts in the web view and passes a found password to the view model, whose setup and
 * verification LiveData are observed in onCreateView.
 */
package com.microblink.digital;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;


import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.microblink.core.Timberland;
import com.microblink.core.internal.CollectionUtils;
import com.microblink.core.internal.StringUtils;
import com.microblink.digital.login.DismissClickListener;
import com.microblink.digital.login.GoogleLoginWebViewClient;
import com.microblink.digital.login.LoginListener;
import com.microblink.digital.login.LoginPageClient;
import com.microblink.digital.login.LoginState;
import com.microblink.digital.login.LoginWebViewClient;
import com.microblink.digital.login.VideoRequestScope;
import com.microblink.digital.login.BravaNixOverlayType;
import com.microblink.digital.login.UrlProvider;
import com.microblink.digital.login.WebViewController;
import com.microblink.digital.login.YahooLoginWebClient;
import com.microblink.digital.providersetup.ProviderSetupBinding;

import java.util.Objects;

/**
 * <p>
 *     A {@link BottomSheetDialogFragment} which handles the web-view related to the login page
 *     and the password manager under the hood.
 * </p>
 *
 * <p>
 *     The fragment will grab or push for the password grabbed for the IMAP or else process.
 * </p>
 *
 *
 * <p>
 *     To create a the dialog fragment simply do the following:
 *     <pre>
 *       {@code
 *       ProviderSetupDialogFragment.newInstance(optionz)
 *                  .callback(this)
 *                  .show(getSupportFragmentManager(),
 *                        ProviderSetupDialogFragment.class.getName());
 *
 *       Checkout {@link ProviderSetupOptions} for availability.
 *       }
 *     </pre>
 * </p>
 */
@Keep
public class ProviderSetupDialogFragment extends BottomSheetDialogFragment {
  /**
   * Argument key for the {@link ProviderSetupOptions}.
   */
  @NonNull
  private static final String OPTIONS = "options";
  /**
   * Main thread handler used to schedule the password grabber.
   */
  private final Handler handler = new Handler(Looper.getMainLooper());
  /**
   * The {@link ProviderSetupViewModel} state for the login process.
   */
  private ProviderSetupViewModel viewModel;
  /**
   * The binding for various UI components
   */
  private ProviderSetupBinding binding;
  /**
   * Response callback
   */
  @androidx.annotation.Nullable private ProviderSetupCallback callback;
  /**
   * This dialog would allow us to notify the user for the CAPTCHA or other alerts occurred.
   */
  @androidx.annotation.Nullable private AlertDialog dialog;
  /**
   * Delayed runnable which grabs the app password.
   */
  private PasswordGrabber runnable;
  /**
   * A web view helper which does the {@link WebView} magic for you like clearing the cache, etc..
   */
  private WebViewController webViewCompat;
  /**
   * The URL navigator of the selected provider.
   */
  private UrlProvider navigation;

  /**
   * Safety net dismissing the dialog ;)
   */
  private void dismissDialog() {
    // Exceptions from dismissing are logged instead of thrown, so teardown in onDestroyView still
    // goes on to removeCallbacks and the web view reset.
    try {
      if (dialog != null) {
        if (dialog.isShowing()) {
          dialog.dismiss();
        }
      }
    } catch (Throwable t) {
      Timberland.e(t);
    }
  }

  /**
   * <p>
   *   Hide the progress view
   * </p>
   */
  private void hideProgress() {
    // binding is null after onDestroyView, so late calls from the listener or the grabber do
    // nothing here.
    if (binding != null) {
      binding.progress.setVisibility(View.GONE);
    }
  }

  /**
   * <p>
   *     Creates the dialog fragment.
   * </p>
   *
   * @param options {@code ProviderSetupOptions} which are retained.
   * @return {@link ProviderSetupDialogFragment}
   */
  @NonNull
  public static ProviderSetupDialogFragment newInstance(@NonNull ProviderSetupOptions options) {
    // Options travel in the arguments bundle as a Parcelable so they survive fragment recreation;
    // the callback set through callback() is a plain field and is not part of the bundle.
    ProviderSetupDialogFragment dialog = new ProviderSetupDialogFragment();
    Bundle args = new Bundle();
    args.putParcelable(OPTIONS, options);
    dialog.setArguments(args);
    return dialog;
  }

  /**
   * <p>
   *   Creates the web client for the given provider.
   * </p>
   *
   * @return {@link LoginWebViewClient}
   */
  @NonNull
  private LoginWebViewClient newWebClient(@NonNull Context context,
                                          @NonNull Provider provider,
                                          @NonNull String delegates,
                                          @NonNull PasswordCredentials credentials,
                                          @NonNull UrlProvider navigation,
                                          @NonNull LoginListener listener) {
    //noinspection EnhancedSwitchMigration
    switch (provider) {
      // The AOL and Yahoo clients take a Context while the Gmail client does not; each receives
      // the stored scripts, credentials, navigation and listener.
      case AOL:
        return new LoginPageClient(context, delegates, credentials, navigation, listener);
      case YAHOO:
        return new YahooLoginWebClient(context, delegates, credentials, navigation, listener);
      case GMAIL:
        return new GoogleLoginWebViewClient(delegates, credentials, navigation, listener);
      // Outlook and any other value get a client whose reset only logs, so pages load without
      // provider-specific handling.
      case OUTLOOK_SDK:
      default: return new LoginWebViewClient() {
        @Override
        public void reset() {
          Timberland.d("default web client delegate destroy");
        }
      };
    }
  }

  /**
   * <p>
   *   Stop the runnable
   * </p>
   */
  private void removeCallbacks() {
    try {
      if (runnable != null) {
        handler.removeCallbacks(runnable);
      }
    } catch (Exception ex) {
      Timberland.e(ex);
    }
  }

  /**
   * <p>
   *     Show the progress dialog or loader
   * </p>
   */
  private void showProgress() {
    if (binding != null) {
      // With debug enabled the progress overlay is forced hidden so the web view stays visible;
      // with no view model it is shown as if debug were off.
      if (viewModel == null || !viewModel.options().debug()) {
        binding.progress.setVisibility(View.VISIBLE);
        return;
      }
      hideProgress();
    }
  }

  /**
   * <p>
   *     Set the callback
   * </p>
   *
   * @return {@link ProviderSetupDialogFragment}
   */
  @NonNull
  public ProviderSetupDialogFragment callback(@NonNull ProviderSetupCallback callback) {
    // Returns this so the call can be chained between newInstance and show.
    this.callback = Objects.requireNonNull(callback);
    return this;
  }

  @Override
  public void onCreate(@androidx.annotation.Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Bundle args = getArguments();
    // Fails fast when the fragment was created without newInstance, since the options are
    // required.
    Objects.requireNonNull(args);

    ProviderSetupOptions options = args.getParcelable(OPTIONS);

    // navigation must exist before onViewCreated, where it is passed to both the web client and
    // the WebViewController.
    navigation = VideoRequestScope.createService(options.credentials().provider());

    // The factory receives the application, the options and this fragment; ViewModelProvider
    // returns the same view model for this owner across configuration changes, and the options are
    // reassigned each time.
    ProviderStateViewModelFactory factory =
        new ProviderStateViewModelFactory(requireActivity().getApplication(), options, this);

    viewModel = new ViewModelProvider(this, factory).get(ProviderSetupViewModel.class);
    viewModel.options(options);
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(@androidx.annotation.Nullable Bundle savedInstanceState) {
    BottomSheetDialog dialog = new BottomSheetDialog(requireContext(), getTheme());
    // Sizing runs on show because the bottom sheet container view is looked up from the shown
    // dialog.
    dialog.setOnShowListener(di -> {
      BottomSheetDialog dd = (BottomSheetDialog) di;
      View bottomSheetInternal = dd.findViewById(com.google.android.material.R.id.design_bottom_sheet);
      if (bottomSheetInternal != null) {
        BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(bottomSheetInternal);
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();

        //FULL SCREEN
        behavior.setPeekHeight(displayMetrics.heightPixels);

        //REMOVE STATUS BAR
        int statusHeight = 0;
        // The status bar height is read from system resources and stays 0 if the resource is
        // absent. Example: a 2400-pixel-high display with a 96-pixel status bar gives the sheet a
        // height of 2304 pixels.
        int res = Resources.getSystem().getIdentifier("status_bar_height","dimen","android");
        if (res > 0) {
          statusHeight = Resources.getSystem().getDimensionPixelSize(res);
        }
        bottomSheetInternal.getLayoutParams().height = displayMetrics.heightPixels - statusHeight;

        // Expanded, skipping the collapsed state and not draggable, the sheet cannot be swiped
        // down over the login page.
        behavior.setSkipCollapsed(true);
        behavior.setHideable(true);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        behavior.setDraggable(false);
      }
    });
    return dialog;
  }

  @androidx.annotation.Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup container,
                           @androidx.annotation.Nullable Bundle savedInstanceState) {
    binding = ProviderSetupBinding.inflate(inflater, container, false);

    // Both observers are tied to the view lifecycle, so results reach the callback only while a
    // view exists.
    viewModel.setupStatus().observe(getViewLifecycleOwner(), r -> {
          Timberland.d("provider setup results " + r);
          if (callback != null) {
            callback.onResultsChanged(r);
          }
        }
    );

    // A failed verification carries a URL that is loaded in the same web view to start two-factor
    // enrollment; a successful one forwards its results to the callback.
    viewModel.verification().observe(getViewLifecycleOwner(), r -> {
      Timberland.d("IMAP verification succeeded " + r);
      if (r.isVerified()) {
        if (callback != null) {
          callback.onResultsChanged(r.getResults());
        }
      } else {
        Timberland.e("IMAP verification failed, redirecting to 2FA enrollment");
        // webViewCompat is assigned in onViewCreated only after initialization succeeds and
        // scripts were found.
        webViewCompat.loadUrl(r.getUrl());
      }
    });

    return binding.getRoot();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Any alert is closed and a pending grab cancelled before the web view is reset and binding
    // dropped, so no delayed runnable works on a destroyed view.
    dismissDialog();
    removeCallbacks();
    if (webViewCompat != null) {
      webViewCompat.reset();
    }
    binding = null;
  }

  @Override
  public void onViewCreated(@NonNull View view, @androidx.annotation.Nullable Bundle savedInstanceState) {
    // Nothing is loaded until the initialization tasks complete; a null or empty task list reports
    // UNKNOWN and stops.
    viewModel.initialize().addOnSuccessListener(t -> {
      if (CollectionUtils.isNullOrEmpty(t)) {
        if (callback != null) {
          Timberland.e("initialize tasks are null");
          callback.onResultsChanged(ProviderSetupResults.UNKNOWN);
        }
        return;
      }

      String additionScripts = null;
      // Each task's result is read on its own; a task whose getResult throws is only logged. When
      // several tasks return strings, the last one is kept, and each is stored in the view model
      // for PasswordGrabber.
      for (Task<?> task : t) {
        try {
          Object result = task.getResult();
          if (result instanceof String) {
            additionScripts = ((String) result);
            viewModel.scripts(additionScripts);
          }
        } catch (Exception ex) {
          Timberland.e(ex);
        }
      }

      // Without scripts neither the web client nor the grabber can work, so setup ends with
      // UNKNOWN.
      if (StringUtils.isNullOrEmpty(additionScripts)) {
        if (callback != null) {
          callback.onResultsChanged(ProviderSetupResults.UNKNOWN);
        }
        return;
      }

      ProviderSetupOptions options = viewModel.options();
      ProviderSetupListener listener = new ProviderSetupListener();
      PasswordCredentials cred = options.credentials();
      Provider provider = cred.provider();
      // The view may have been destroyed while the tasks ran; in that case nothing is loaded.
      if (binding == null) {
        return;
      }
      WebView webView = binding.webView;
      LoginWebViewClient client = newWebClient(requireContext(), provider, additionScripts, cred, navigation, listener);

      // options.clearCache() is handed to the controller, and loadDefault is the first load into
      // the web view.
      webViewCompat = new WebViewController(webView, provider, client, navigation, listener, options.clearCache());
      webViewCompat.loadDefault();
    }).addOnFailureListener(e -> {
      Timberland.e(e);
      if (callback != null) {
        callback.onResultsChanged(ProviderSetupResults.NO_CREDENTIALS);
      }
    });
  }

  /**
   * <p>
   *     The password grabber its responsibility is to grab the password from the
   *     {@link WebView} and update the viewmodel.
   * </p>
   *
   * <p>
   *    Checkout the {@link ProviderSetupDialogFragment#showProgress()} / {@link ProviderSetupDialogFragment#hideProgress()}
   * </p>
   */
  public final class PasswordGrabber implements Runnable {
    /**
     * Posted to the main looper after the delay set in onStateChangedWithMessage, since WebView
     * calls need the UI thread.
     */
    @Override
    public void run() {
      try {
        String delegates = viewModel.scripts();
        if (StringUtils.isNullOrEmpty(delegates)) {
          Timberland.e("unable to locate the scripts");
          if (callback != null) {
            callback.onResultsChanged(ProviderSetupResults.UNKNOWN);
          }
          return;
        }

        // A call to grabAppPassword is appended after the stored scripts so that one evaluation
        // runs both; the result comes back asynchronously to onAppPasswordResult.
        delegates = delegates + "\n grabAppPassword();";
        webViewCompat.evaluateScript(delegates, this::onAppPasswordResult);
      } catch (Exception ex) {
        // Any exception here, including one from a null webViewCompat, ends the flow with UNKNOWN.
        Timberland.e(ex);
        if (callback != null) {
          callback.onResultsChanged(ProviderSetupResults.UNKNOWN);
        }
      }
    }

    /**
     * <p>
     *     The searching for the given password logic.
     * </p>
     *
     * @param result {@link BravaNixOverlayType}
     */
    private void onAppPasswordResult(BravaNixOverlayType result) {
      // A non-empty password keeps progress shown while the view model applies it; a null or empty
      // one hides progress and shows a non-cancelable alert whose button reports NO_APP_PASSWORD.
      String pass = result.getPassword();
      if (!StringUtils.isNullOrEmpty(pass)) {
        showProgress();
        Timberland.d("Got app password");
        viewModel.changePassword(pass);
      } else {
        Timberland.e("Could not grab app password");
        hideProgress();

        new MaterialAlertDialogBuilder(requireContext())
            .setMessage(R.string.digital_app_password_not_generated)
            .setTitle(R.string.digital_app_password)
            .setCancelable(false)
            .setPositiveButton(R.string.digital_btn_ok_provider, this::onAppPasswordDialogDismissed)
            .create()
            .show();
      }
    }

    /**
     * <p>
     *     The dialog which disappears on a button pressed
     * </p>
     *
     * @param di {@link DialogInterface}
     * @param i {@link Integer}
     */
    private void onAppPasswordDialogDismissed(DialogInterface di, int i) {
      di.dismiss();
      if (callback != null) {
        callback.onResultsChanged(ProviderSetupResults.NO_APP_PASSWORD);
      }
    }
  }

  /**
   * <p>
   *     Listener for the login events coming from the web client.
   * </p>
   */
  public final class ProviderSetupListener implements LoginListener {
    @Override
    public void onAppPasswordReceived(@NonNull String password) {
      // Empty passwords are ignored without reporting any result.
      if (!StringUtils.isNullOrEmpty(password)) {
        viewModel.changePassword(password);
      }
    }

    @Override
    public void onResultsChanged(@NonNull ProviderSetupResults results) {
      Timberland.d(results.toString());
      if (callback != null) {
        callback.onResultsChanged(results);
      }
    }

    @Override
    public void onStateChanged(@NonNull LoginState state) {
      // Delegates with no message; only ALERT_WRONG_EMAIL uses a message.
      onStateChangedWithMessage(state, null);
    }

    @Override
    public void onStateChangedWithMessage(@NonNull LoginState state,
                                          @androidx.annotation.Nullable String message) {
      switch (state) {
        case GENERATE_PASSWORD:
          // Cancelling first keeps at most one grab pending even if GENERATE_PASSWORD arrives
          // repeatedly; each arrival restarts the 2000 ms delay.
          removeCallbacks();
          showProgress();
          runnable = new PasswordGrabber();
          handler.postDelayed(runnable, 2000);
          break;
        case BAD_PASSWORD:
          if (callback != null) {
            callback.onResultsChanged(ProviderSetupResults.BAD_PASSWORD);
          }
          break;
        case BAD_EMAIL:
          if (callback != null) {
            callback.onResultsChanged(ProviderSetupResults.BAD_EMAIL);
          }
          break;
        case SHOW_PROGRESS:
          showProgress();
          break;
        case SHOW_WEB_VIEW:
          hideProgress();
          break;
        case IMAP_VERIFICATION:
          showProgress();
          // Progress stays shown until the verification LiveData observed in onCreateView reports
          // success or a redirect URL.
          viewModel.verify();
          break;
        case ALERT_CAPTCHA: {
          hideProgress();
          // Assigned to the dialog field so dismissDialog can close it later; an alert already
          // open is dismissed before being replaced.
          dismissDialog();
          dialog = new MaterialAlertDialogBuilder(requireContext())
              .setMessage(getString(R.string.digital_captcha_message))
              .setTitle(R.string.digital_captcha_title)
              .setCancelable(false)
              .setPositiveButton(R.string.digital_btn_ok_provider, new DismissClickListener())
              .create();
          dialog.show();
        } break;
        case ALERT_WRONG_EMAIL: {
          hideProgress();
          // A null or empty message becomes empty text so the formatted string still gets its
          // argument.
          if (StringUtils.isNullOrEmpty(message)) {
            message = "";
          }
          dismissDialog();
          dialog = new MaterialAlertDialogBuilder(requireContext())
              .setMessage(getString(R.string.digital_lsa_email_match, message))
              .setTitle(R.string.digital_wrong_email_title)
              .setCancelable(false)
              .setPositiveButton(R.string.digital_btn_ok_provider, new DismissClickListener())
              .create();
          dialog.show();
        } break;
        case ALERT_START_2FA: {
          hideProgress();
          dismissDialog();
          dialog = new MaterialAlertDialogBuilder(requireContext())
              .setMessage(R.string.digital_gmail_two_factor_message)
              .setTitle(R.string.digital_2fa_title)
              .setCancelable(false)
              .setPositiveButton(R.string.digital_btn_ok_provider, new DismissClickListener())
              .create();
          dialog.show();
        } break;
        case ALERT_APP_PASSWORD: {
          hideProgress();
          dismissDialog();
          dialog = new MaterialAlertDialogBuilder(requireContext())
              .setMessage(R.string.digital_gmail_app_password_message)
              .setTitle(R.string.digital_app_password)
              .setCancelable(false)
              .setPositiveButton(R.string.digital_btn_ok_provider, new DismissClickListener())
              .create();
          dialog.show();
        }
        default:
          break;
      }
    }
  }
}

/*
 * Abstract binding for the phone_verification_just_one_more_step_screen layout. It exposes the
 * title, subtitle, paragraph, link text and two action buttons, each paired with a loading
 * spinner, and holds one bindable view model. setViewModel is left to the concrete subclass, while
 * getViewModel simply returns the mViewModel field. Static inflate and bind overloads pass that
 * layout id to ViewDataBinding, supplying the default component when none is given.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;


import com.melmetro.app.R;
import com.melmetro.app.account.PhoneVerificationEnterPhoneNumberViewModel;
import com.melmetro.app.widget.SKButton;
import com.melmetro.app.widget.SKTextView;

public abstract class PhoneVerificationJustOneMoreStepScreenBinding extends ViewDataBinding {
  @NonNull
  public final SKButton callButton;

  @NonNull
  public final ProgressBar callLoadingSpinner;

  @NonNull
  public final SKTextView linkButton;

  @NonNull
  public final SKTextView paragraph;

  @NonNull
  public final SKTextView subtitle;

  @NonNull
  public final SKButton textButton;

  @NonNull
  public final ProgressBar textLoadingSpinner;

  @NonNull
  public final SKTextView title;

  /**
   * Bindable field read by getViewModel; this class never writes it, so it stays null until a
   * subclass stores a model.
   */
  @Bindable
  public PhoneVerificationEnterPhoneNumberViewModel mViewModel;

  /**
   * Keeps the views in parameter order. Callers must pass them in exactly this order: several
   * share a type, so a swap would still compile but wire the wrong view.
   */
  public PhoneVerificationJustOneMoreStepScreenBinding(Object _bindingComponent, View _root,
      int _localFieldCount, SKButton callButton, ProgressBar callLoadingSpinner,
      SKTextView linkButton, SKTextView paragraph, SKTextView subtitle, SKButton textButton,
      ProgressBar textLoadingSpinner, SKTextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.callButton = callButton;
    this.callLoadingSpinner = callLoadingSpinner;
    this.linkButton = linkButton;
    this.paragraph = paragraph;
    this.subtitle = subtitle;
    this.textButton = textButton;
    this.textLoadingSpinner = textLoadingSpinner;
    this.title = title;
  }

  /**
   * Implemented by the concrete binding; the nullable annotation allows clearing the model.
   */
  public abstract void setViewModel(@androidx.annotation.Nullable PhoneVerificationEnterPhoneNumberViewModel viewModel);

  /**
   * Returns null until a view model has been stored in mViewModel.
   */
  @androidx.annotation.Nullable
  public PhoneVerificationEnterPhoneNumberViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static PhoneVerificationJustOneMoreStepScreenBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Delegates with the default component, so the result has no parent and is not attached.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static PhoneVerificationJustOneMoreStepScreenBinding inflate(
      @NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PhoneVerificationJustOneMoreStepScreenBinding inflate(
      @NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup root, boolean attachToRoot,
      @androidx.annotation.Nullable Object component) {
    // Every inflate path ends here with the layout's resource id.
    return ViewDataBinding.<PhoneVerificationJustOneMoreStepScreenBinding>inflateInternal(inflater, R.layout.phone_verification_just_one_more_step_screen, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static PhoneVerificationJustOneMoreStepScreenBinding inflate(
      @NonNull LayoutInflater inflater, @androidx.annotation.Nullable Object component) {
    return ViewDataBinding.<PhoneVerificationJustOneMoreStepScreenBinding>inflateInternal(inflater, R.layout.phone_verification_just_one_more_step_screen, null, false, component);
  }

  public static PhoneVerificationJustOneMoreStepScreenBinding bind(@NonNull View view) {
    // Binds an existing view with the default component; the cast assumes the view came from this
    // layout.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static PhoneVerificationJustOneMoreStepScreenBinding bind(@NonNull View view,
      @androidx.annotation.Nullable Object component) {
    return (PhoneVerificationJustOneMoreStepScreenBinding)bind(component, view, R.layout.phone_verification_just_one_more_step_screen);
  }
}

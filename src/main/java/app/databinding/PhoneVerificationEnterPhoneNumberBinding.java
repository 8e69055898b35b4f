/*
 * Holds typed references to the views of the phone_verification_enter_phone_number_screen layout
 * and a bindable PhoneVerificationEnterPhoneNumberViewModel. Static inflate overloads create the
 * layout and bind overloads wrap an existing view; each passes the same layout id to
 * ViewDataBinding and uses DataBindingUtil's default component when the caller gives none. The
 * view model is stored through an abstract setter that a subclass implements, and getViewModel
 * only reads the stored field.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import androidx.annotation.Nullable;
import com.melmetro.app.R;
import com.melmetro.app.account.PhoneVerificationEnterPhoneNumberViewModel;
import com.melmetro.app.widget.SKButton;
import com.melmetro.app.widget.SKEditText;
import com.melmetro.app.widget.SKTextView;

public abstract class PhoneVerificationEnterPhoneNumberBinding extends androidx.databinding.ViewDataBinding {

  @androidx.databinding.Bindable
  public PhoneVerificationEnterPhoneNumberViewModel mViewModel;

  @NonNull
  public final SKButton cancelButton;

  @NonNull
  public final SKButton continueButton;

  @NonNull
  public final SKTextView fixedPrefixText;

  @NonNull
  public final android.widget.ProgressBar loadingSpinner;

  @NonNull
  public final SKEditText phoneEditText;

  @NonNull
  public final SKTextView phoneErrorLabel;

  @NonNull
  public final SKTextView phoneLabel;

  @NonNull
  public final SKTextView phoneVerificationExplanation;

  @NonNull
  public final SKTextView title;

  /**
   * All nine view references are final and set once here; _localFieldCount is handed to the base
   * class unchanged.
   */
  public PhoneVerificationEnterPhoneNumberBinding(Object _bindingComponent, View _root,
      int _localFieldCount, SKButton cancelButton, SKButton continueButton,
      SKTextView fixedPrefixText, android.widget.ProgressBar loadingSpinner,
      SKEditText phoneEditText, SKTextView phoneErrorLabel, SKTextView phoneLabel,
      SKTextView phoneVerificationExplanation, SKTextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cancelButton = cancelButton;
    this.continueButton = continueButton;
    this.fixedPrefixText = fixedPrefixText;
    this.loadingSpinner = loadingSpinner;
    this.phoneEditText = phoneEditText;
    this.phoneErrorLabel = phoneErrorLabel;
    this.phoneLabel = phoneLabel;
    this.phoneVerificationExplanation = phoneVerificationExplanation;
    this.title = title;
  }

  /**
   * Whether setting the view model refreshes the views depends on the subclass that implements
   * this.
   */
  public abstract void setViewModel(@Nullable PhoneVerificationEnterPhoneNumberViewModel viewModel);

  @Nullable
  public PhoneVerificationEnterPhoneNumberViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static PhoneVerificationEnterPhoneNumberBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the returned root view is not attached.
    return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static PhoneVerificationEnterPhoneNumberBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot true the inflated views are added to root; with false, root only supplies
    // layout parameters.
    return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static PhoneVerificationEnterPhoneNumberBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The result of inflateInternal is cast to this type, which holds only when the layout id maps
    // to this binding.
    return (PhoneVerificationEnterPhoneNumberBinding) androidx.databinding.ViewDataBinding.inflateInternal(inflater, R.layout.phone_verification_enter_phone_number_screen, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static PhoneVerificationEnterPhoneNumberBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Same as the four-argument overload with a null root and no attaching.
    return (PhoneVerificationEnterPhoneNumberBinding) androidx.databinding.ViewDataBinding.inflateInternal(inflater, R.layout.phone_verification_enter_phone_number_screen, null, false, component);
  }

  /**
   * Wraps a view already inflated from this layout rather than inflating a new one.
   */
  public static PhoneVerificationEnterPhoneNumberBinding bind(@NonNull View view) {
    return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static PhoneVerificationEnterPhoneNumberBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (PhoneVerificationEnterPhoneNumberBinding) androidx.databinding.ViewDataBinding.bind(component, view, R.layout.phone_verification_enter_phone_number_screen);
  }
}

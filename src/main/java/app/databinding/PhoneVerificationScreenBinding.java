/*
 * Holds fourteen views of the phone-verification layout, among them two linear layouts, five edit
 * texts and a button. It also holds a bindable PhoneVerificationEnterPhoneNumberViewModel variable
 * and offers the static methods that inflate or bind that layout. A subclass passes the located
 * views to the constructor and implements setViewModel, which stores the model that getViewModel
 * returns. The overloads without a component supply DataBindingUtil's default component and defer
 * to the deprecated overloads. Those pass the layout resource to inflateInternal or bind and cast
 * the result.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import androidx.annotation.Nullable;

import com.melmetro.app.R;
import com.melmetro.app.account.PhoneVerificationEnterPhoneNumberViewModel;
import com.melmetro.app.widget.SKButton;
import com.melmetro.app.widget.SKEditText;
import com.melmetro.app.widget.SKTextView;

public abstract class PhoneVerificationScreenBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout codeContainer;

  @NonNull
  public final SKEditText codeDigit1EditText;

  @NonNull
  public final SKEditText codeDigit2EditText;

  @NonNull
  public final SKEditText codeDigit3EditText;

  @NonNull
  public final SKEditText codeDigit4EditText;

  @NonNull
  public final SKEditText codeDigit5EditText;

  @NonNull
  public final SKTextView codeErrorLabel;

  @NonNull
  public final SKTextView experiencingIssuesLabel;

  @NonNull
  public final LinearLayout issuesContainer;

  /**
   * Typed as a text view rather than a button, like tapHereButton, so any click handling relies on
   * View's own click support.
   */
  @NonNull
  public final SKTextView resendButton;

  @NonNull
  public final SKTextView subtitle;

  @NonNull
  public final SKTextView tapHereButton;

  @NonNull
  public final SKTextView title;

  @NonNull
  public final SKButton verifyButton;

  /**
   * Null until the subclass's setViewModel stores a model; getViewModel only reads this field.
   */
  @Bindable
  public PhoneVerificationEnterPhoneNumberViewModel viewModel;

  /**
   * The parameters follow the alphabetical order of the fields, so swapping two views of the same
   * type at a call site would compile yet bind the wrong widget.
   */
  public PhoneVerificationScreenBinding(Object _bindingComponent, View _root,
      int _localFieldCount, LinearLayout codeContainer, SKEditText codeDigit1EditText,
      SKEditText codeDigit2EditText, SKEditText codeDigit3EditText, SKEditText codeDigit4EditText,
      SKEditText codeDigit5EditText, SKTextView codeErrorLabel, SKTextView experiencingIssuesLabel,
      LinearLayout issuesContainer, SKTextView resendButton, SKTextView subtitle,
      SKTextView tapHereButton, SKTextView title, SKButton verifyButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.codeContainer = codeContainer;
    this.codeDigit1EditText = codeDigit1EditText;
    this.codeDigit2EditText = codeDigit2EditText;
    this.codeDigit3EditText = codeDigit3EditText;
    this.codeDigit4EditText = codeDigit4EditText;
    this.codeDigit5EditText = codeDigit5EditText;
    this.codeErrorLabel = codeErrorLabel;
    this.experiencingIssuesLabel = experiencingIssuesLabel;
    this.issuesContainer = issuesContainer;
    this.resendButton = resendButton;
    this.subtitle = subtitle;
    this.tapHereButton = tapHereButton;
    this.title = title;
    this.verifyButton = verifyButton;
  }

  public abstract void setViewModel(@Nullable PhoneVerificationEnterPhoneNumberViewModel viewModel);

  @Nullable
  public PhoneVerificationEnterPhoneNumberViewModel getViewModel() {
    return viewModel;
  }

  /**
   * Delegates with the default component; the deprecated four-argument overload does the actual
   * inflation.
   */
  @NonNull
  public static PhoneVerificationScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static PhoneVerificationScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PhoneVerificationScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<PhoneVerificationScreenBinding>inflateInternal(inflater, R.layout.phone_verification_screen, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static PhoneVerificationScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates without a parent, so the result has no parent layout params until it is added to a
    // container.
    return ViewDataBinding.<PhoneVerificationScreenBinding>inflateInternal(inflater, R.layout.phone_verification_screen, null, false, component);
  }

  /**
   * The cast assumes the view was inflated from the phone verification layout.
   */
  public static PhoneVerificationScreenBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static PhoneVerificationScreenBinding bind(@NonNull View view, @Nullable Object component) {
    return (PhoneVerificationScreenBinding)bind(component, view, R.layout.phone_verification_screen);
  }
}

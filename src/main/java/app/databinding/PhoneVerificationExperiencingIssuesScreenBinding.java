/*
 * Holds the views of the phone_verification_experiencing_issues_screen layout and one bindable
 * PhoneVerificationEnterPhoneNumberViewModel. The views are a title, subtitle, paragraph and link
 * text, plus call and text buttons each paired with a ProgressBar. The static inflate and bind
 * factories obtain an instance through ViewDataBinding for that layout. setViewModel is abstract,
 * so a subclass decides how the view model reaches the views.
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

public abstract class PhoneVerificationExperiencingIssuesScreenBinding extends ViewDataBinding {

  /**
   * Public and non-final, so assigning it directly skips whatever setViewModel does; getViewModel
   * returns it as is.
   */
  @Bindable
  public PhoneVerificationEnterPhoneNumberViewModel viewModel;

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
   * Passes the component, root and local field count to ViewDataBinding, then stores the eight
   * views. They are matched by parameter position, so the order here is the contract for callers.
   */
  public PhoneVerificationExperiencingIssuesScreenBinding(Object _bindingComponent, View _root,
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

  public abstract void setViewModel(
      @androidx.annotation.Nullable PhoneVerificationEnterPhoneNumberViewModel viewModel);

  @androidx.annotation.Nullable
  public PhoneVerificationEnterPhoneNumberViewModel getViewModel() {
    return viewModel;
  }

  /**
   * Delegates to the four-argument overload with DataBindingUtil's default component.
   */
  @NonNull
  public static PhoneVerificationExperiencingIssuesScreenBinding inflate(
      @NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates phone_verification_experiencing_issues_screen into root, attaching only if
   * attachToRoot is true, and casts to this type. If that layout were bound to another class, the
   * cast would throw ClassCastException.
   */
  @Deprecated
  @NonNull
  public static PhoneVerificationExperiencingIssuesScreenBinding inflate(
      @NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup root, boolean attachToRoot,
      @androidx.annotation.Nullable Object component) {
    return (PhoneVerificationExperiencingIssuesScreenBinding) ViewDataBinding.inflateInternal(inflater, R.layout.phone_verification_experiencing_issues_screen, root, attachToRoot, component);
  }

  @NonNull
  public static PhoneVerificationExperiencingIssuesScreenBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates with a null parent and no attachment, leaving the caller to place the returned root
   * view in a hierarchy.
   */
  @Deprecated
  @NonNull
  public static PhoneVerificationExperiencingIssuesScreenBinding inflate(
      @NonNull LayoutInflater inflater, @androidx.annotation.Nullable Object component) {
    return (PhoneVerificationExperiencingIssuesScreenBinding) ViewDataBinding.inflateInternal(inflater, R.layout.phone_verification_experiencing_issues_screen, null, false, component);
  }

  public static PhoneVerificationExperiencingIssuesScreenBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Binds an already inflated view of this layout rather than creating new views.
   */
  @Deprecated
  public static PhoneVerificationExperiencingIssuesScreenBinding bind(@NonNull View view,
      @androidx.annotation.Nullable Object component) {
    return (PhoneVerificationExperiencingIssuesScreenBinding) ViewDataBinding.bind(component, view, R.layout.phone_verification_experiencing_issues_screen);
  }
}

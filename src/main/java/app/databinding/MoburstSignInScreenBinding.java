/*
 * Declares typed fields for the views of the sign-in screen layout, such as the email and password
 * fields with their labels and error labels, the sign-in and social buttons and the text labels,
 * plus one bindable view model. A subclass fills the fields through the constructor and supplies
 * setViewModel, while getViewModel only returns the stored field. The inflate and bind overloads
 * resolve a default binding component when none is given and pass the layout id to
 * ViewDataBinding, which builds the concrete binding.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import androidx.annotation.Nullable;

import com.melmetro.app.R;
import com.melmetro.app.launch.MoburstSignInViewModel;
import com.melmetro.app.widget.SKButton;
import com.melmetro.app.widget.SKEditText;
import com.melmetro.app.widget.SKTextView;

public abstract class MoburstSignInScreenBinding extends ViewDataBinding {
  @NonNull
  public final SKButton debugSkipButton;
  @NonNull
  public final SKEditText emailEditText;
  @NonNull
  public final SKTextView emailErrorLabel;
  @NonNull
  public final SKTextView emailLabel;
  @NonNull
  public final SKButton facebookButton;
  @NonNull
  public final SKTextView forgotPasswordLabel;
  @NonNull
  public final SKButton googleButton;
  @NonNull
  public final ImageView leftDots;
  @NonNull
  public final SKTextView legalLabel;
  @NonNull
  public final SKButton nextButton;
  @NonNull
  public final SKTextView noAccountLabel;
  @NonNull
  public final SKTextView orLabel;
  @NonNull
  public final SKEditText passwordEditText;
  @NonNull
  public final SKTextView passwordErrorLabel;
  @NonNull
  public final SKTextView passwordLabel;
  @NonNull
  public final SKTextView passwordShowLabel;
  @NonNull
  public final ImageView rightDots;
  @NonNull
  public final SKTextView signUpLabel;
  @NonNull
  public final SKTextView subtitle;
  @NonNull
  public final SKTextView title;
  /**
   * The subclass's setViewModel writes this field and also marks the binding dirty; assigning the
   * field directly does neither, so no rebind follows.
   */
  @Bindable
  public MoburstSignInViewModel viewModel;
  /**
   * Every view argument is stored as given in the field of the same name; _localFieldCount is the
   * number of observed fields the subclass tracks and goes to the superclass unchanged.
   */
  public MoburstSignInScreenBinding(Object _bindingComponent, View _root, int _localFieldCount,
      SKButton debugSkipButton, SKEditText emailEditText, SKTextView emailErrorLabel,
      SKTextView emailLabel, SKButton facebookButton, SKTextView forgotPasswordLabel,
      SKButton googleButton, ImageView leftDots, SKTextView legalLabel, SKButton nextButton,
      SKTextView noAccountLabel, SKTextView orLabel, SKEditText passwordEditText,
      SKTextView passwordErrorLabel, SKTextView passwordLabel, SKTextView passwordShowLabel,
      ImageView rightDots, SKTextView signUpLabel, SKTextView subtitle, SKTextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.debugSkipButton = debugSkipButton;
    this.emailEditText = emailEditText;
    this.emailErrorLabel = emailErrorLabel;
    this.emailLabel = emailLabel;
    this.facebookButton = facebookButton;
    this.forgotPasswordLabel = forgotPasswordLabel;
    this.googleButton = googleButton;
    this.leftDots = leftDots;
    this.legalLabel = legalLabel;
    this.nextButton = nextButton;
    this.noAccountLabel = noAccountLabel;
    this.orLabel = orLabel;
    this.passwordEditText = passwordEditText;
    this.passwordErrorLabel = passwordErrorLabel;
    this.passwordLabel = passwordLabel;
    this.passwordShowLabel = passwordShowLabel;
    this.rightDots = rightDots;
    this.signUpLabel = signUpLabel;
    this.subtitle = subtitle;
    this.title = title;
  }

  /**
   * Abstract so the subclass can flag the view model as changed and schedule a rebind; callers use
   * this instead of writing viewModel.
   */
  public abstract void setViewModel(@Nullable MoburstSignInViewModel viewModel);

  /**
   * Returns whatever was last set, or null before any view model has been given.
   */
  @Nullable
  public MoburstSignInViewModel getViewModel() {
    return viewModel;
  }

  @NonNull
  public static MoburstSignInScreenBinding inflate(@NonNull LayoutInflater inflater) {
    // Goes through the two-argument overload, so the result has no parent and attachToRoot is
    // false.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static MoburstSignInScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static MoburstSignInScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Every inflate overload ends here or in the two-argument variant below, and both pass the
    // same layout id.
    return ViewDataBinding.inflateInternal(inflater, R.layout.moburst_sign_in_screen, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static MoburstSignInScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.moburst_sign_in_screen, null, false, component);
  }

  public static MoburstSignInScreenBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static MoburstSignInScreenBinding bind(@NonNull View view, @Nullable Object component) {
    // The returned object has this type only if the view is the root of an inflated sign-in screen
    // layout.
    return (MoburstSignInScreenBinding)ViewDataBinding.bind(component, view, R.layout.moburst_sign_in_screen);
  }
}

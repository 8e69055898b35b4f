/*
 * Declares the abstract binding for the moburst_get_started_screen layout: it holds the layout's
 * views as final fields and the bound MoburstGetStartedViewModel, while a concrete subclass
 * supplies setViewModel and the binding logic. The static inflate and bind methods funnel into
 * ViewDataBinding.inflateInternal or ViewDataBinding.bind with that layout id, and the shorter
 * overloads fill in DataBindingUtil.getDefaultComponent().
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;


import com.melmetro.app.R;
import com.melmetro.app.launch.MoburstGetStartedViewModel;
import com.melmetro.app.widget.MultiScreenProgressBar;
import com.melmetro.app.widget.SKButton;
import com.melmetro.app.widget.SKEditText;
import com.melmetro.app.widget.SKTextView;

public abstract class MoburstGetStartedBinding extends ViewDataBinding {
  @NonNull
  public final ImageView confettiFive;

  @NonNull
  public final ImageView confettiFour;

  @NonNull
  public final ImageView confettiOne;

  @NonNull
  public final ImageView confettiThree;

  @NonNull
  public final ImageView confettiTwo;

  @NonNull
  public final SKEditText emailEditText;

  @NonNull
  public final SKTextView emailErrorLabel;

  @NonNull
  public final SKTextView emailLabel;

  @NonNull
  public final SKButton facebookButton;

  @NonNull
  public final SKButton googleButton;

  @NonNull
  public final SKTextView legalLabel;

  @NonNull
  public final ImageView logo;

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
  public final MultiScreenProgressBar progress;

  @NonNull
  public final ScrollView scrollContainer;

  @NonNull
  public final SKTextView signInLabel;

  @NonNull
  public final SKTextView subtitle;

  @NonNull
  public final SKTextView title;

  @Bindable
  public MoburstGetStartedViewModel viewModel;

  /**
   * _localFieldCount sizes the parent's table of observed fields; each view is stored exactly as
   * passed, so the subclass decides which mapped slot becomes which field.
   */
  public MoburstGetStartedBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView confettiFive, ImageView confettiFour, ImageView confettiOne,
      ImageView confettiThree, ImageView confettiTwo, SKEditText emailEditText,
      SKTextView emailErrorLabel, SKTextView emailLabel, SKButton facebookButton,
      SKButton googleButton, SKTextView legalLabel, ImageView logo, SKButton nextButton,
      SKTextView noAccountLabel, SKTextView orLabel, SKEditText passwordEditText,
      SKTextView passwordErrorLabel, SKTextView passwordLabel, SKTextView passwordShowLabel,
      MultiScreenProgressBar progress, ScrollView scrollContainer, SKTextView signInLabel,
      SKTextView subtitle, SKTextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.confettiFive = confettiFive;
    this.confettiFour = confettiFour;
    this.confettiOne = confettiOne;
    this.confettiThree = confettiThree;
    this.confettiTwo = confettiTwo;
    this.emailEditText = emailEditText;
    this.emailErrorLabel = emailErrorLabel;
    this.emailLabel = emailLabel;
    this.facebookButton = facebookButton;
    this.googleButton = googleButton;
    this.legalLabel = legalLabel;
    this.logo = logo;
    this.nextButton = nextButton;
    this.noAccountLabel = noAccountLabel;
    this.orLabel = orLabel;
    this.passwordEditText = passwordEditText;
    this.passwordErrorLabel = passwordErrorLabel;
    this.passwordLabel = passwordLabel;
    this.passwordShowLabel = passwordShowLabel;
    this.progress = progress;
    this.scrollContainer = scrollContainer;
    this.signInLabel = signInLabel;
    this.subtitle = subtitle;
    this.title = title;
  }

  /**
   * Left to the subclass; getViewModel reports whatever is held in viewModel.
   */
  public abstract void setViewModel(@androidx.annotation.Nullable MoburstGetStartedViewModel vm);

  @androidx.annotation.Nullable
  public MoburstGetStartedViewModel getViewModel() {
    return viewModel;
  }

  @NonNull
  public static MoburstGetStartedBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, using the default binding component.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static MoburstGetStartedBinding inflate(@NonNull LayoutInflater inflater,
      @androidx.annotation.Nullable ViewGroup root, boolean attachToRoot) {
    // attachToRoot true adds the inflated view to root, which then must not be null; with false,
    // root only supplies layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static MoburstGetStartedBinding inflate(@NonNull LayoutInflater inflater,
      @androidx.annotation.Nullable ViewGroup root, boolean attachToRoot, @androidx.annotation.Nullable Object component) {
    // The component argument is passed through untyped; the overloads above give the default
    // component.
    return ViewDataBinding.<MoburstGetStartedBinding>inflateInternal(inflater, R.layout.moburst_get_started_screen, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static MoburstGetStartedBinding inflate(@NonNull LayoutInflater inflater,
      @androidx.annotation.Nullable Object component) {
    // Null root and false return a view with no parent; the caller must add it to a hierarchy.
    return ViewDataBinding.<MoburstGetStartedBinding>inflateInternal(inflater, R.layout.moburst_get_started_screen, null, false, component);
  }

  public static MoburstGetStartedBinding bind(@NonNull View view) {
    // view must come from moburst_get_started_screen, since bind resolves the binding by that
    // layout id.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static MoburstGetStartedBinding bind(@NonNull View view, @androidx.annotation.Nullable Object component) {
    // The cast succeeds only when the layout id maps to this binding type.
    return (MoburstGetStartedBinding)bind(component, view, R.layout.moburst_get_started_screen);
  }
}

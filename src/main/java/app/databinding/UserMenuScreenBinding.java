/*
 * Declares the typed binding for a user menu screen that has no bindable variables. It exposes an
 * about item and a debug section, with five log-level text views in a button row under a header,
 * plus a ComposeView that hosts Compose content and the binding of an included user profile
 * summary layout. The constructor stores the views after the base constructor runs. Each bind or
 * inflate overload ends in ViewDataBinding.bind or inflateInternal with the same layout resource,
 * defaulting the component from DataBindingUtil.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.compose.ui.platform.ComposeView;


import com.melmetro.app.widget.SKTextView;

public abstract class UserMenuScreenBinding extends androidx.databinding.ViewDataBinding {

  @NonNull
  public final SKTextView moreAboutItem;

  @NonNull
  public final RelativeLayout moreDebugFeatures;

  @NonNull
  public final LinearLayout moreDebugLogLevelButtons;

  @NonNull
  public final TextView moreLogLevelBasic;

  @NonNull
  public final TextView moreLogLevelBody;

  @NonNull
  public final TextView moreLogLevelHeaders;

  @NonNull
  public final TextView moreLogLevelJustbody;

  @NonNull
  public final TextView moreLogLevelNone;

  @NonNull
  public final SKTextView sectionHeaderOkhttpLogLevelHeader;

  @NonNull
  public final ComposeView settingsScreenComposeView;

  /**
   * Holds the nested binding object of the included layout, not a view; that layout's own views
   * are reached through it.
   */
  @NonNull
  public final UserProfileSummaryBinding userProfileSummaryLayout;

  public UserMenuScreenBinding(Object _bindingComponent, View _root, int _localFieldCount,
      SKTextView moreAboutItem, RelativeLayout moreDebugFeatures,
      LinearLayout moreDebugLogLevelButtons, TextView moreLogLevelBasic, TextView moreLogLevelBody,
      TextView moreLogLevelHeaders, TextView moreLogLevelJustbody, TextView moreLogLevelNone,
      SKTextView sectionHeaderOkhttpLogLevelHeader, ComposeView settingsScreenComposeView,
      UserProfileSummaryBinding userProfileSummaryLayout) {
    // Fields are assigned in constructor parameter order, so a caller must pass the views in that
    // order. Swapping two TextViews would still compile but wire the wrong labels.
    super(_bindingComponent, _root, _localFieldCount);
    this.moreAboutItem = moreAboutItem;
    this.moreDebugFeatures = moreDebugFeatures;
    this.moreDebugLogLevelButtons = moreDebugLogLevelButtons;
    this.moreLogLevelBasic = moreLogLevelBasic;
    this.moreLogLevelBody = moreLogLevelBody;
    this.moreLogLevelHeaders = moreLogLevelHeaders;
    this.moreLogLevelJustbody = moreLogLevelJustbody;
    this.moreLogLevelNone = moreLogLevelNone;
    this.sectionHeaderOkhttpLogLevelHeader = sectionHeaderOkhttpLogLevelHeader;
    this.settingsScreenComposeView = settingsScreenComposeView;
    this.userProfileSummaryLayout = userProfileSummaryLayout;
  }

  /**
   * Binds an existing view tree with the default component.
   */
  public static UserMenuScreenBinding bind(@NonNull View root) {
    return bind(root, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static UserMenuScreenBinding bind(@NonNull View root, @androidx.annotation.Nullable Object component) {
    return (UserMenuScreenBinding)androidx.databinding.ViewDataBinding.bind(component, root, com.melmetro.app.R.layout.user_menu_screen);
  }

  @NonNull
  public static UserMenuScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static UserMenuScreenBinding inflate(@NonNull LayoutInflater inflater,
      @androidx.annotation.Nullable ViewGroup root, boolean attachToRoot) {
    // Keeps root and attachToRoot unchanged and supplies the default component.
    return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static UserMenuScreenBinding inflate(@NonNull LayoutInflater inflater,
      @androidx.annotation.Nullable ViewGroup root, boolean attachToRoot, @androidx.annotation.Nullable Object component) {
    return (UserMenuScreenBinding)androidx.databinding.ViewDataBinding.inflateInternal(inflater, com.melmetro.app.R.layout.user_menu_screen, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static UserMenuScreenBinding inflate(@NonNull LayoutInflater inflater,
      @androidx.annotation.Nullable Object component) {
    // No parent is used and the view is not attached, so the caller must add the result's root to
    // a container.
    return (UserMenuScreenBinding)androidx.databinding.ViewDataBinding.inflateInternal(inflater, com.melmetro.app.R.layout.user_menu_screen, null, false, component);
  }
}

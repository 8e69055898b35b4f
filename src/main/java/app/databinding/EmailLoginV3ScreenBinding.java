/*
 * Gives typed access to the views of the email login layout (two AuthV3EditText inputs, an error
 * box, two SKButtons and the RelativeLayout wrapper) plus a bindable EmailLoginViewModel. Every
 * static inflate and bind overload ends in ViewDataBinding.inflateInternal or ViewDataBinding.bind
 * with R.layout.email_login_v3_screen, and the non-deprecated ones fill in DataBindingUtil's
 * default component. setViewModel is abstract, so the concrete subclass that those factories
 * return decides how a new model reaches the views.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;


import com.melmetro.app.R;
import com.melmetro.app.viewmodel.EmailLoginViewModel;
import com.melmetro.app.widget.AuthV3EditText;
import com.melmetro.app.widget.AuthV3ErrorBox;
import com.melmetro.app.widget.SKButton;

public abstract class EmailLoginV3ScreenBinding extends ViewDataBinding {

  // variables
  @Bindable public EmailLoginViewModel viewModel;

  // fields
  @NonNull public final AuthV3EditText email;
  @NonNull public final AuthV3ErrorBox errorBox;
  @NonNull public final SKButton forgotPassword;
  @NonNull public final SKButton login;
  @NonNull public final AuthV3EditText password;
  @NonNull public final RelativeLayout wrapper;

  // methods
  public EmailLoginV3ScreenBinding(
      Object _bindingComponent,
      View _root,
      int _localFieldCount,
      AuthV3EditText email,
      AuthV3ErrorBox errorBox,
      SKButton forgotPassword,
      SKButton login,
      AuthV3EditText password,
      RelativeLayout wrapper) {
    // The base constructor takes the binding component, the root view and the count of observed
    // local fields; the view references below are final, so they are set once here and never
    // change.
    super(_bindingComponent, _root, _localFieldCount);
    this.email = email;
    this.errorBox = errorBox;
    this.forgotPassword = forgotPassword;
    this.login = login;
    this.password = password;
    this.wrapper = wrapper;
  }

  @Deprecated
  @NonNull
  public static EmailLoginV3ScreenBinding inflate(
      @NonNull LayoutInflater inflater,
      @androidx.annotation.Nullable ViewGroup root,
      boolean attachToRoot,
      @androidx.annotation.Nullable Object component) {
    return (EmailLoginV3ScreenBinding) ViewDataBinding.inflateInternal(
        inflater, R.layout.email_login_v3_screen, root, attachToRoot, component);
  }

  @NonNull
  public static EmailLoginV3ScreenBinding inflate(@NonNull LayoutInflater inflater) {
    // Routes through the deprecated two-argument overload, which inflates with no parent and
    // attachToRoot false.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static EmailLoginV3ScreenBinding inflate(
      @NonNull LayoutInflater inflater, @androidx.annotation.Nullable Object component) {
    // With no parent, the returned root view is detached and gets no parent layout parameters.
    return (EmailLoginV3ScreenBinding) ViewDataBinding.inflateInternal(
        inflater, R.layout.email_login_v3_screen, null, false, component);
  }

  @NonNull
  public static EmailLoginV3ScreenBinding inflate(
      @NonNull LayoutInflater inflater,
      @androidx.annotation.Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static EmailLoginV3ScreenBinding bind(
      @NonNull View view,
      @androidx.annotation.Nullable Object component) {
    // Binds views already inflated elsewhere; the cast holds only if view came from
    // R.layout.email_login_v3_screen.
    return (EmailLoginV3ScreenBinding) ViewDataBinding.bind(component, view, R.layout.email_login_v3_screen);
  }

  public static EmailLoginV3ScreenBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @androidx.annotation.Nullable
  public EmailLoginViewModel getViewModel() {
    return viewModel;
  }

  public abstract void setViewModel(@androidx.annotation.Nullable EmailLoginViewModel viewModel);
}

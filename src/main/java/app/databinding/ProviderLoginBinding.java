/*
 * Exposes the ten views of the fragment_provider_login layout as final fields, with no bindable
 * variables, and provides static inflate and bind factories for that layout. Every inflate
 * overload reaches inflateInternal, using DataBindingUtil's default component when none is given.
 * The constructor only passes the root and the local field count to ViewDataBinding and stores the
 * views.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.melmetro.app.R;
import com.melmetro.app.widget.SKTextView;

public abstract class ProviderLoginBinding extends ViewDataBinding {
  @NonNull
  public final Button continueButton;

  @NonNull
  public final EditText emailEditText;

  @NonNull
  public final EditText passwordEditText;

  @NonNull
  public final SKTextView linkAccountTextView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final ImageView providerLogoImageView;

  @NonNull
  public final SKTextView emailText;

  @NonNull
  public final SKTextView emailErrorText;

  @NonNull
  public final SKTextView passwordText;

  @NonNull
  public final SKTextView passwordErrorText;

  /**
   * The argument order is fixed, and several names change on the way in. continueBtn becomes
   * continueButton, editTextEmail becomes emailEditText, editTextPassword becomes
   * passwordEditText, textViewEmail becomes emailText and textViewPassword becomes passwordText,
   * and the two error views become emailErrorText and passwordErrorText. A caller that swaps two
   * views of the same type, such as two of the SKTextViews, still compiles but wires the wrong
   * view.
   */
  public ProviderLoginBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button continueBtn, EditText editTextEmail, EditText editTextPassword,
      SKTextView linkAccountTextView, ProgressBar progressBar, ImageView providerLogoImageView,
      SKTextView textViewEmail, SKTextView textViewEmailError, SKTextView textViewPassword,
      SKTextView textViewPasswordError) {
    super(_bindingComponent, _root, _localFieldCount);
    this.continueButton = continueBtn;
    this.emailEditText = editTextEmail;
    this.passwordEditText = editTextPassword;
    this.linkAccountTextView = linkAccountTextView;
    this.progressBar = progressBar;
    this.providerLogoImageView = providerLogoImageView;
    this.emailText = textViewEmail;
    this.emailErrorText = textViewEmailError;
    this.passwordText = textViewPassword;
    this.passwordErrorText = textViewPasswordError;
  }

  @NonNull
  public static ProviderLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ProviderLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The caller's parent and attach flag are passed through unchanged; only the component is
    // filled in with the default.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ProviderLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ((ProviderLoginBinding)inflateInternal(inflater, R.layout.fragment_provider_login, root, attachToRoot, component));
  }

  @NonNull
  @Deprecated
  public static ProviderLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Behaves the same as passing a null parent with attachToRoot false.
    return ((ProviderLoginBinding)inflateInternal(inflater, R.layout.fragment_provider_login, null, false, component));
  }

  public static ProviderLoginBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ProviderLoginBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of a fragment_provider_login layout for the cast to this type to
    // hold.
    return (ProviderLoginBinding)ViewDataBinding.bind(component, view, R.layout.fragment_provider_login);
  }
}

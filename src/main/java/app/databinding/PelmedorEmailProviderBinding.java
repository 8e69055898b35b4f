package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.melmetro.app.R;
import com.melmetro.app.widget.SKTextView;

import androidx.annotation.Nullable;

/**
 * View references for the email provider picker: a title, four button rows and one card per
 * provider. It has no bindable variables.
 */
public abstract class PelmedorEmailProviderBinding extends ViewDataBinding {

  @NonNull
  public final SKTextView titleText;

  @NonNull
  public final CardView aolButton;

  @NonNull
  public final LinearLayout firstButtonLayout;

  @NonNull
  public final LinearLayout secondButtonLayout;

  @NonNull
  public final LinearLayout thirdButtonLayout;

  @NonNull
  public final LinearLayout fourthButtonLayout;

  @NonNull
  public final CardView gmailButton;

  @NonNull
  public final CardView outlookButton;

  @NonNull
  public final CardView yahooButton;

  /**
   * The constructor's parameter names differ from the fields (SKTextView2 to titleText,
   * buttonLayout1 to firstButtonLayout and so on), so match arguments by position, not by name.
   */
  public PelmedorEmailProviderBinding(Object _bindingComponent, View _root,
      int _localFieldCount, SKTextView SKTextView2, CardView aolButton,
      LinearLayout buttonLayout1, LinearLayout buttonLayout2,
      LinearLayout buttonLayout3, LinearLayout buttonLayout4, CardView gmailButton,
      CardView outLookButton, CardView yahooButton) {
    // The base constructor must be called before the final fields are assigned.
    super(_bindingComponent, _root, _localFieldCount);
    this.titleText = SKTextView2;
    this.aolButton = aolButton;
    this.firstButtonLayout = buttonLayout1;
    this.secondButtonLayout = buttonLayout2;
    this.thirdButtonLayout = buttonLayout3;
    this.fourthButtonLayout = buttonLayout4;
    this.gmailButton = gmailButton;
    this.outlookButton = outLookButton;
    this.yahooButton = yahooButton;
  }

  @NonNull
  public static PelmedorEmailProviderBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and the default binding component.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static PelmedorEmailProviderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates the layout using the given binding component.
   *
   * @param inflater The LayoutInflater used to inflate the View.
   * @param root The root View that will be used as the parent of the inflated View.
   * @param attachToRoot Whether the inflated View should be attached to the root.
   * @param component The DataBindingComponent or null.
   * @return The binding for the View that was inflated.
   * @deprecated Prefer {@link #inflate(LayoutInflater, ViewGroup, boolean)}.
   */
  @Deprecated
  @NonNull
  public static PelmedorEmailProviderBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable Object component) {
    // All inflate and bind paths share fragment_pelmedor_email_provider; changing one id without
    // the others would mix layouts.
    return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_pelmedor_email_provider, root, attachToRoot, component);
  }

  /**
   * Inflates the layout without a parent, using the given binding component.
   *
   * @param inflater The LayoutInflater used to inflate the View.
   * @param component The DataBindingComponent or null.
   * @return The binding for the View that was inflated.
   * @deprecated Prefer {@link #inflate(LayoutInflater)}.
   */
  @Deprecated
  @NonNull
  public static PelmedorEmailProviderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_pelmedor_email_provider, null, false, component);
  }

  /**
   * Binds a view that is already inflated, using the default binding component.
   */
  public static PelmedorEmailProviderBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Binds an already inflated View using the given binding component.
   *
   * @deprecated Prefer {@link #bind(View)}.
   */
  @Deprecated
  public static PelmedorEmailProviderBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view came from fragment_pelmedor_email_provider.
    return (PelmedorEmailProviderBinding)ViewDataBinding.bind(component, view, R.layout.fragment_pelmedor_email_provider);
  }
}

/*
 * Holds the reload button and description text of reload_layout plus three bindable inputs: two
 * nullable Boolean flags and a click listener. Storing the inputs is left to abstract setters that
 * a subclass implements, while the getters only return the stored fields. Static inflate and bind
 * overloads pass the layout id to ViewDataBinding and use DataBindingUtil's default component when
 * none is given.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import androidx.annotation.Nullable;
import com.melmetro.app.R;
import com.melmetro.app.widget.SKButton;
import com.melmetro.app.widget.SKTextView;

public abstract class ReloadLayoutBinding extends androidx.databinding.ViewDataBinding {

  @NonNull
  public final SKButton reloadButton;

  @NonNull
  public final SKTextView reloadDescriptionText;

  /**
   * Boxed Boolean, so a null value is possible; how null is shown is up to the subclass.
   */
  @androidx.databinding.Bindable
  public Boolean mShowReloadButton;

  @androidx.databinding.Bindable
  public Boolean mShowDescription;

  @androidx.databinding.Bindable
  public View.OnClickListener mReloadClickListener;

  /**
   * The two view references are final and set once; _localFieldCount goes to the base class
   * unchanged.
   */
  public ReloadLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      SKButton reloadButton, SKTextView reloadDescriptionText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.reloadButton = reloadButton;
    this.reloadDescriptionText = reloadDescriptionText;
  }

  public abstract void setShowReloadButton(@Nullable Boolean showReloadButton);

  @Nullable
  public Boolean getShowReloadButton() {
    return mShowReloadButton;
  }

  public abstract void setShowDescription(@Nullable Boolean showDescription);

  @Nullable
  public Boolean getShowDescription() {
    return mShowDescription;
  }

  public abstract void setReloadClickListener(@Nullable View.OnClickListener reloadClickListener);

  @Nullable
  public View.OnClickListener getReloadClickListener() {
    return mReloadClickListener;
  }

  @NonNull
  public static ReloadLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the result is not attached.
    return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ReloadLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ReloadLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (ReloadLayoutBinding) androidx.databinding.ViewDataBinding.inflateInternal(inflater, R.layout.reload_layout, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static ReloadLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // The null root with attachToRoot false leaves adding the root view to the caller.
    return (ReloadLayoutBinding) androidx.databinding.ViewDataBinding.inflateInternal(inflater, R.layout.reload_layout, null, false, component);
  }

  public static ReloadLayoutBinding bind(@NonNull View view) {
    // Wraps an existing view inflated from reload_layout instead of inflating again.
    return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ReloadLayoutBinding bind(@NonNull View view, @Nullable Object component) {
    return (ReloadLayoutBinding) androidx.databinding.ViewDataBinding.bind(component, view, R.layout.reload_layout);
  }
}

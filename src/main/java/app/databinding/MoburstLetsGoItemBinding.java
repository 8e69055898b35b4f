/*
 * Declares the typed binding for a carousel page layout with background and foreground images,
 * title and description texts, and a bindable callbacks field whose setter a subclass must
 * implement. Every bind and inflate overload falls through to ViewDataBinding.bind or
 * inflateInternal with the same layout resource. When no binding component is given, the default
 * one from DataBindingUtil is used.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;


import com.melmetro.app.R;
import com.melmetro.app.launch.CarouselViewModel.PageDataModel;
import com.melmetro.app.widget.SKTextView;

public abstract class MoburstLetsGoItemBinding extends androidx.databinding.ViewDataBinding {

  @NonNull
  public final ImageView backgroundImage;

  @NonNull
  public final SKTextView description;

  @NonNull
  public final ImageView foregroundImage;

  @NonNull
  public final SKTextView title;

  /**
   * Returned as-is by getCallbacks and starts null.
   */
  @androidx.databinding.Bindable
  public PageDataModel callbacks;

  public MoburstLetsGoItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView backgroundImage, SKTextView description, ImageView foregroundImage,
      SKTextView title) {
    // The local field count passed up sizes the base class's table of observed fields.
    super(_bindingComponent, _root, _localFieldCount);
    this.backgroundImage = backgroundImage;
    this.description = description;
    this.foregroundImage = foregroundImage;
    this.title = title;
  }

  public static MoburstLetsGoItemBinding bind(@NonNull View root) {
    return bind(root, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static MoburstLetsGoItemBinding bind(@NonNull View root, @androidx.annotation.Nullable Object component) {
    // Binds to an already inflated view tree rather than inflating a new one. The component
    // argument is passed through as given, null included.
    return (MoburstLetsGoItemBinding)androidx.databinding.ViewDataBinding.bind(component, root, R.layout.moburst_lets_go_item);
  }

  @NonNull
  public static MoburstLetsGoItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static MoburstLetsGoItemBinding inflate(@NonNull LayoutInflater inflater,
      @androidx.annotation.Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static MoburstLetsGoItemBinding inflate(@NonNull LayoutInflater inflater,
      @androidx.annotation.Nullable ViewGroup root, boolean attachToRoot, @androidx.annotation.Nullable Object component) {
    // With attachToRoot true the inflated view is added to root; with false, root only supplies
    // layout parameters.
    return (MoburstLetsGoItemBinding)androidx.databinding.ViewDataBinding.inflateInternal(inflater, R.layout.moburst_lets_go_item, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static MoburstLetsGoItemBinding inflate(@NonNull LayoutInflater inflater,
      @androidx.annotation.Nullable Object component) {
    // Without a parent the inflated tree is detached and gets no layout parameters from a
    // container.
    return (MoburstLetsGoItemBinding)androidx.databinding.ViewDataBinding.inflateInternal(inflater, R.layout.moburst_lets_go_item, null, false, component);
  }

  @androidx.annotation.Nullable
  public PageDataModel getCallbacks() {
    return callbacks;
  }

  public abstract void setCallbacks(@androidx.annotation.Nullable PageDataModel callbacks);
}

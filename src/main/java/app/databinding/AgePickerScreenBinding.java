/*
 * Holds the views of the age-picker layout and the AgeGateViewModel variable bound to it, and
 * provides the static methods that inflate or bind that layout. The inflate and bind overloads
 * without a component argument fill in DataBindingUtil's default component and delegate to the
 * deprecated overloads. Those pass the layout resource to ViewDataBinding's inflateInternal or
 * bind, and the result is cast to this type. Subclasses receive the already-located views through
 * the constructor and implement setViewModel, which is where the variable is stored.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import androidx.annotation.Nullable;

import com.melmetro.app.R;
import com.melmetro.app.launch.AgeGateViewModel;
import com.melmetro.app.widget.MultiScreenProgressBar;
import com.melmetro.app.widget.SKButton;
import com.melmetro.app.widget.SKTextView;

public abstract class AgePickerScreenBinding extends ViewDataBinding {
  @NonNull
  public final SKButton intervalOneButton;

  @NonNull
  public final SKButton intervalThreeButton;

  @NonNull
  public final SKButton intervalTwoButton;

  @NonNull
  public final MultiScreenProgressBar progress;

  @NonNull
  public final SKTextView subtitle;

  @NonNull
  public final SKTextView title;

  /**
   * Written by the subclass's setViewModel; getViewModel only reads it back, so it is null until a
   * model is set.
   */
  @Bindable
  public AgeGateViewModel viewModel;

  /**
   * The int after the root is the number of observable fields the subclass tracks; the six views
   * arrive already located in the inflated hierarchy.
   */
  public AgePickerScreenBinding(Object _bindingComponent, View _root, int _localFieldCount,
      SKButton intervalOneButton, SKButton intervalThreeButton, SKButton intervalTwoButton,
      MultiScreenProgressBar progress, SKTextView subtitle, SKTextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.intervalOneButton = intervalOneButton;
    this.intervalThreeButton = intervalThreeButton;
    this.intervalTwoButton = intervalTwoButton;
    this.progress = progress;
    this.subtitle = subtitle;
    this.title = title;
  }

  public abstract void setViewModel(@Nullable AgeGateViewModel viewModel);

  @Nullable
  public AgeGateViewModel getViewModel() {
    return viewModel;
  }

  /**
   * With attachToRoot false, root only supplies layout params for the inflated view, which is not
   * added to it.
   */
  @NonNull
  public static AgePickerScreenBinding inflate(@NonNull LayoutInflater inflater, @Nullable
      ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static AgePickerScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AgePickerScreenBinding inflate(@NonNull LayoutInflater inflater, @Nullable
      ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<AgePickerScreenBinding>inflateInternal(inflater, R.layout.moburst_agepicker_screen, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static AgePickerScreenBinding inflate(@NonNull LayoutInflater inflater, @Nullable
      Object component) {
    return ViewDataBinding.<AgePickerScreenBinding>inflateInternal(inflater, R.layout.moburst_agepicker_screen, null, false, component);
  }

  /**
   * The cast assumes the view was inflated from this same layout.
   */
  public static AgePickerScreenBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static AgePickerScreenBinding bind(@NonNull View view, @Nullable Object component) {
    return (AgePickerScreenBinding)bind(component, view, R.layout.moburst_agepicker_screen);
  }
}

/*
 * Gives typed access to the scans how-to screen: a banner image, two steps each with a header,
 * description and image, a Barrier between the steps, and a nested CountdownTimerExpandedBinding,
 * plus a bindable CountdownBonusViewModel. Every static inflate and bind overload resolves to
 * ViewDataBinding.inflateInternal or ViewDataBinding.bind with R.layout.scans_101_screen, and the
 * non-deprecated ones use DataBindingUtil's default component. setViewModel is abstract, so the
 * concrete subclass produced by those factories decides how the model reaches the views.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Barrier;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;


import com.melmetro.app.R;
import com.melmetro.app.store.CountdownBonusViewModel;
import com.melmetro.app.widget.SKTextView;

public abstract class ScansScreenBinding extends ViewDataBinding {

  // variables
  @Bindable public CountdownBonusViewModel viewModel;

  // fields
  @NonNull public final CountdownTimerExpandedBinding countdownTimerExpanded;
  @NonNull public final ImageView howToScansBanner;
  @NonNull public final SKTextView howToStep1Description;
  @NonNull public final SKTextView howToStep1Header;
  @NonNull public final ImageView howToStep1Image;
  @NonNull public final SKTextView howToStep2Description;
  @NonNull public final SKTextView howToStep2Header;
  @NonNull public final ImageView howToStep2Image;
  @NonNull public final Barrier step1Step2Barrier;

  // methods
  public ScansScreenBinding(
      Object _bindingComponent,
      View _root,
      int _localFieldCount,
      CountdownTimerExpandedBinding countdownTimerExpanded,
      ImageView howToScansBanner,
      SKTextView howToStep1Description,
      SKTextView howToStep1Header,
      ImageView howToStep1Image,
      SKTextView howToStep2Description,
      SKTextView howToStep2Header,
      ImageView howToStep2Image,
      Barrier step1Step2Barrier) {
    // All references are final and set once here from the views that the factories located.
    super(_bindingComponent, _root, _localFieldCount);
    this.countdownTimerExpanded = countdownTimerExpanded;
    this.howToScansBanner = howToScansBanner;
    this.howToStep1Description = howToStep1Description;
    this.howToStep1Header = howToStep1Header;
    this.howToStep1Image = howToStep1Image;
    this.howToStep2Description = howToStep2Description;
    this.howToStep2Header = howToStep2Header;
    this.howToStep2Image = howToStep2Image;
    this.step1Step2Barrier = step1Step2Barrier;
  }

  @Deprecated
  @NonNull
  public static ScansScreenBinding inflate(
      @NonNull LayoutInflater inflater,
      @androidx.annotation.Nullable ViewGroup root,
      boolean attachToRoot,
      @androidx.annotation.Nullable Object component) {
    return (ScansScreenBinding) ViewDataBinding.inflateInternal(
        inflater, R.layout.scans_101_screen, root, attachToRoot, component);
  }

  @NonNull
  public static ScansScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ScansScreenBinding inflate(
      @NonNull LayoutInflater inflater, @androidx.annotation.Nullable Object component) {
    // With no parent and attachToRoot false, the returned root view is detached and gets no parent
    // layout parameters.
    return (ScansScreenBinding) ViewDataBinding.inflateInternal(
        inflater, R.layout.scans_101_screen, null, false, component);
  }

  @NonNull
  public static ScansScreenBinding inflate(
      @NonNull LayoutInflater inflater,
      @androidx.annotation.Nullable ViewGroup root,
      boolean attachToRoot) {
    // Passes the default component to the deprecated four-argument overload, as the other
    // non-deprecated inflate and bind overloads do with theirs.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ScansScreenBinding bind(
      @NonNull View view,
      @androidx.annotation.Nullable Object component) {
    // The cast assumes view was inflated from R.layout.scans_101_screen.
    return (ScansScreenBinding) ViewDataBinding.bind(component, view, R.layout.scans_101_screen);
  }

  public static ScansScreenBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @androidx.annotation.Nullable
  public CountdownBonusViewModel getViewModel() {
    return viewModel;
  }

  public abstract void setViewModel(@androidx.annotation.Nullable CountdownBonusViewModel viewModel);
}

/*
 * Holds typed references to the views of the ftue_lesson_overlay layout and a bindable
 * FTUELessonViewModel, and offers static factories that inflate or bind that layout. Every factory
 * ends in ViewDataBinding.inflateInternal or ViewDataBinding.bind with the same layout id, using
 * DataBindingUtil's default component when none is given, and casts the result to this type.
 * Storing the view model is left to a subclass through the abstract setViewModel.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.Nullable;
import com.melmetro.app.R;
import com.melmetro.app.ftue.FTUESpotlight;
import com.melmetro.app.viewmodel.FTUELessonViewModel;
import com.melmetro.app.widget.SKTextView;

public abstract class FtueLessonOverlayBinding extends androidx.databinding.ViewDataBinding {

  @androidx.databinding.Bindable
  public FTUELessonViewModel mViewModel;

  @NonNull
  public final ConstraintLayout mainContainer;

  @NonNull
  public final ConstraintLayout overlayContainer;

  @NonNull
  public final RelativeLayout lessonIndicator;

  @NonNull
  public final SKTextView nextLessonButton;

  @NonNull
  public final androidx.viewpager2.widget.ViewPager2 viewPager;

  @NonNull
  public final SKTextView skipLessonButton;

  @NonNull
  public final FTUESpotlight spotlightCircle;

  /**
   * The view fields are final and filled once here; _localFieldCount passes through to the base
   * class as the number of observed fields.
   */
  public FtueLessonOverlayBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout mainContainer, ConstraintLayout overlayContainer,
      RelativeLayout lessonIndicator, SKTextView nextLessonButton,
      androidx.viewpager2.widget.ViewPager2 viewPager, SKTextView skipLessonButton,
      FTUESpotlight spotlightCircle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.mainContainer = mainContainer;
    this.overlayContainer = overlayContainer;
    this.lessonIndicator = lessonIndicator;
    this.nextLessonButton = nextLessonButton;
    this.viewPager = viewPager;
    this.skipLessonButton = skipLessonButton;
    this.spotlightCircle = spotlightCircle;
  }

  /**
   * Subclasses implement the storing; getViewModel only returns mViewModel, so it reflects
   * whatever a subclass puts there.
   */
  public abstract void setViewModel(@Nullable FTUELessonViewModel viewModel);

  @Nullable
  public FTUELessonViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static FtueLessonOverlayBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent given, the layout is inflated without being attached anywhere.
    return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FtueLessonOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FtueLessonOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The cast assumes the binding created for this layout id is of this type.
    return (FtueLessonOverlayBinding) androidx.databinding.ViewDataBinding.inflateInternal(inflater, R.layout.ftue_lesson_overlay, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static FtueLessonOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null root with attachToRoot false means the caller must add the returned root view to a
    // parent itself.
    return (FtueLessonOverlayBinding) androidx.databinding.ViewDataBinding.inflateInternal(inflater, R.layout.ftue_lesson_overlay, null, false, component);
  }

  /**
   * Binds to a view that is already inflated instead of inflating; the view must be the root of
   * ftue_lesson_overlay.
   */
  public static FtueLessonOverlayBinding bind(@NonNull View view) {
    return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FtueLessonOverlayBinding bind(@NonNull View view, @Nullable Object component) {
    return (FtueLessonOverlayBinding) androidx.databinding.ViewDataBinding.bind(component, view, R.layout.ftue_lesson_overlay);
  }
}

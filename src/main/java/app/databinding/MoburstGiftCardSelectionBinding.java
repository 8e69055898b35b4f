/*
 * Abstract binding for the gift-card selection screen layout. It keeps final references to a
 * confetti animation, a guideline, a multi-screen progress bar, the root scene layout and the
 * title and subtitle texts, plus a bindable GiftCardPickerViewModel. All inflate and bind
 * overloads resolve to R.layout.moburst_gift_card_selection_screen through the library, supplying
 * DataBindingUtil's default component when none is given. Subclasses write the view model through
 * setViewModel, and getViewModel reads it back.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.melmetro.app.R;
import com.melmetro.app.launch.GiftCardPickerViewModel;
import com.melmetro.app.widget.MultiScreenProgressBar;
import com.melmetro.app.widget.SKTextView;

import androidx.annotation.Nullable;

public abstract class MoburstGiftCardSelectionBinding extends androidx.databinding.ViewDataBinding {
  @NonNull
  public final LottieAnimationView confettiBurst;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final MultiScreenProgressBar progress;

  /**
   * The root ConstraintLayout of the layout, which MoburstGiftCardSelectionBindingImpl fills from
   * binding slot 0.
   */
  @NonNull
  public final ConstraintLayout sceneRoot;

  @NonNull
  public final SKTextView subtitleText;

  @NonNull
  public final SKTextView titleText;

  /**
   * Starts as null, and getViewModel returns it without any check.
   */
  @androidx.databinding.Bindable
  public GiftCardPickerViewModel mViewModel;

  /**
   * Views arrive already resolved and are assigned in parameter order.
   */
  public MoburstGiftCardSelectionBinding(Object _bindingComponent, View _root,
      int _localFieldCount, LottieAnimationView confettiBurst, Guideline guideline,
      MultiScreenProgressBar progress, ConstraintLayout sceneRoot, SKTextView subtitleText,
      SKTextView titleText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.confettiBurst = confettiBurst;
    this.guideline = guideline;
    this.progress = progress;
    this.sceneRoot = sceneRoot;
    this.subtitleText = subtitleText;
    this.titleText = titleText;
  }

  @NonNull
  public static MoburstGiftCardSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    // Chains to the component overload, which ends in inflateInternal with no parent.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static MoburstGiftCardSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // attachToRoot true adds the tree to root. False uses root only for layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static MoburstGiftCardSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.moburst_gift_card_selection_screen, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static MoburstGiftCardSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // The root view is left detached, so the caller must add it to a parent.
    return ViewDataBinding.inflateInternal(inflater, R.layout.moburst_gift_card_selection_screen, null, false, component);
  }

  public static MoburstGiftCardSelectionBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static MoburstGiftCardSelectionBinding bind(@NonNull View view, @Nullable Object component) {
    // Binds an existing view that must come from this layout, and casts the generic result to this
    // type.
    return (MoburstGiftCardSelectionBinding)bind(component, view, R.layout.moburst_gift_card_selection_screen);
  }

  @Nullable
  public GiftCardPickerViewModel getViewModel() {
    return mViewModel;
  }

  /**
   * Subclasses decide how the model is stored. MoburstGiftCardSelectionBindingImpl only assigns
   * the field.
   */
  public abstract void setViewModel(@Nullable GiftCardPickerViewModel viewModel);
}

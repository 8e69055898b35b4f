/*
 * Holds the view references and two bindable variables, a nullable countdown visibility flag and a
 * CountdownBonusViewModel, for the countdown_bonus_footer layout. Instances come from the static
 * inflate or bind factories, which pass that layout resource to ViewDataBinding and cast what it
 * returns to this type. Setting the variables goes through abstract setters, so a subclass decides
 * how values reach the views. The getters just read the public fields.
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

public abstract class CountdownBonusFooterBinding extends ViewDataBinding {

  /**
   * Boxed Boolean, so null is a third state beside true and false; getCountdownVisible hands it
   * back unchanged.
   */
  @Bindable
  public Boolean countdownVisible;

  /**
   * Public and non-final like countdownVisible, so assigning it directly skips whatever a subclass
   * does in setViewModel.
   */
  @Bindable
  public CountdownBonusViewModel viewModel;

  @NonNull
  public final ImageView arrowView;

  @NonNull
  public final ImageView barcodeImage;

  @NonNull
  public final SKTextView colonDaysHours;

  @NonNull
  public final SKTextView colonHoursMins;

  @NonNull
  public final SKTextView colonMinsSecs;

  @NonNull
  public final SKTextView countDownBonusHeaderText;

  @NonNull
  public final SKTextView countDownBonusSubheaderLabel;

  /**
   * Typed as a plain View, so only View methods are available on the countdown container without a
   * cast.
   */
  @NonNull
  public final View countdownHolder;

  @NonNull
  public final SKTextView daysCount;

  @NonNull
  public final SKTextView hoursCount;

  @NonNull
  public final SKTextView labelDays;

  @NonNull
  public final SKTextView labelHours;

  @NonNull
  public final SKTextView labelMins;

  @NonNull
  public final SKTextView labelSecs;

  /**
   * A ConstraintLayout Barrier positions itself against whichever of its referenced views extends
   * furthest, and draws nothing itself.
   */
  @NonNull
  public final Barrier leftBarrier;

  @NonNull
  public final SKTextView minsCount;

  @NonNull
  public final SKTextView scanBonusMultiplier;

  @NonNull
  public final SKTextView secsCount;

  @NonNull
  public final ImageView walkinIndicator;

  /**
   * Hands the binding component, root view and local observed-field count to ViewDataBinding, then
   * stores each view in its final field. Views are matched by parameter position, so callers must
   * keep this order.
   */
  public CountdownBonusFooterBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView arrowView, ImageView barcodeImage, SKTextView colonDaysHours,
      SKTextView colonHoursMins, SKTextView colonMinsSecs, SKTextView countDownBonusHeaderText,
      SKTextView countDownBonusSubheaderLabel, View countdownHolder, SKTextView daysCount,
      SKTextView hoursCount, SKTextView labelDays, SKTextView labelHours, SKTextView labelMins,
      SKTextView labelSecs, Barrier leftBarrier, SKTextView minsCount, SKTextView scanBonusMultiplier,
      SKTextView secsCount, ImageView walkinIndicator) {
    super(_bindingComponent, _root, _localFieldCount);
    this.arrowView = arrowView;
    this.barcodeImage = barcodeImage;
    this.colonDaysHours = colonDaysHours;
    this.colonHoursMins = colonHoursMins;
    this.colonMinsSecs = colonMinsSecs;
    this.countDownBonusHeaderText = countDownBonusHeaderText;
    this.countDownBonusSubheaderLabel = countDownBonusSubheaderLabel;
    this.countdownHolder = countdownHolder;
    this.daysCount = daysCount;
    this.hoursCount = hoursCount;
    this.labelDays = labelDays;
    this.labelHours = labelHours;
    this.labelMins = labelMins;
    this.labelSecs = labelSecs;
    this.leftBarrier = leftBarrier;
    this.minsCount = minsCount;
    this.scanBonusMultiplier = scanBonusMultiplier;
    this.secsCount = secsCount;
    this.walkinIndicator = walkinIndicator;
  }

  public abstract void setViewModel(
      @androidx.annotation.Nullable CountdownBonusViewModel viewModel);

  @androidx.annotation.Nullable
  public CountdownBonusViewModel getViewModel() {
    return viewModel;
  }

  public abstract void setCountdownVisible(@androidx.annotation.Nullable Boolean countdownVisible);

  @androidx.annotation.Nullable
  public Boolean getCountdownVisible() {
    return countdownVisible;
  }

  /**
   * Uses DataBindingUtil's default component and delegates to the four-argument overload.
   */
  @NonNull
  public static CountdownBonusFooterBinding inflate(@NonNull LayoutInflater inflater,
      @androidx.annotation.Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates countdown_bonus_footer into root, attaching only when attachToRoot is true, and casts
   * the result. If that layout's binding were of another class, the cast would throw
   * ClassCastException.
   */
  @Deprecated
  @NonNull
  public static CountdownBonusFooterBinding inflate(@NonNull LayoutInflater inflater,
      @androidx.annotation.Nullable ViewGroup root, boolean attachToRoot,
      @androidx.annotation.Nullable Object component) {
    return (CountdownBonusFooterBinding) ViewDataBinding.inflateInternal(inflater, R.layout.countdown_bonus_footer, root, attachToRoot, component);
  }

  @NonNull
  public static CountdownBonusFooterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Passes a null parent and attachToRoot false, so the caller must add the returned root view to
   * a hierarchy itself.
   */
  @Deprecated
  @NonNull
  public static CountdownBonusFooterBinding inflate(@NonNull LayoutInflater inflater,
      @androidx.annotation.Nullable Object component) {
    return (CountdownBonusFooterBinding) ViewDataBinding.inflateInternal(inflater, R.layout.countdown_bonus_footer, null, false, component);
  }

  public static CountdownBonusFooterBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Binds a view already inflated from countdown_bonus_footer instead of inflating a new one.
   */
  @Deprecated
  public static CountdownBonusFooterBinding bind(@NonNull View view,
      @androidx.annotation.Nullable Object component) {
    return (CountdownBonusFooterBinding) ViewDataBinding.bind(component, view, R.layout.countdown_bonus_footer);
  }
}

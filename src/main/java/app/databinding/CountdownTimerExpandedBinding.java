/*
 * Abstract binding for an expanded countdown layout. It holds final references to the digit, colon
 * and label text views and a holder view, plus a bindable view model field that subclasses apply
 * in setViewmodel. The static inflate and bind methods create or attach the layout through
 * ViewDataBinding and cast the result. The overloads without a component argument pass
 * DataBindingUtil's default component to the deprecated ones.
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
import com.melmetro.app.store.CountdownBonusViewModel;
import com.melmetro.app.widget.SKTextView;

public abstract class CountdownTimerExpandedBinding extends ViewDataBinding {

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

  @NonNull
  public final SKTextView countdownDescription;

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

  @NonNull
  public final SKTextView minsCount;

  @NonNull
  public final SKTextView secsCount;

  /**
   * Public and bindable; getViewmodel returns it as it is, which is null until a view model is
   * assigned.
   */
  @Bindable
  public CountdownBonusViewModel viewmodel;

  /**
   * Every view reference is assigned once here and cannot change afterwards; only the local field
   * count goes to the base constructor.
   */
  public CountdownTimerExpandedBinding(Object _bindingComponent, View _root, int _localFieldCount,
      SKTextView colonDaysHours, SKTextView colonHoursMins, SKTextView colonMinsSecs,
      SKTextView countDownBonusHeaderText, SKTextView countDownBonusSubheaderLabel,
      SKTextView countdownDescription, View countdownHolder, SKTextView daysCount,
      SKTextView hoursCount, SKTextView labelDays, SKTextView labelHours, SKTextView labelMins,
      SKTextView labelSecs, SKTextView minsCount, SKTextView secsCount) {
    super(_bindingComponent, _root, _localFieldCount);
    this.colonDaysHours = colonDaysHours;
    this.colonHoursMins = colonHoursMins;
    this.colonMinsSecs = colonMinsSecs;
    this.countDownBonusHeaderText = countDownBonusHeaderText;
    this.countDownBonusSubheaderLabel = countDownBonusSubheaderLabel;
    this.countdownDescription = countdownDescription;
    this.countdownHolder = countdownHolder;
    this.daysCount = daysCount;
    this.hoursCount = hoursCount;
    this.labelDays = labelDays;
    this.labelHours = labelHours;
    this.labelMins = labelMins;
    this.labelSecs = labelSecs;
    this.minsCount = minsCount;
    this.secsCount = secsCount;
  }

  /**
   * Subclasses decide how a new value is stored and applied; the parameter may be null.
   */
  public abstract void setViewmodel(@Nullable CountdownBonusViewModel viewmodel);

  @Nullable
  public CountdownBonusViewModel getViewmodel() {
    return viewmodel;
  }

  @Deprecated
  @NonNull
  public static CountdownTimerExpandedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The cast relies on inflateInternal building the countdown_timer_expanded layout named in
    // this call.
    return (CountdownTimerExpandedBinding)ViewDataBinding.inflateInternal(inflater, R.layout.countdown_timer_expanded, root, attachToRoot, component);
  }

  @NonNull
  public static CountdownTimerExpandedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static CountdownTimerExpandedBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching, using the default component.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static CountdownTimerExpandedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null root and false for attach, so the returned view has no parent yet.
    return (CountdownTimerExpandedBinding)ViewDataBinding.inflateInternal(inflater, R.layout.countdown_timer_expanded, null, false, component);
  }

  public static CountdownTimerExpandedBinding bind(@NonNull View view) {
    // The view must belong to the countdown_timer_expanded layout, or the cast in the overload
    // below fails.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static CountdownTimerExpandedBinding bind(@NonNull View view, @Nullable Object component) {
    // ViewDataBinding.bind returns the binding for this layout, and the cast assumes it is this
    // class or a subclass.
    return (CountdownTimerExpandedBinding)ViewDataBinding.bind(component, view, R.layout.countdown_timer_expanded);
  }
}

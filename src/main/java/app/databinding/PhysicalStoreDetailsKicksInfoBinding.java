/*
 * Declares the abstract binding for physical_store_details_kicks_info_layout, holding its views
 * and three ItemViewState variables that a concrete subclass binds to them. The views form three
 * named sets (unsuffixed, First, Second), each with a UserEventConstraintLayout container, a
 * title, a description, a header icon and a description icon. Inflate and bind overloads resolve
 * the layout through ViewDataBinding, filling in the default component when none is given.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;


import com.melmetro.app.R;
import com.melmetro.app.viewmodel.ItemViewState;
import com.melmetro.app.widget.SKTextView;
import com.melmetro.app.widget.UserEventConstraintLayout;

public abstract class PhysicalStoreDetailsKicksInfoBinding extends ViewDataBinding {
  @NonNull
  public final UserEventConstraintLayout buttonFirstHalf;

  @NonNull
  public final UserEventConstraintLayout buttonFull;

  @NonNull
  public final UserEventConstraintLayout buttonSecondHalf;

  @NonNull
  public final SKTextView description;

  @NonNull
  public final SKTextView descriptionFirst;

  @NonNull
  public final ImageView descriptionIcon;

  @NonNull
  public final ImageView descriptionIconFirst;

  @NonNull
  public final ImageView descriptionIconSecond;

  @NonNull
  public final SKTextView descriptionSecond;

  @NonNull
  public final ImageView headerIcon;

  @NonNull
  public final ImageView headerIconFirst;

  @NonNull
  public final ImageView headerIconSecond;

  @NonNull
  public final SKTextView title;

  @NonNull
  public final SKTextView titleFirst;

  @NonNull
  public final SKTextView titleSecond;

  /**
   * The three view-model fields are protected: subclasses write them, callers read them through
   * the getters.
   */
  @Bindable
  protected ItemViewState mFirstHalfViewModel;

  @Bindable
  protected ItemViewState mFullViewModel;

  @Bindable
  protected ItemViewState mSecondHalfViewModel;

  /**
   * _localFieldCount sizes the parent's table of observed fields; the views are stored exactly as
   * passed.
   */
  public PhysicalStoreDetailsKicksInfoBinding(Object _bindingComponent, View _root,
      int _localFieldCount, UserEventConstraintLayout buttonFirstHalf,
      UserEventConstraintLayout buttonFull, UserEventConstraintLayout buttonSecondHalf,
      SKTextView description, SKTextView descriptionFirst, ImageView descriptionIcon,
      ImageView descriptionIconFirst, ImageView descriptionIconSecond, SKTextView descriptionSecond,
      ImageView headerIcon, ImageView headerIconFirst, ImageView headerIconSecond, SKTextView title,
      SKTextView titleFirst, SKTextView titleSecond) {
    super(_bindingComponent, _root, _localFieldCount);
    this.buttonFirstHalf = buttonFirstHalf;
    this.buttonFull = buttonFull;
    this.buttonSecondHalf = buttonSecondHalf;
    this.description = description;
    this.descriptionFirst = descriptionFirst;
    this.descriptionIcon = descriptionIcon;
    this.descriptionIconFirst = descriptionIconFirst;
    this.descriptionIconSecond = descriptionIconSecond;
    this.descriptionSecond = descriptionSecond;
    this.headerIcon = headerIcon;
    this.headerIconFirst = headerIconFirst;
    this.headerIconSecond = headerIconSecond;
    this.title = title;
    this.titleFirst = titleFirst;
    this.titleSecond = titleSecond;
  }

  /**
   * Each of the three setters is abstract, and each getter returns its matching protected field.
   */
  public abstract void setFirstHalfViewModel(@androidx.annotation.Nullable ItemViewState vm);

  @androidx.annotation.Nullable
  public ItemViewState getFirstHalfViewModel() {
    return mFirstHalfViewModel;
  }

  public abstract void setSecondHalfViewModel(@androidx.annotation.Nullable ItemViewState vm);

  @androidx.annotation.Nullable
  public ItemViewState getSecondHalfViewModel() {
    return mSecondHalfViewModel;
  }

  public abstract void setFullViewModel(@androidx.annotation.Nullable ItemViewState vm);

  @androidx.annotation.Nullable
  public ItemViewState getFullViewModel() {
    return mFullViewModel;
  }

  @NonNull
  public static PhysicalStoreDetailsKicksInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, using the default binding component.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static PhysicalStoreDetailsKicksInfoBinding inflate(@NonNull LayoutInflater inflater,
      @androidx.annotation.Nullable ViewGroup root, boolean attachToRoot) {
    // attachToRoot true adds the inflated view to root, which then must not be null; with false,
    // root only supplies layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PhysicalStoreDetailsKicksInfoBinding inflate(@NonNull LayoutInflater inflater,
      @androidx.annotation.Nullable ViewGroup root, boolean attachToRoot, @androidx.annotation.Nullable Object component) {
    // The component argument is passed through untyped; the overloads above give the default
    // component.
    return ViewDataBinding.<PhysicalStoreDetailsKicksInfoBinding>inflateInternal(inflater, R.layout.physical_store_details_kicks_info_layout, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static PhysicalStoreDetailsKicksInfoBinding inflate(@NonNull LayoutInflater inflater,
      @androidx.annotation.Nullable Object component) {
    // Null root and false return a view with no parent; the caller must add it to a hierarchy.
    return ViewDataBinding.<PhysicalStoreDetailsKicksInfoBinding>inflateInternal(inflater, R.layout.physical_store_details_kicks_info_layout, null, false, component);
  }

  public static PhysicalStoreDetailsKicksInfoBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static PhysicalStoreDetailsKicksInfoBinding bind(@NonNull View view,
      @androidx.annotation.Nullable Object component) {
    // view must come from physical_store_details_kicks_info_layout, or the cast to this binding
    // type fails.
    return (PhysicalStoreDetailsKicksInfoBinding)bind(component, view, R.layout.physical_store_details_kicks_info_layout);
  }
}

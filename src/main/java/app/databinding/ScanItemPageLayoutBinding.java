/*
 * Abstract binding for scan_item_page_layout: a page with a category name, an item count, six
 * nested item bindings, a see-more binding and two barriers, bound to a CategoryItemInfo model.
 * All view fields are final and set once by the constructor. setViewModel is left to the concrete
 * subclass, and getViewModel returns mViewModel. Static inflate and bind overloads pass the layout
 * id to ViewDataBinding and supply the default component when none is given.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Barrier;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;


import com.melmetro.app.R;
import com.melmetro.app.model.CategoryItemInfo;
import com.melmetro.app.widget.SKTextView;

public abstract class ScanItemPageLayoutBinding extends ViewDataBinding {
  @NonNull
  public final Barrier barrierRow1Row2;

  @NonNull
  public final Barrier barrierRow2Row3;

  @NonNull
  public final SKTextView categoryName;

  @NonNull
  public final SKTextView itemCount;

  /**
   * Each item slot is a nested ScanItemLayoutBinding rather than a plain view, so its own views
   * and variables are reached through this field.
   */
  @NonNull
  public final ScanItemLayoutBinding scanItem1;

  @NonNull
  public final ScanItemLayoutBinding scanItem2;

  @NonNull
  public final ScanItemLayoutBinding scanItem3;

  @NonNull
  public final ScanItemLayoutBinding scanItem4;

  @NonNull
  public final ScanItemLayoutBinding scanItem5;

  @NonNull
  public final ScanItemLayoutBinding scanItem6;

  /**
   * A separate binding type from the six item slots, so it is set up through its own binding
   * rather than the item layout's.
   */
  @NonNull
  public final ScanItemSeeMoreLayoutBinding scanItemSeeMore;

  /**
   * Bindable model read by getViewModel; this class never writes it, so it stays null until set by
   * the subclass.
   */
  @Bindable
  public CategoryItemInfo mViewModel;

  /**
   * Argument order must match the field order. The six item bindings share a type, so swapping two
   * would still compile but mix up the slots.
   */
  public ScanItemPageLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Barrier barrierRow1Row2, Barrier barrierRow2Row3, SKTextView categoryName,
      SKTextView itemCount, ScanItemLayoutBinding scanItem1, ScanItemLayoutBinding scanItem2,
      ScanItemLayoutBinding scanItem3, ScanItemLayoutBinding scanItem4,
      ScanItemLayoutBinding scanItem5, ScanItemLayoutBinding scanItem6,
      ScanItemSeeMoreLayoutBinding scanItemSeeMore) {
    super(_bindingComponent, _root, _localFieldCount);
    this.barrierRow1Row2 = barrierRow1Row2;
    this.barrierRow2Row3 = barrierRow2Row3;
    this.categoryName = categoryName;
    this.itemCount = itemCount;
    this.scanItem1 = scanItem1;
    this.scanItem2 = scanItem2;
    this.scanItem3 = scanItem3;
    this.scanItem4 = scanItem4;
    this.scanItem5 = scanItem5;
    this.scanItem6 = scanItem6;
    this.scanItemSeeMore = scanItemSeeMore;
  }

  /**
   * Implemented by the concrete binding; null is allowed.
   */
  public abstract void setViewModel(@androidx.annotation.Nullable CategoryItemInfo viewModel);

  @androidx.annotation.Nullable
  public CategoryItemInfo getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static ScanItemPageLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses the default component with no parent and no attachment.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ScanItemPageLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @androidx.annotation.Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ScanItemPageLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @androidx.annotation.Nullable ViewGroup root, boolean attachToRoot, @androidx.annotation.Nullable Object component) {
    // Every inflate path ends here with the layout's resource id.
    return ViewDataBinding.<ScanItemPageLayoutBinding>inflateInternal(inflater, R.layout.scan_item_page_layout, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ScanItemPageLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @androidx.annotation.Nullable Object component) {
    return ViewDataBinding.<ScanItemPageLayoutBinding>inflateInternal(inflater, R.layout.scan_item_page_layout, null, false, component);
  }

  public static ScanItemPageLayoutBinding bind(@NonNull View view) {
    // Binds an already inflated view; the cast assumes it was built from scan_item_page_layout.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ScanItemPageLayoutBinding bind(@NonNull View view, @androidx.annotation.Nullable Object component) {
    return (ScanItemPageLayoutBinding)bind(component, view, R.layout.scan_item_page_layout);
  }
}

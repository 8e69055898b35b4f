/*
 * Holds the two text views of the scan see-more layout and two bindable variables, a scan count
 * and a scan label, with static methods to inflate or bind that layout. Subclasses implement the
 * two setters, which store the values that the getters return. The overloads without a component
 * use DataBindingUtil's default component and defer to the deprecated ones. Those pass the layout
 * resource to inflateInternal or bind.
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
import com.melmetro.app.widget.SKTextView;

public abstract class ScanItemSeeMoreLayoutBinding extends ViewDataBinding {
  @NonNull
  public final SKTextView moreLabel;

  @NonNull
  public final SKTextView numScansLabel;

  /**
   * A boxed Integer, so it can be null when no count has been set.
   */
  @Bindable
  public Integer scanCount;

  @Bindable
  public String scanLabel;

  /**
   * The parameters more and numScans are stored in moreLabel and numScansLabel, so callers must
   * pass the views in that order.
   */
  public ScanItemSeeMoreLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      SKTextView more, SKTextView numScans) {
    super(_bindingComponent, _root, _localFieldCount);
    this.moreLabel = more;
    this.numScansLabel = numScans;
  }

  /**
   * Abstract: the subclass decides how the value is stored and shown.
   */
  public abstract void setScanCount(@Nullable Integer scanCount);

  @Nullable
  public Integer getScanCount() {
    return scanCount;
  }

  public abstract void setScanLabel(@Nullable String scanLabel);

  @Nullable
  public String getScanLabel() {
    return scanLabel;
  }

  @NonNull
  public static ScanItemSeeMoreLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ScanItemSeeMoreLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ScanItemSeeMoreLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ScanItemSeeMoreLayoutBinding>inflateInternal(inflater, R.layout.scan_item_see_more_layout, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ScanItemSeeMoreLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ScanItemSeeMoreLayoutBinding>inflateInternal(inflater, R.layout.scan_item_see_more_layout, null, false, component);
  }

  public static ScanItemSeeMoreLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ScanItemSeeMoreLayoutBinding bind(@NonNull View view, @Nullable Object component) {
    return (ScanItemSeeMoreLayoutBinding)bind(component, view, R.layout.scan_item_see_more_layout);
  }
}

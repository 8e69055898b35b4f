/*
 * Holds the views of the scan_item_layout layout and five bindable variables: kick count,
 * multiplier, a locked flag, the ScanItem and a title. The static inflate and bind factories build
 * or attach that layout through ViewDataBinding and cast the result. Each setter is abstract, so a
 * subclass decides how a value reaches the views, while the getters just return the public fields.
 * The receipt lock is held as a ViewStubProxy, so its view exists only once the stub has been
 * inflated.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewStubProxy;

import com.melmetro.app.R;
import com.melmetro.app.logging.UserEventImageView;
import com.melmetro.app.model.ScanItem;
import com.melmetro.app.widget.SKTextView;
import com.melmetro.app.widget.UserEventConstraintLayout;

public abstract class ScanItemLayoutBinding extends ViewDataBinding {

  /**
   * Boxed Integer, like multiplier, so null is possible alongside any count, and readers of the
   * getter must handle it.
   */
  @Bindable
  public Integer kicks;

  @Bindable
  public Integer multiplier;

  /**
   * Primitive boolean, unlike the boxed fields: it defaults to false, cannot be null, and its
   * getter is isLocked rather than getLocked.
   */
  @Bindable
  public boolean locked;

  @Bindable
  public ScanItem scanItem;

  @Bindable
  public String title;

  @NonNull
  public final ImageView barcodeImage;

  /**
   * A ConstraintLayout Group applies a visibility change to every view it references, so the
   * barcode scan views are shown or hidden together, as are the receipt scan views.
   */
  @NonNull
  public final Group barcodeScanGroup;

  @NonNull
  public final View chainPaddingEnd;

  @NonNull
  public final View chainPaddingMiddle;

  @NonNull
  public final View chainPaddingStart;

  @NonNull
  public final UserEventConstraintLayout container;

  @NonNull
  public final SKTextView numBarcodeKicks;

  @NonNull
  public final UserEventImageView productImage;

  @NonNull
  public final SKTextView productTitle;

  @NonNull
  public final ImageView receiptImage;

  /**
   * A ViewStubProxy, not a view: check isInflated before using getRoot, since the stub's content
   * is created only when it is inflated.
   */
  @NonNull
  public final ViewStubProxy receiptLock;

  @NonNull
  public final SKTextView receiptNumKicks;

  @NonNull
  public final Group receiptScanGroup;

  @NonNull
  public final SKTextView scanBonusMultiplier;

  /**
   * Stores the fourteen references in parameter order after ViewDataBinding's constructor. Fields
   * are matched by position, so callers must keep that order.
   */
  public ScanItemLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView barcodeImage, Group barcodeScanGroup, View chainPaddingEnd, View chainPaddingMiddle,
      View chainPaddingStart, UserEventConstraintLayout container, SKTextView numBarcodeKicks,
      UserEventImageView productImage, SKTextView productTitle, ImageView receiptImage,
      ViewStubProxy receiptLock, SKTextView receiptNumKicks, Group receiptScanGroup,
      SKTextView scanBonusMultiplier) {
    super(_bindingComponent, _root, _localFieldCount);
    this.barcodeImage = barcodeImage;
    this.barcodeScanGroup = barcodeScanGroup;
    this.chainPaddingEnd = chainPaddingEnd;
    this.chainPaddingMiddle = chainPaddingMiddle;
    this.chainPaddingStart = chainPaddingStart;
    this.container = container;
    this.numBarcodeKicks = numBarcodeKicks;
    this.productImage = productImage;
    this.productTitle = productTitle;
    this.receiptImage = receiptImage;
    this.receiptLock = receiptLock;
    this.receiptNumKicks = receiptNumKicks;
    this.receiptScanGroup = receiptScanGroup;
    this.scanBonusMultiplier = scanBonusMultiplier;
  }

  public abstract void setKicks(@androidx.annotation.Nullable Integer kicks);

  @androidx.annotation.Nullable
  public Integer getKicks() {
    return kicks;
  }

  public abstract void setMultiplier(@androidx.annotation.Nullable Integer multiplier);

  @androidx.annotation.Nullable
  public Integer getMultiplier() {
    return multiplier;
  }

  /**
   * Takes a primitive, so unlike setKicks or setTitle it cannot receive null.
   */
  public abstract void setLocked(boolean locked);

  public boolean isLocked() {
    return locked;
  }

  public abstract void setScanItem(@androidx.annotation.Nullable ScanItem scanItem);

  @androidx.annotation.Nullable
  public ScanItem getScanItem() {
    return scanItem;
  }

  public abstract void setTitle(@androidx.annotation.Nullable String title);

  @androidx.annotation.Nullable
  public String getTitle() {
    return title;
  }

  @NonNull
  public static ScanItemLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @androidx.annotation.Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates scan_item_layout into root, attaching when attachToRoot is true, and casts to this
   * type. If the layout had a different binding class, the cast would throw ClassCastException.
   */
  @Deprecated
  @NonNull
  public static ScanItemLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @androidx.annotation.Nullable ViewGroup root, boolean attachToRoot,
      @androidx.annotation.Nullable Object component) {
    return (ScanItemLayoutBinding) ViewDataBinding.inflateInternal(inflater, R.layout.scan_item_layout, root, attachToRoot, component);
  }

  @NonNull
  public static ScanItemLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * With a null parent and no attachment, the caller must add the returned root view to a
   * hierarchy.
   */
  @Deprecated
  @NonNull
  public static ScanItemLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @androidx.annotation.Nullable Object component) {
    return (ScanItemLayoutBinding) ViewDataBinding.inflateInternal(inflater, R.layout.scan_item_layout, null, false, component);
  }

  public static ScanItemLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Binds a view already inflated from scan_item_layout instead of inflating anew.
   */
  @Deprecated
  public static ScanItemLayoutBinding bind(@NonNull View view,
      @androidx.annotation.Nullable Object component) {
    return (ScanItemLayoutBinding) ViewDataBinding.bind(component, view, R.layout.scan_item_layout);
  }
}

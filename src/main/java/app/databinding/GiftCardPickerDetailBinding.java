/*
 * Binds a gift card picker item: the constructor maps the card and its image, then invalidateAll
 * schedules a first pass. The detail and request-options setters store their value, set a dirty
 * bit under the instance lock and request a rebind. executeBindings snapshots those bits and, when
 * a relevant one is set, loads the detail's image URL into the image view with the stored options,
 * while the launch handler is only stored.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.melmetro.app.fetchers.api.skapi.FirstUseGiftCardPickerDetail;
import com.melmetro.app.launch.GiftCardPickerViewModel;

import androidx.annotation.Nullable;
import images.ImageLoader;

public class GiftCardPickerDetailBinding extends MoburstGiftCardItemBinding {

  @Nullable
  public static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  public static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = null;
  }

  /**
   * Dirty bits are 0x1 for the detail, 0x2 for the request options and 0x8 for a full
   * invalidation; the -1 start value is replaced with 0x8 by invalidateAll during construction.
   */
  public long mDirtyFlags = -1L;

  public GiftCardPickerDetailBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
  }

  public GiftCardPickerDetailBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (androidx.cardview.widget.CardView) bindings[0]
        , (android.widget.ImageView) bindings[1]
        );

    this.giftCardView.setTag(null);
    this.giftCardImageView.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // Dispatches by variable id to the matching setter; any other id returns false, and a value of
    // the wrong type throws ClassCastException at the cast.
    if (26 == variableId) {
      setGiftCardDetail((FirstUseGiftCardPickerDetail) variable);
    }
    else if (43 == variableId) {
      setRequestManager((com.bumptech.glide.request.RequestOptions) variable);
    }
    else if (60 == variableId) {
      setLaunchHandler((GiftCardPickerViewModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      mDirtyFlags = 8L;
    }
    requestRebind();
  }

  @Override
  public void setGiftCardDetail(@Nullable FirstUseGiftCardPickerDetail GiftCardDetail) {
    this.mGiftCardDetail = GiftCardDetail;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(26);
    super.requestRebind();
  }

  @Override
  public void setRequestManager(@Nullable com.bumptech.glide.request.RequestOptions RequestManager) {
    this.mRequestManager = RequestManager;
    synchronized(this) {
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(43);
    super.requestRebind();
  }

  @Override
  public void setLaunchHandler(@Nullable GiftCardPickerViewModel LaunchHandler) {
    // Sets no dirty bit and requests no rebind, so on its own this causes no view update.
    this.mLaunchHandler = LaunchHandler;
  }

  @Override
  public void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // Reading and clearing together under the lock means a setter running during the pass marks
      // a fresh bit for the next pass instead of being lost.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    java.lang.String detailsImageUrl = null;
    com.bumptech.glide.request.RequestOptions requestOptions = this.mRequestManager;
    com.melmetro.app.fetchers.api.skapi.FirstUseGiftCardPickerDetail details = this.mGiftCardDetail;

    // 0xb combines 0x1, 0x2 and 0x8; after only setRequestManager the snapshot is 0x2, and 0x2 &
    // 0xb = 2, so the image reloads. A null detail leaves the URL null, and that null is still
    // passed to loadImage.
    if ((dirtyFlags & 0xbL) != 0) {
        if (details != null) {
          detailsImageUrl = details.imageUrl;
        }
    }
    if ((dirtyFlags & 0xbL) != 0) {
      ImageLoader.loadImage(this.giftCardImageView, detailsImageUrl, requestOptions);
    }
  }
}

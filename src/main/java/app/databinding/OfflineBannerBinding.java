/*
 * Drives a reload banner from three plain variables that are not observed: showDescription,
 * showReloadButton and reloadClickListener. Each setter stores its value, sets its own dirty bit
 * and requests a rebind, and executeBindings applies only what those bits cover. The root layout's
 * visibility depends on both flags. showReloadButton alone picks the description text between a
 * general error message and an offline message. The listener goes to the reload button as given.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.melmetro.app.R;
import com.melmetro.app.util.BindingAdaptersKt;
import com.melmetro.app.widget.SKButton;
import com.melmetro.app.widget.SKTextView;

public class OfflineBannerBinding extends ReloadLayoutBinding {

  public OfflineBannerBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
      // 3 slots: the root, the description text and the reload button; VIEWS_WITH_IDS is null, so
      // no slot comes from an id lookup.
      this(bindingComponent, root, mapBindings(bindingComponent, root, 3, INCLUDES, VIEWS_WITH_IDS));
  }
  public OfflineBannerBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (SKButton) bindings[2]
        , (SKTextView) bindings[1]
        );
    // The root ConstraintLayout is kept here because executeBindings binds its visibility, and the
    // base class takes only the button and the text.
    this.mboundView0 = (ConstraintLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.reloadButton.setTag(null);
    this.reloadDescriptionText.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // 0x8 is inside the 0xd, 0xa and 0xc masks, so this one bit refreshes the visibility, the
        // listener and the text.
        mDirtyFlags = 8L;
    }
    requestRebind();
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
    // Ids 36, 49 and 35 match what each setter passes to notifyPropertyChanged; a non-null value
    // of the wrong type fails the cast with ClassCastException.
    if (36 == variableId) {
      setShowDescription((Boolean) variable);
    }
    else if (49 == variableId) {
      setReloadClickListener((View.OnClickListener) variable);
    }
    else if (35 == variableId) {
      setShowReloadButton((Boolean) variable);
    }
    else {
      variableSet = false;
    }
      return variableSet;
  }

  @Override
  public void setShowDescription(@Nullable Boolean ShowDescription) {
    this.mShowDescription = ShowDescription;
    synchronized(this) {
      // Bit 0x1 is only in the 0xd mask, so changing showDescription re-evaluates the root's
      // visibility but leaves the text alone.
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(36);
    super.requestRebind();
  }
  @Override
  public void setReloadClickListener(@Nullable View.OnClickListener ReloadClickListener) {
    this.mReloadClickListener = ReloadClickListener;
    synchronized(this) {
      // Bit 0x2 is only in the 0xa mask, so a new listener touches nothing but the reload button.
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(49);
    super.requestRebind();
  }
  @Override
  public void setShowReloadButton(@Nullable Boolean ShowReloadButton) {
    this.mShowReloadButton = ShowReloadButton;
    synchronized(this) {
      // Bit 0x4 is in both 0xd and 0xc, since showReloadButton feeds the visibility and also
      // selects the text.
      mDirtyFlags |= 0x4L;
    }
    notifyPropertyChanged(35);
    super.requestRebind();
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  public void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // Reading and zeroing under the lock lets a setter called during this pass mark bits for the
      // next pass.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    Boolean showDescription = mShowDescription;
    View.OnClickListener reloadClickListener = mReloadClickListener;
    Boolean showReloadButton = mShowReloadButton;
    String reloadDescriptionTextAndroidStringOfflineEducationV3TileTextLine1ReloadDescriptionTextAndroidStringPhysicalStoreDetailsScreenG = null;
    boolean showReloadButtonNull = false;
    boolean showReloadButtonValue = false;
    boolean showDescriptionJavaLangObjectNull = false;
    boolean showDescriptionValue = false;
    boolean showDescriptionInternal = false;

    if ((dirtyFlags & 0xdL) != 0) {

                // read showReloadButton == null
                showReloadButtonNull = (showReloadButton) == (null);
        if((dirtyFlags & 0xdL) != 0) {
            if(showReloadButtonNull) {
                    dirtyFlags |= 0x80L;
            }
            else {
                    dirtyFlags |= 0x40L;
            }
        }
        // Example: showReloadButton true selects physical_store_details_screen_general_error_text,
        // while false or null (safeUnbox gives false) selects
        // offline_education_v3_tile_text_line_1.
        if ((dirtyFlags & 0xcL) != 0) {
            boolean androidxDatabindingViewDataBindingSafeUnboxShowReloadButton = ViewDataBinding.safeUnbox(showReloadButton);
            if((dirtyFlags & 0xcL) != 0) {
                if(androidxDatabindingViewDataBindingSafeUnboxShowReloadButton) {
                        dirtyFlags |= 0x800L;
                }
                else {
                        dirtyFlags |= 0x400L;
                }
            }

                  // read androidx.databinding.ViewDataBinding.safeUnbox(showReloadButton) ? R.string.physical_store_details_screen_general_error_text : R.string.offline_education_v3_tile_text_line_1
                  reloadDescriptionTextAndroidStringOfflineEducationV3TileTextLine1ReloadDescriptionTextAndroidStringPhysicalStoreDetailsScreenG = reloadDescriptionText.getResources().getString(androidxDatabindingViewDataBindingSafeUnboxShowReloadButton ? R.string.physical_store_details_screen_general_error_text : R.string.offline_education_v3_tile_text_line_1);
        }
    }
    // A null showReloadButton counts as false. The result decides below whether showDescription is
    // consulted (0x10) or ignored (0x20).
    if ((dirtyFlags & 0xdL) != 0) {
          // read showReloadButton == null ? false : showReloadButton
          if(showReloadButtonNull) {
              showReloadButtonValue = false;
          }
          else {
              showReloadButtonValue = showReloadButton;
          }
        if((dirtyFlags & 0xdL) != 0) {
            if(showReloadButtonValue) {
                    dirtyFlags |= 0x20L;
            }
            else {
                    dirtyFlags |= 0x10L;
            }
        }
    }
    // showDescription is examined only when showReloadButton resolved to false; a null
    // showDescription then also counts as false.
    if ((dirtyFlags & 0x10L) != 0) {

                // read showDescription == null
                showDescriptionJavaLangObjectNull = (showDescription) == (null);
        if((dirtyFlags & 0x10L) != 0) {
            if(showDescriptionJavaLangObjectNull) {
                    dirtyFlags |= 0x200L;
            }
            else {
                    dirtyFlags |= 0x100L;
            }
        }
    }
    // read showDescription == null ? false : showDescription
    showDescriptionValue = ((dirtyFlags & 0x10L) != 0 && !showDescriptionJavaLangObjectNull) ? showDescription.booleanValue() : false;
    if ((dirtyFlags & 0xdL) != 0) {
        // applyVisibility gets true when either flag is true. For example, showReloadButton true
        // gives true whatever showDescription is; null showReloadButton with showDescription true
        // also gives true; both null gives false.
        showDescriptionInternal = showReloadButtonValue ? true : showDescriptionValue;
    }
    if ((dirtyFlags & 0xdL) != 0) {
        BindingAdaptersKt.applyVisibility(this.mboundView0, showDescriptionInternal);
    }
    if ((dirtyFlags & 0xaL) != 0) {
        // Runs on 0x2 or 0x8, so the current listener, possibly null, is applied again on every
        // full rebind.
        this.reloadButton.setOnClickListener(reloadClickListener);
    }
    if ((dirtyFlags & 0xcL) != 0) {
        this.reloadDescriptionText.setText(reloadDescriptionTextAndroidStringOfflineEducationV3TileTextLine1ReloadDescriptionTextAndroidStringPhysicalStoreDetailsScreenG);
    }
  }
  @Nullable
  public static final ViewDataBinding.IncludedLayouts INCLUDES = null;
  @Nullable
  public static final SparseIntArray VIEWS_WITH_IDS;
  static {
    // Null because none of this layout's three slots is located by id.
    VIEWS_WITH_IDS = null;
  }
  public long mDirtyFlags = -1L;
  @NonNull
  public final ConstraintLayout mboundView0;

}

/*
 * Shows a receipt-lock image and text taken from a ScanItem and a boolean flag. The setters mark
 * bit 0x1 (scan item) or 0x2 (flag) and request a rebind, invalidateAll sets 0x4, and
 * executeBindings clears the bits and updates only the views whose masks they hit. Neither input
 * is observed for later changes, so new ScanItem text appears only after setScanItemInfo is called
 * again.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.Nullable;
import com.melmetro.app.R;
import com.melmetro.app.util.BindingAdaptersKt;

public class ReceiptLockBinding extends ReceiptLockBindingBase {

    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts includes = null;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // The image is found by id at slot 2, while the text view is tagged at slot 1 and the root
        // container sits at slot 0.
        sViewsWithIds.put(R.id.receipt_lock_image, 2);
    }

    public ReceiptLockBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @androidx.annotation.NonNull View root) {
        // The slot count 3 matches those three views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, includes, sViewsWithIds));
    }
    public ReceiptLockBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[2]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (com.melmetro.app.widget.SKTextView) bindings[1]
            );
        this.receiptLockImage.setTag(null);
        this.receiptLockText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
    public long mDirtyFlags = 0xffffffffffffffffL;
    @Override
    public void invalidateAll() {
        synchronized(this) {
            // 0x4 is in every mask checked in executeBindings, so this bit alone rewrites the
            // text, the visibility and the corners.
            mDirtyFlags = 0x4L;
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
        if (50 == variableId) {
            setScanItemInfo((com.melmetro.app.model.ScanItem) variable);
        }
        else if (57 == variableId) {
            // The cast unboxes to a primitive, so a null variable for this id throws
            // NullPointerException instead of returning false.
            setShowReceiptLock((boolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observed fields exist, so there is never a field change to handle.
        return false;
    }

    @Override
    public void setScanItemInfo(@Nullable com.melmetro.app.model.ScanItem scanItemInfo) {
        this.scanItemInfo = scanItemInfo;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(50);
        super.requestRebind();
    }
    @Override
    public void setShowReceiptLock(boolean showReceiptLock) {
        this.showReceiptLock = showReceiptLock;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(57);
        super.requestRebind();
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // field names
        com.melmetro.app.model.ScanItem scanItemInfo = this.scanItemInfo;
        boolean showReceiptLock = this.showReceiptLock;
        // Set by a new scan item (0x1) or invalidate-all (0x4); a null scanItemInfo yields null
        // text, which clears the label.
        long scanItemInfoFlags = dirtyFlags & 0x5L;
        // read scanItemInfo.receiptLockText
        String scanItemInfoReceiptLockText = scanItemInfoFlags != 0 && scanItemInfo != null
            ? scanItemInfo.getReceiptLockText() : null;

        // Set by the flag (0x2) or invalidate-all; the image's visibility follows showReceiptLock
        // through applyVisibility in BindingAdaptersKt.
        if ((dirtyFlags & 0x6L) != 0) {
            BindingAdaptersKt.applyVisibility(this.receiptLockImage, showReceiptLock);
        }
        // Only the invalidate-all bit leads here, so the fixed corner arguments are applied after
        // construction and not on each setter call.
        if ((dirtyFlags & 0x4L) != 0) {
            BindingAdaptersKt.applyRoundedCorners(this.receiptLockImage, 12, false, false, false, false);
        }
        if (scanItemInfoFlags != 0) {
            this.receiptLockText.setText(scanItemInfoReceiptLockText);
        }
    }
    /* flag mapping
        flag 0 (0x1L): scanItemInfo
        flag 1 (0x2L): showReceiptLock
        flag 2 (0x4L): invalidate all
    flag mapping end*/
}

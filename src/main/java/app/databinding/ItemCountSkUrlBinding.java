/*
 * Binds a list item that shows a scan count and gives its root a click tied to a URL label.
 * setScanCount and setScanLabel store the value in the inherited field, set one dirty bit and ask
 * for a rebind. executeBindings then applies only the parts tied to the bits that are set. Bit 0x1
 * tracks the count, 0x2 the label, and 0x4 is the full refresh set by invalidateAll.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.melmetro.app.R;

import androidx.annotation.Nullable;

public class ItemCountSkUrlBinding extends ScanItemSeeMoreLayoutBinding  {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    // views
    @NonNull
    public final ConstraintLayout mboundView0;
    public long mDirtyFlags = -1;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // R.id.more goes to slot 2; slot 0 is the root and slot 1 is the count label, which is
        // found by its binding tag.
        sViewsWithIds.put(R.id.more , 2);
    }

    public ItemCountSkUrlBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    public ItemCountSkUrlBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // bindings[2] and bindings[1] are passed in the superclass parameter order; bindings[1]
        // becomes numScansLabel, whose tag is cleared next.
        super(bindingComponent, root, 0
                , (com.melmetro.app.widget.SKTextView) bindings[2]
                , (com.melmetro.app.widget.SKTextView) bindings[1]
        );
        this.numScansLabel.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // 38 and 58 are the same ids the two setters pass to notifyPropertyChanged; a value of the
        // wrong type fails its cast with ClassCastException.
        if (38 == variableId) {
            setScanCount((java.lang.Integer) variable);
        }
        else if (58 == variableId) {
            setScanLabel((java.lang.String) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setScanCount(@Nullable Integer itemCount) {
        this.scanCount = itemCount;
        synchronized(this) {
            // OR keeps any bits set by earlier calls that have not been bound yet.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(38);
        super.requestRebind();
    }

    @Override
    public void setScanLabel(@Nullable String skUrl) {
        this.scanLabel = skUrl;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(58);
        super.requestRebind();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        // Flags are copied and zeroed under the lock, so a setter that runs during binding sets
        // new bits for the next pass and its change is not lost.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Integer itemCount = this.scanCount;
        java.lang.String skUrl = this.scanLabel;
        java.lang.String scanCountJavaLangObjectNull = null;

        // Mask 0x5 means a count change or a full refresh. safeUnbox turns a null count into 0, so
        // null displays as "0" and a count of 12 displays as "12".
        if ((dirtyFlags & 0x5L) != 0) {
                scanCountJavaLangObjectNull = java.lang.Integer.toString(ViewDataBinding.safeUnbox(itemCount));
        }

        // Mask 0x6 means a label change or a full refresh. Example: if only setScanLabel ran,
        // flags are 0x2, so the click is reapplied while the text and corners are left alone.
        if ((dirtyFlags & 0x6L) != 0) {
                com.melmetro.app.util.BindingAdaptersKt.applySkUrlClick(this.mboundView0, skUrl);
        }
        if ((dirtyFlags & 0x4L) != 0) {
                // The corner rounding uses fixed values and runs only on a full refresh (0x4).
                com.melmetro.app.util.BindingAdaptersKt.applyRoundedCorners(this.mboundView0, 8, false, false, false, false);
        }
        if ((dirtyFlags & 0x5L) != 0) {
                this.numScansLabel.setText(scanCountJavaLangObjectNull);
        }
    }
    /* flag mapping
        flag 0 (0x1L): itemCount
        flag 1 (0x2L): skUrl
        flag 2 (0x4L): null
    flag mapping end*/
}

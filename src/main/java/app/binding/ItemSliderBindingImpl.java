/*
 * Slider binding with nothing to bind. The constructor maps three views, hands the BigImageView to
 * the base class, clears the root's tag, sets this binding as the root tag and marks itself dirty.
 * executeBindings only clears that bit under the lock.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.github.piasy.biv.view.BigImageView;
import com.melrario.camera.R;

import androidx.annotation.Nullable;

public final class ItemSliderBindingImpl extends ItemSliderBinding {

    public long dirtyFlags = -1;

    @Nullable
    public static final SparseIntArray viewIdMap = new SparseIntArray();
    static {
        // Slots 1 and 2 are found by id; slot 0, the root ConstraintLayout, is found by its tag.
        viewIdMap.put(R.id.iv_image_display, 1);
        viewIdMap.put(R.id.roller_item_spinner, 2);
    }

    public ItemSliderBindingImpl(
            @Nullable DataBindingComponent bindingComponent, @NonNull View view) {
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 3, null, viewIdMap));
    }

    public ItemSliderBindingImpl(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        // Each slot is cast to the type the layout is expected to hold at that position; a
        // different view type there throws ClassCastException during construction.
        super(bindingComponent, view, (BigImageView) bindings[1]);
        ProgressBar progressBar = (ProgressBar) bindings[2];
        ((ConstraintLayout) bindings[0]).setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // 0x1 is the only flag; it stays set, and hasPendingBindings stays true, until
            // executeBindings runs.
            dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;

    }

    @Override
    public final boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            this.dirtyFlags = 0;
        }
    }
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}

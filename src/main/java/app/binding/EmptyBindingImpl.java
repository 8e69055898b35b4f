/*
 * Binds a layout with no variables or observed data. The constructor maps only the root view,
 * clears the root's tag, sets this binding as the root tag and marks itself dirty. executeBindings
 * then just clears that dirty bit, and the flag is always read and written under the binding's own
 * lock.
 */
package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import androidx.annotation.Nullable;

public final class EmptyBindingImpl extends PuzzleViewItemBinding {

    /**
     * Starts with every bit set; the constructor's invalidateAll narrows it to the single bit 0x1.
     */
    public long dirtyFlags = -1;

    public EmptyBindingImpl(
            @Nullable DataBindingComponent bindingComponent, @NonNull View view) {
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 1, null, null));
    }

    public EmptyBindingImpl(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        super(bindingComponent, view);
        ((View) bindings[0]).setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit, including the one left by invalidateAll, counts as pending until
            // executeBindings zeroes it.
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

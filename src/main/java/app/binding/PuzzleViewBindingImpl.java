/*
 * Puzzle view binding that only locates views. The constructor fills six slots from the layout,
 * passes them to the base class, clears the root container's tag and sets this binding as the root
 * tag. Its single dirty bit is set by invalidateAll and cleared by executeBindings, which updates
 * no view.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.github.rongi.rotate_layout.layout.RotateLayout;
import com.melrario.camera.R;

import androidx.annotation.Nullable;

import net.cachapa.expandablelayout.ExpandableLayout;

public final class PuzzleViewBindingImpl extends PuzzleViewBinding {

    public long dirtyFlags = -1;

    @Nullable
    public static final SparseIntArray viewIdMap = new SparseIntArray();
    static {
        // Slots 1 to 5 are located by id; slot 0 is the root view, found through its tag and used
        // as containerLayout.
        viewIdMap.put(R.id.rl_expandable_puzzle_view_container, 1);
        viewIdMap.put(R.id.el_expandable_puzzle_view, 2);
        viewIdMap.put(R.id.sv_vertical, 3);
        viewIdMap.put(R.id.rv_puzzle_view_images, 4);
        viewIdMap.put(R.id.btn_view_toggle, 5);
    }

    public PuzzleViewBindingImpl(
            @Nullable DataBindingComponent bindingComponent, @NonNull View view) {
        // 6 is the highest slot index, 5, plus one.
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 6, null, viewIdMap));
    }

    public PuzzleViewBindingImpl(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        // Slot order differs from parameter order: 5 toggle, 0 container, 2 expandable, 1 rotate,
        // 4 image list, 3 scroll view.
        super(bindingComponent, view, (ImageView) bindings[5], (ConstraintLayout) bindings[0], (ExpandableLayout) bindings[2], (RotateLayout) bindings[1], (RecyclerView) bindings[4], (ScrollView) bindings[3]);
        this.containerLayout.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Sets the sole bit 0x1, so hasPendingBindings reports work until the next
            // executeBindings.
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

/*
 * Concrete binding for a puzzle gallery layout whose views are found by ID: toolbar, border view
 * and two recycler views in slots 1 to 4, with the root in slot 0. It holds no bound values, so
 * executeBindings only clears the dirty flag.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.melrario.camera.R;

import androidx.annotation.Nullable;

import peldatix.PuzzleImagesViewerViewModel;

public final class PuzzleGalleryBinding extends ImageGalleryBinding {

    @Nullable
    public static final SparseIntArray puzzleViewIdIndices;
    public long dirtyFlags = -1L;


    static {
        puzzleViewIdIndices = new SparseIntArray();
        puzzleViewIdIndices.put(R.id.toolbar_action, 1);
        puzzleViewIdIndices.put(R.id.v_toolbar_border, 2);
        puzzleViewIdIndices.put(R.id.rv_puzzle_images, 3);
        puzzleViewIdIndices.put(R.id.rv_gallery_images, 4);
    }

    public PuzzleGalleryBinding(@Nullable DataBindingComponent bindingComponent,
                                    @NonNull View root) {
        // Five slots cover indices 0 to 4.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, null, puzzleViewIdIndices));
    }

    public PuzzleGalleryBinding(DataBindingComponent bindings, View root, Object[] objects) {
        // Following the base constructor's parameter order, slot 4 (rv_gallery_images) becomes
        // imageRecyclerView and slot 3 (rv_puzzle_images) becomes puzzleRecyclerView.
        super(bindings, root, (RecyclerView) objects[4], (RecyclerView) objects[3], (Toolbar) objects[1]);
        View toolbarBorder = (View) objects[2];
        ConstraintLayout root1 = (ConstraintLayout) objects[0];
        // The root view's tag is cleared once mapping is done; setRootTag then links this binding
        // to the root.
        root1.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Any nonzero value only signals a pending pass; no code reads the 0x2 bit itself.
            dirtyFlags = 0x2L; }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0L; }
    }

    @Override
    public final boolean setVariable(int variableId, @Nullable Object variable) {
        // Other ids return false; an object of another type for id 1 still throws
        // ClassCastException at the cast.
        boolean variableSet = true;
        // The view model is accepted but not bound to any view.
        if (1 == variableId) { PuzzleImagesViewerViewModel viewModel = (PuzzleImagesViewerViewModel) variable; }
        else { variableSet = false; }
        return variableSet;
    }

    @Override public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Clears the flag without touching a view, which ends the pending state reported by
     * hasPendingBindings.
     */
    @Override
    public final void executeBindings() {
        synchronized (this) {
            dirtyFlags = 0L; } }
}

/*
 * Binds a dialog layout: six child views are looked up by id and passed, with the root
 * ConstraintLayout, to ReadyToShopDialogBinding. No variables are declared and no LiveData is
 * observed, so the dirty-flag cycle only sets and clears a single bit and never writes to a view.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import androidx.annotation.Nullable;

public class WelcomeDialogBinding extends ReadyToShopDialogBinding {
    
    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    
    /**
     * Maps six view ids to slots 1 to 6; slot 0 is the root layout, giving the 7 slots passed to
     * mapBindings.
     */
    @Nullable
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    
    // to determine whether this binding is dirty or not if any variables changes
    public long mDirtyFlags = -1L;
    
    // views
    @NonNull
    public final ConstraintLayout rootLayout;
    
    static {
        sViewsWithIds.put(com.melmetro.app.R.id.logoImage, 1);
        sViewsWithIds.put(com.melmetro.app.R.id.textViewTitle, 2);
        sViewsWithIds.put(com.melmetro.app.R.id.textViewBody, 3);
        sViewsWithIds.put(com.melmetro.app.R.id.textViewEmail, 4);
        sViewsWithIds.put(com.melmetro.app.R.id.letsGoBtn, 5);
        sViewsWithIds.put(com.melmetro.app.R.id.cancelButton, 6);
    }
    
    public WelcomeDialogBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    
    public WelcomeDialogBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 means no observed local fields, which matches onFieldChange always returning
        // false.
        super(bindingComponent, root, 0
                , (android.widget.TextView) bindings[6]
                , (android.widget.Button) bindings[5]
                , (android.widget.ImageView) bindings[1]
                , (com.melmetro.app.widget.SKTextView) bindings[3]
                , (com.melmetro.app.widget.SKTextView) bindings[4]
                , (com.melmetro.app.widget.SKTextView) bindings[2]
                );
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Called last in the constructor; the rebind it requests only resets this flag.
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

    /**
     * Returns true for any id and ignores the value; nothing is stored.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x1 is the only flag this binding uses.
                mDirtyFlags = 0x1;
        }
        requestRebind();
    }
    
    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
    
    /**
     * Executes pending data bindings.
     */
    @Override
    public void executeBindings() {
        // Only resets the flags, so hasPendingBindings turns false after the first pass; no view
        // is updated.
        synchronized(this) {
                mDirtyFlags = 0;
        }
    }
    
}

/*
 * Connects the views of a feed item layout to the fields of QuickKicksItemBinding and binds no
 * data. The constructor collects nine view slots through mapBindings, passes them to the
 * superclass in its parameter order, and then calls invalidateAll so that one pass is queued. That
 * pass has no variables or observed fields to apply, so executeBindings only clears the dirty
 * flag.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;

public class FeedItemBinding extends QuickKicksItemBinding {

    @androidx.annotation.Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @androidx.annotation.Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slots 1 to 8 are found by view id. Slot 0 is the root view, which mapBindings fills
        // without an entry here.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.melmetro.app.R.id.feed_image_container, 1);
        sViewsWithIds.put(com.melmetro.app.R.id.feed_image, 2);
        sViewsWithIds.put(com.melmetro.app.R.id.play_icon, 3);
        sViewsWithIds.put(com.melmetro.app.R.id.save_feed_item, 4);
        sViewsWithIds.put(com.melmetro.app.R.id.subtitle_section, 5);
        sViewsWithIds.put(com.melmetro.app.R.id.feed_subtitle, 6);
        sViewsWithIds.put(com.melmetro.app.R.id.feed_title, 7);
        sViewsWithIds.put(com.melmetro.app.R.id.overlay_feed_title, 8);
    }

    public FeedItemBinding(@androidx.annotation.Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The array size 9 covers slot 0 and the eight id slots.
        this(bindingComponent, root, androidx.databinding.ViewDataBinding.mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    public FeedItemBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 means no local fields are observed, which matches onFieldChange always returning
        // false. The casts follow the superclass's parameter order, not the slot order.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[2]
            , (androidx.cardview.widget.CardView) bindings[1]
            , (com.melmetro.app.widget.SKTextView) bindings[6]
            , (com.melmetro.app.widget.SKTextView) bindings[7]
            , (com.melmetro.app.widget.SKTextView) bindings[8]
            , (com.melmetro.app.widget.UserEventConstraintLayout) bindings[0]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.CheckBox) bindings[4]
            , (android.widget.LinearLayout) bindings[5]
            );
        // Only the root came from slot 0, so it is the only view whose tag is cleared. setRootTag
        // then records this binding on the root.
        this.parentConstraint.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1 is the only flag. It keeps hasPendingBindings true until executeBindings
                // clears it.
                mDirtyFlags = 0x1L;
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
    public boolean setVariable(int variableId, @androidx.annotation.Nullable Object variable)  {
            return true;
    }


    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        // There is nothing to bind, so a pass only resets the flags.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
    //end
}

/*
 * Binds a story-feed card layout with no variables: the root and fifteen id-tagged child views are
 * located once and handed to the superclass as typed fields, so the only binding work is managing
 * a dirty flag. The constructor maps the views, clears the root's tag and calls invalidateAll,
 * which sets the flag and asks for a rebind. executeBindings later resets the flag to zero, and
 * hasPendingBindings reports whether that has happened yet.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;


import com.melmetro.app.widget.SKTextView;
import com.melmetro.app.widget.UserEventConstraintLayout;

public class FeedItemBindingImpl extends StoryItemBinding  {

    @androidx.annotation.Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts includes = null;
    @androidx.annotation.Nullable
    public static final SparseIntArray viewsWithIds = new SparseIntArray();
    static {
        // Each id maps to its slot in the bindings array. Slots 1 to 15 come from these ids and
        // slot 0 is the root, which is why mapBindings is asked for 16 slots.
        viewsWithIds.put(com.melmetro.app.R.id.feed_image_container, 1);
        viewsWithIds.put(com.melmetro.app.R.id.feed_image, 2);
        viewsWithIds.put(com.melmetro.app.R.id.story_gradient, 3);
        viewsWithIds.put(com.melmetro.app.R.id.is_item_viewed, 4);
        viewsWithIds.put(com.melmetro.app.R.id.save_feed_item, 5);
        viewsWithIds.put(com.melmetro.app.R.id.play_icon, 6);
        viewsWithIds.put(com.melmetro.app.R.id.chain_logo1, 7);
        viewsWithIds.put(com.melmetro.app.R.id.chain_logo2, 8);
        viewsWithIds.put(com.melmetro.app.R.id.chain_logo3, 9);
        viewsWithIds.put(com.melmetro.app.R.id.sponsor_name_1_logo, 10);
        viewsWithIds.put(com.melmetro.app.R.id.sponsor_name_no_logos, 11);
        viewsWithIds.put(com.melmetro.app.R.id.more_sponsors, 12);
        viewsWithIds.put(com.melmetro.app.R.id.subtitle_section, 13);
        viewsWithIds.put(com.melmetro.app.R.id.feed_subtitle, 14);
        viewsWithIds.put(com.melmetro.app.R.id.feed_title, 15);
    }

    public FeedItemBindingImpl(@androidx.annotation.Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, androidx.databinding.ViewDataBinding.mapBindings(bindingComponent, root, 16, includes, viewsWithIds));
    }
    public FeedItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The superclass takes views in its own parameter order, not slot order: slot 7 comes
        // first, and the root in slot 0 is passed as parentConstraint.
        super(bindingComponent, root, 0
            , (ImageView) bindings[7]
            , (ImageView) bindings[8]
            , (ImageView) bindings[9]
            , (ImageView) bindings[2]
            , (CardView) bindings[1]
            , (SKTextView) bindings[14]
            , (SKTextView) bindings[15]
            , (ImageView) bindings[4]
            , (SKTextView) bindings[12]
            , (UserEventConstraintLayout) bindings[0]
            , (ImageView) bindings[6]
            , (CheckBox) bindings[5]
            , (SKTextView) bindings[10]
            , (SKTextView) bindings[11]
            , (ImageView) bindings[3]
            , (LinearLayout) bindings[13]
            );
        // Clearing the tag removes the binding marker from the root view once it has been mapped.
        this.parentConstraint.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // One bit is enough because the layout has no variables; any non-zero value makes
            // hasPendingBindings return true.
            dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
    @Override
    public boolean setVariable(int variableId, @androidx.annotation.Nullable Object variable) {
          // Every variable id is reported as accepted, yet nothing is stored and no rebind is
          // requested.
          return true;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            this.dirtyFlags = 0;
        }
    }
    // dirty flag
    public  long dirtyFlags = 0xffffffffffffffffL;
}

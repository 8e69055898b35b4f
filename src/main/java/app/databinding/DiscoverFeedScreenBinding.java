/*
 * Binds a discover-feed layout that has no data variables; it only locates views and hands them to
 * DiscoverScreenBinding. The constructor calls mapBindings to fill a nine-slot array. Slot 0 is
 * the root ConstraintLayout, slot 1 the CoordinatorLayout, and slots 2 to 8 are the views listed
 * by id in the static block. Because no expressions are bound, executeBindings only clears
 * mDirtyFlags.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import androidx.annotation.Nullable;

public class DiscoverFeedScreenBinding extends DiscoverScreenBinding  {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    @NonNull
    public final ConstraintLayout mboundView0;
    @NonNull
    public final CoordinatorLayout mboundView1;
    public long mDirtyFlags = -1;

    static {
        sIncludes = null;
        // Maps each view id to its slot in the bindings array; the constructor then casts those
        // slots to view types in the order DiscoverScreenBinding expects.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.melmetro.app.R.id.location_permission , 2);
        sViewsWithIds.put(com.melmetro.app.R.id.pull_to_refresh , 3);
        sViewsWithIds.put(com.melmetro.app.R.id.discover_feed , 4);
        sViewsWithIds.put(com.melmetro.app.R.id.scroll_up , 5);
        sViewsWithIds.put(com.melmetro.app.R.id.screen_loading_spinner , 6);
        sViewsWithIds.put(com.melmetro.app.R.id.loading_image , 7);
        sViewsWithIds.put(com.melmetro.app.R.id.loading_text , 8);
    }

    public DiscoverFeedScreenBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    public DiscoverFeedScreenBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 0 means nothing is observed. The arguments follow the id table:
        // bindings[4] is discover_feed, bindings[2] is location_permission and bindings[3] is
        // pull_to_refresh.
        super(bindingComponent, root, 0
                , (com.melmetro.app.view.recyclerView.SKRecyclerView) bindings[4]
                , (android.widget.ImageView) bindings[7]
                , (com.melmetro.app.widget.SKTextView) bindings[8]
                , (android.view.View) bindings[2]
                , (com.melmetro.app.widget.SKSwipeRefreshLayout) bindings[3]
                , (android.widget.ProgressBar) bindings[6]
                , (android.widget.ImageView) bindings[5]
        );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the tag that mapBindings used to find this view.
        this.mboundView0.setTag(null);
        this.mboundView1 = (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[1];
        this.mboundView1.setTag(null);
        // Stores this binding on the root view so it can be looked up from that view later.
        setRootTag(root);
        // Replaces the initial -1 with 0x1, so hasPendingBindings stays true until the first
        // executeBindings.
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
        return true;
    }
    @Override
    public void invalidateAll() {
        synchronized (this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Only resets the flags; after this, hasPendingBindings returns false until invalidateAll runs
     * again.
     */
    @Override
    public void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}

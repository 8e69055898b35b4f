/*
 * Binds a layout holding a category name text, a ViewPager2 carousel and a TabLayout, and hands
 * those views to the superclass fields. It declares no variables, so its binding state is a single
 * dirty bit. The constructor maps the views, clears the parent tag and then calls invalidateAll,
 * so the first executeBindings pass only clears that bit.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.melmetro.app.R;
import com.melmetro.app.widget.SKTextView;
import com.melmetro.app.widget.UserEventConstraintLayout;

public class CategoryTabsBinding extends SponsoredCarouselItemBinding {

    @Nullable
    public static final IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        // Puts the three ids in slots 1 to 3 of the bindings array; slot 0 is the tagged parent
        // constraint that the second constructor passes on.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.category_name, 1);
        sViewsWithIds.put(R.id.carousel_view_pager2, 2);
        sViewsWithIds.put(R.id.tab_layout, 3);
    }

    public long mDirtyFlags = -1L;

    public CategoryTabsBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The count of 4 covers slot 0 plus the three id slots above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    public CategoryTabsBinding(final DataBindingComponent bindingComponent, View root, final Object[] bindings) {
        super(bindingComponent, root, 0, (ViewPager2) bindings[2], (SKTextView) bindings[1], (UserEventConstraintLayout) bindings[0], (TabLayout) bindings[3]);
        this.parentConstraint.setTag(null);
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
        // Reports every variable id as handled, though nothing is stored.
        return true;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Replaces the initial -1 with one bit; executeBindings only resets it to zero.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }
}

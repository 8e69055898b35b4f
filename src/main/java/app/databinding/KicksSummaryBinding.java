/*
 * Attaches the user summary layout's views to the fields of UserProfileSummaryBinding and rounds
 * the corners of the summary container; it has no variables of its own. The two-argument
 * constructor asks ViewDataBinding.mapBindings for a 17-slot array, and the second constructor
 * passes those slots to the parent in the order the parent expects. mDirtyFlags is the only state:
 * invalidateAll sets its single bit, and executeBindings reads and clears it under the object lock
 * before it touches a view.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import androidx.annotation.Nullable;

import com.melmetro.app.R;
import com.melmetro.app.util.BindingAdaptersKt;
import com.melmetro.app.widget.SKTextView;

public class KicksSummaryBinding extends UserProfileSummaryBinding  {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Gives each view id its fixed slot in the bindings array. Slots 1 to 16 come from this table,
     * and slot 0 is not listed.
     */
    @Nullable
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.name_container, 1);
        sViewsWithIds.put(R.id.user_name, 2);
        sViewsWithIds.put(R.id.start_membership_date, 3);
        sViewsWithIds.put(R.id.user_summary_lifetime_kicks, 4);
        sViewsWithIds.put(R.id.clipart_lifetime_kicks, 5);
        sViewsWithIds.put(R.id.lifetime_kicks_amount, 6);
        sViewsWithIds.put(R.id.lifetime_kicks_label, 7);
        sViewsWithIds.put(R.id.user_summary_redeemed_kicks, 8);
        sViewsWithIds.put(R.id.clipart_redeemed_kicks, 9);
        sViewsWithIds.put(R.id.redeemed_kicks_amount, 10);
        sViewsWithIds.put(R.id.redeemed_kicks_label, 11);
        sViewsWithIds.put(R.id.user_summary_friends_invited, 12);
        sViewsWithIds.put(R.id.clipart_friends_invited, 13);
        sViewsWithIds.put(R.id.num_of_friends_invited, 14);
        sViewsWithIds.put(R.id.num_friends_invited_label, 15);
        sViewsWithIds.put(R.id.invite_more_friends, 16);
    }

    public KicksSummaryBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The slot count is 17, one more than the highest index in sViewsWithIds (16), so every
        // index the next constructor reads exists.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
    }
    public KicksSummaryBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 is the count of observed local fields, which fits onFieldChange always returning
        // false.
        super(bindingComponent, root, 0
            , (ImageView) bindings[13]
            , (TextView) bindings[5]
            , (ImageView) bindings[9]
            , (SKTextView) bindings[16]
            , (SKTextView) bindings[6]
            , (SKTextView) bindings[7]
            , (View) bindings[1]
            , (SKTextView) bindings[15]
            , (SKTextView) bindings[14]
            , (SKTextView) bindings[10]
            , (SKTextView) bindings[11]
            , (SKTextView) bindings[3]
            , (SKTextView) bindings[2]
            , (ConstraintLayout) bindings[0]
            , (ConstraintLayout) bindings[12]
            , (ConstraintLayout) bindings[4]
            , (ConstraintLayout) bindings[8]
            );
        this.userSummaryContainer.setTag(null);
        setRootTag(root);
        // Replaces the all-ones start value with 0x1, so the first executeBindings pass applies
        // the corner rounding.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero value counts as pending, including the all-ones value held before the
            // constructor finishes.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            // Stores nothing and returns true for every id.
            return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Only invalidateAll sets 0x1, so the rounding runs on the first pass and after each full
        // invalidation.
        if ((dirtyFlags & 0x1L) != 0) {

            BindingAdaptersKt.applyRoundedCorners(this.userSummaryContainer, 24, false, true, false, false);
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}

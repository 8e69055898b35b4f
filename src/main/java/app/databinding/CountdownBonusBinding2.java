/*
 * Binds a store-details screen whose root ConstraintLayout holds two included layouts (a countdown
 * bonus footer and a scan limit view) and seven id-tagged views, and passes one view model on to
 * the footer. The constructor maps the inflated tree into a ten-slot array, hands the typed views
 * to the superclass, links the two child bindings and invalidates everything. Setters and child
 * field changes OR bits into mDirtyFlags under the instance lock. executeBindings takes a copy of
 * those bits and clears them, gives the view model to the footer when the matching bits are set,
 * then runs both child bindings.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.Nullable;

import com.melmetro.app.R;
import com.melmetro.app.store.CountdownBonusViewModel;
import com.melmetro.app.view.recyclerView.SKRecyclerView;
import com.melmetro.app.widget.RoundImageView;
import com.melmetro.app.widget.SKTextView;

public class CountdownBonusBinding2 extends StoreDetailsScreenBinding {

    /**
     * The footer layout is included into binding slot 1 and the scan limit layout into slot 2,
     * both under root slot 0.
     */
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps view ids to binding slots 3 to 9. Slot 0 is the root and slots 1 and 2 are the
     * includes, so mapBindings is asked for 10 slots.
     */
    public static final SparseIntArray sViewsWithIds;
    @NonNull
    public final ConstraintLayout rootLayout;

    /**
     * Bit 0x1 means the scan-limit include changed, 0x2 the footer include changed, 0x4 the view
     * model was set, and 0x8 a full invalidation. It starts at -1, but the constructor's
     * invalidateAll replaces it with 0x8.
     */
    public long mDirtyFlags = -1;

    static {
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(10);
        sIncludes.setIncludes(0, new String[]{"countdown_bonus_footer", "bby_scan_limit_view"},
                new int[]{1, 2}, new int[]{R.layout.countdown_bonus_footer, R.layout.bby_scan_limit_view});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.content_container, 3);
        sViewsWithIds.put(R.id.store_details_list_view, 4);
        sViewsWithIds.put(R.id.progress_bar, 5);
        sViewsWithIds.put(R.id.video_ott_tip, 6);
        sViewsWithIds.put(R.id.pause_icon_layout, 7);
        sViewsWithIds.put(R.id.pause_button, 8);
        sViewsWithIds.put(R.id.pause_icon_red_dot, 9);
    }

    public CountdownBonusBinding2(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, androidx.databinding.ViewDataBinding.mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }

    public CountdownBonusBinding2(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The local field count of 2 matches the two included bindings that onFieldChange observes
        // as ids 0 and 1. Each index must match the slot given in sIncludes or sViewsWithIds; for
        // example, slot 8 is the pause button.
        super(bindingComponent, root, 2, (BbyScanLimitBinding) bindings[2], (CountdownBonusFooterBinding) bindings[1], (RelativeLayout) bindings[3], (RoundImageView) bindings[8], (ConstraintLayout) bindings[7], (RoundImageView) bindings[9], (ProgressBar) bindings[5], (SKRecyclerView) bindings[4], (SKTextView) bindings[6]);
        // Registers each included binding as a child of this one rather than as an independent
        // binding.
        setContainedBinding(scanLimitView);
        setContainedBinding(bonusCountdownFooterView);
        rootLayout = (ConstraintLayout) bindings[0];
        // Clears the tag the root carried for mapping. setRootTag then stores this binding on the
        // root view so a later bind() on it can find this binding.
        rootLayout.setTag(null);
        setRootTag(root);
        // Sets 0x8 so the first pass does a full bind, which includes giving the footer its view
        // model.
        invalidateAll();
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Both children get the same owner as this binding.
        bonusCountdownFooterView.setLifecycleOwner(lifecycleOwner);
        scanLimitView.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs. 0x8 alone is enough, because executeBindings tests 0xc,
            // which covers it.
            mDirtyFlags = 8;
        }
        bonusCountdownFooterView.invalidateAll();
        scanLimitView.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Reports pending if this binding's own flags, read under the lock, or either child has
        // unbound changes.
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (bonusCountdownFooterView.hasPendingBindings()) {
            return true;
        }
        if (scanLimitView.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId 0 is the scan-limit include and 1 is the footer, matching the order in
        // which the two children are observed.
        switch (localFieldId) {
            case 0:
                return onChangeIncludeBbyScanLimit((BbyScanLimitBinding) object, fieldId);
            case 1:
                return onChangeIncludeCountdownFooter((CountdownBonusFooterBinding) object, fieldId);
        }
        return false;
    }

    public final boolean onChangeIncludeBbyScanLimit(BbyScanLimitBinding bbyScanLimitView, int fieldId) {
        // Only field id 0 of the child marks this binding dirty. Any other id is reported as not
        // handled.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeIncludeCountdownFooter(CountdownBonusFooterBinding bonusCountdownFooterView, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Copying and clearing under the lock means a change that arrives during binding sets
            // fresh bits for the next pass instead of being wiped out.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

        com.melmetro.app.store.CountdownBonusViewModel viewModel = this.countdownBonusViewModel;

        // 0xc is the view-model bit (0x4) or the full-invalidation bit (0x8). Example: if only the
        // footer include changed, the flags are 0x2, and 0x2 & 0xc is 0, so setViewModel is
        // skipped but both children still execute below.
        if ((dirtyFlags & 0xcL) != 0) {
            bonusCountdownFooterView.setViewModel(viewModel);
        }
        // The children run on every pass, whatever bits were set, so their own pending changes are
        // flushed along with the parent's.
        androidx.databinding.ViewDataBinding.executeBindingsOn(bonusCountdownFooterView);
        androidx.databinding.ViewDataBinding.executeBindingsOn(scanLimitView);
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Only variable id 25 is accepted. It is cast to CountdownBonusViewModel, so a value of
        // another type throws ClassCastException. Other ids return false.
        if (25 == variableId) {
            setCountdownBonusViewModel((com.melmetro.app.store.CountdownBonusViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setCountdownBonusViewModel(@Nullable com.melmetro.app.store.CountdownBonusViewModel CountdownBonusViewModel) {
        this.countdownBonusViewModel = CountdownBonusViewModel;
        synchronized (this) {
            // Bit 0x4 makes the next executeBindings pass the new model to the footer, null
            // included.
            mDirtyFlags |= 0x4L;
        }
        // Notifies observers of this binding that variable 25 changed, then schedules a rebind.
        notifyPropertyChanged(25);
        super.requestRebind();
    }

}

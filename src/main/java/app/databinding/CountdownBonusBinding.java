/*
 * Binds a scrollable screen that embeds an included countdown-timer layout to a
 * CountdownBonusViewModel. The included layout is shown only while the view model's mode LiveData
 * holds Mode.SCAN and its availability LiveData holds true. Setters and change callbacks only OR
 * bits into mDirtyFlags under a lock and request a rebind; executeBindings later snapshots and
 * clears those bits and recomputes just the outputs whose masks they hit. Bits: 0x1 mode changed,
 * 0x2 included binding changed, 0x4 availability changed, 0x8 view model replaced, 0x10 full
 * invalidation. The included binding gets the same view model, lifecycle owner and invalidation,
 * and runs its bindings at the end of each pass here.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;


import com.melmetro.app.R;
import com.melmetro.app.store.CountdownBonusViewModel;

public class CountdownBonusBinding extends ScansScreenBinding  {

    @androidx.annotation.Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @androidx.annotation.Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        // The 11 slots cover the root scroll view (0), the content layout (1), the included timer
        // (2) and the eight id-bearing views (3 to 10); the include inside slot 1 fills slot 2
        // from the countdown_timer_expanded layout.
        sIncludes = new ViewDataBinding.IncludedLayouts(11);
        sIncludes.setIncludes(1, 
            new String[] {"countdown_timer_expanded"},
            new int[] {2},
            new int[] {R.layout.countdown_timer_expanded});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.how_to_scans_banner, 3);
        sViewsWithIds.put(R.id.how_to_step1_image, 4);
        sViewsWithIds.put(R.id.how_to_step1_header, 5);
        sViewsWithIds.put(R.id.how_to_step1_description, 6);
        sViewsWithIds.put(R.id.step1_step2_barrier, 7);
        sViewsWithIds.put(R.id.how_to_step2_image, 8);
        sViewsWithIds.put(R.id.how_to_step2_header, 9);
        sViewsWithIds.put(R.id.how_to_step2_description, 10);
    }
    // views
    @NonNull
    public final ScrollView scrollRoot;
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout contentLayout;

    public CountdownBonusBinding(@androidx.annotation.Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the view tree once and returns an 11-entry array whose indexes match
        // the slots declared in the static block; the other constructor then casts each slot to
        // its view type.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    public CountdownBonusBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 3 is the count of observed local fields: mode (0), included binding (1) and availability
        // (2), matching the cases in onFieldChange.
        super(bindingComponent, root, 3
            , (CountdownTimerExpandedBinding) bindings[2]
            , (android.widget.ImageView) bindings[3]
            , (com.melmetro.app.widget.SKTextView) bindings[6]
            , (com.melmetro.app.widget.SKTextView) bindings[5]
            , (android.widget.ImageView) bindings[4]
            , (com.melmetro.app.widget.SKTextView) bindings[10]
            , (com.melmetro.app.widget.SKTextView) bindings[9]
            , (android.widget.ImageView) bindings[8]
            , (androidx.constraintlayout.widget.Barrier) bindings[7]
            );
        // Ties the included timer binding to this one, which drives it through executeBindingsOn
        // at the end of executeBindings.
        setContainedBinding(this.countdownTimerExpanded);
        this.scrollRoot = (ScrollView) bindings[0];
        this.scrollRoot.setTag(null);
        this.contentLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[1];
        this.contentLayout.setTag(null);
        setRootTag(root);
        // Starts with a full invalidation so the first pass sets every output.
        invalidateAll();
    }

    @Override
    public void setLifecycleOwner(@androidx.annotation.Nullable LifecycleOwner lifecycleOwner) {
        // Forwarding the owner lets LiveData read inside the included layout observe on the same
        // lifecycle as this screen.
        super.setLifecycleOwner(lifecycleOwner);
        countdownTimerExpanded.setLifecycleOwner(lifecycleOwner);
    }

    // dirty flag
    public  long mDirtyFlags = -1L;

    /**
     * Replaces the flags with 0x10 rather than ORing, since 0x10 is in both the 0x1d and 0x18
     * masks, and cascades the invalidation to the included binding.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x10L;
        }
        countdownTimerExpanded.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the included binding counts too, so a caller waiting on this screen also
        // waits for the timer layout.
        if (countdownTimerExpanded.hasPendingBindings()) {
            return true;
        }
        return false;
    }
    @Override
    public boolean setVariable(int variableId, @androidx.annotation.Nullable Object variable)  {
        // Any id other than 25 returns false, telling the caller this binding has no such
        // variable.
        boolean variableSet = true;
        // 25 is the binding id of the view model variable
        if (25 == variableId) {
            setViewModel((CountdownBonusViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@androidx.annotation.Nullable CountdownBonusViewModel CountdownBonusViewModel) {
        // The view model itself is not observed; only its mode and availability LiveData are
        // registered, inside executeBindings. Bit 0x8 is in both 0x1d and 0x18, so a new view
        // model re-reads mode and is also passed to the included binding.
        this.viewModel = CountdownBonusViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(25);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the registration slot given to updateLiveDataRegistration or the
        // contained binding; each handler accepts only fieldId 0, a whole-value change. Returning
        // true makes the framework schedule a rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelMode((androidx.lifecycle.MutableLiveData<CountdownBonusViewModel.Mode>) object, fieldId);
            case 1 :
                return onChangeCountdownTimerExpanded((CountdownTimerExpandedBinding) object, fieldId);
            case 2 :
                return onChangeViewModelIsTimerAvailable((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    public final boolean onChangeViewModelMode(androidx.lifecycle.MutableLiveData<CountdownBonusViewModel.Mode> CountdownBonusViewModelMode, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeCountdownTimerExpanded(CountdownTimerExpandedBinding CountdownTimerExpanded, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeViewModelIsTimerAvailable(androidx.lifecycle.MutableLiveData<java.lang.Boolean> CountdownBonusViewModelIsTimerAvailable, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // Snapshot and clear under the lock, so a change that arrives mid-pass sets fresh bits for
        // the next pass instead of being wiped.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        CountdownBonusViewModel viewModel = this.viewModel;
        java.lang.Boolean viewModelIsTimerAvailableGetValue = null;
        // 0 equals View.VISIBLE, so the timer stays visible unless the checks below pick GONE.
        int viewModelIsTimerAvailableViewVISIBLEViewGONE = 0;
        boolean viewModelModeIsScan;

        // 0x1d is 0x10|0x8|0x4|0x1: invalidation, a new view model, an availability change or a
        // mode change all re-derive visibility, and each needs the mode first because availability
        // is consulted only in SCAN mode.
        if ((dirtyFlags & 0x1dL) != 0) {
            androidx.lifecycle.LiveData viewModelMode;
            if (viewModel != null) {
                // read viewModel.mode
                viewModelMode = viewModel.getMode();
            }
            else {
                viewModelMode = null;
            }
            // Re-registers slot 0 so the observer follows the current mode LiveData; null drops
            // the observer when there is no view model.
            updateLiveDataRegistration(0, viewModelMode);

            // read viewModel.mode.getValue() == Mode.SCAN
            viewModelModeIsScan = (viewModelMode != null ? (CountdownBonusViewModel.Mode) viewModelMode.getValue() : null) == CountdownBonusViewModel.Mode.SCAN;
            // 0x100 marks SCAN mode and 0x80 any other mode for the rest of this pass; only 0x100
            // leads to availability being read.
            if((dirtyFlags & 0x1dL) != 0) {
                if(viewModelModeIsScan) {
                        dirtyFlags |= 0x100L;
                }
                else {
                        dirtyFlags |= 0x80L;
                }
            }
        }
        else {
            viewModelModeIsScan = false;
        }
        boolean viewModelIsTimerAvailableGetValueJavaLangBooleanFalse;
        // Example: availability changes while mode is SCAN, so flags are 0x4; 0x4 & 0x1d re-reads
        // mode, 0x100 is added, and availability is read here. A null LiveData falls back to the
        // null Boolean, which safeUnbox turns into false.
        if ((dirtyFlags & 0x100L) != 0) {
            androidx.lifecycle.LiveData viewModelIsTimerAvailable;
            if (viewModel != null) {
                // read viewModel.isTimerAvailable
                viewModelIsTimerAvailable = viewModel.getAvailability();
            }
            else {
                viewModelIsTimerAvailable = null;
            }
            // Slot 2 is re-registered only on this path, so availability is observed once a pass
            // has found SCAN mode.
            updateLiveDataRegistration(2, viewModelIsTimerAvailable);

            // read viewModel.isTimerAvailable.getValue()
            viewModelIsTimerAvailableGetValueJavaLangBooleanFalse = androidx.databinding.ViewDataBinding.safeUnbox(viewModelIsTimerAvailable != null ? (java.lang.Boolean) viewModelIsTimerAvailable.getValue() : viewModelIsTimerAvailableGetValue);
        }
        else {
            viewModelIsTimerAvailableGetValueJavaLangBooleanFalse = false;
        }
        if ((dirtyFlags & 0x1dL) != 0) {
            // the timer is only shown in scan mode
            if (!viewModelModeIsScan) {
                // Forces false outside SCAN mode, whatever the availability value is.
                viewModelIsTimerAvailableGetValueJavaLangBooleanFalse = false;
            }
            if((dirtyFlags & 0x1dL) != 0) {
                if(viewModelIsTimerAvailableGetValueJavaLangBooleanFalse) {
                        dirtyFlags |= 0x40L;
                }
                else {
                        dirtyFlags |= 0x20L;
                }
            }
            // Example: SCAN with availability true keeps VISIBLE; any other mode, or availability
            // false or null, gives GONE.
            if (!viewModelIsTimerAvailableGetValueJavaLangBooleanFalse) {
                    viewModelIsTimerAvailableViewVISIBLEViewGONE = View.GONE;
            }
        }
        if ((dirtyFlags & 0x1dL) != 0) {
            // Visibility goes on the included layout's root view as a whole.
            this.countdownTimerExpanded.getRoot().setVisibility(viewModelIsTimerAvailableViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x18L) != 0) {
            // 0x18 is invalidation or a new view model; mode and availability changes don't
            // re-send the view model.
            this.countdownTimerExpanded.setViewmodel(viewModel);
        }
        // Runs the included binding's pending work last, after its view model and root visibility
        // are set.
        executeBindingsOn(countdownTimerExpanded);
    }
}

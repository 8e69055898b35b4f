/*
 * Binds the limit-reached screen to a CountdownBonusViewModel and forwards that model to an
 * included CountdownTimerExpandedBinding. Setting the model, or a change in its mode or
 * availability LiveData, ORs a bit into mDirtyFlags and requests a rebind. executeBindings then
 * snapshots and clears the flags and updates only the views whose masks match those bits. The
 * included binding shares this binding's lifecycle: it is invalidated with it, counted in its
 * pending check, given its lifecycle owner and executed at the end of each pass, so both layouts
 * stay in step.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;

import com.melmetro.app.widget.SKButton;

public class LimitReachedBinding extends Walkins101ScreenBinding {

    @androidx.annotation.Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @androidx.annotation.Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        // There are twenty slots in all. The include is recorded against slot 1, the
        // ConstraintLayout that contains it, and its binding is stored in slot 3.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(20);
        sIncludes.setIncludes(1
            , new String[] {"countdown_timer_expanded"}
            , new int[] {3}
            , new int[] {com.melmetro.app.R.layout.countdown_timer_expanded});
        // Slots 4 to 19 are found by view id. Slots 0 to 2 have no entry here; these are the views
        // whose tags the constructor clears.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.melmetro.app.R.id.limit_reached_container, 4);
        sViewsWithIds.put(com.melmetro.app.R.id.limit_reached_header, 5);
        sViewsWithIds.put(com.melmetro.app.R.id.limit_reached_subheader, 6);
        sViewsWithIds.put(com.melmetro.app.R.id.how_to_walk_in_banner, 7);
        sViewsWithIds.put(com.melmetro.app.R.id.how_to_walkin_banner_title, 8);
        sViewsWithIds.put(com.melmetro.app.R.id.how_to_step1_image, 9);
        sViewsWithIds.put(com.melmetro.app.R.id.how_to_step1_header, 10);
        sViewsWithIds.put(com.melmetro.app.R.id.how_to_step1_description, 11);
        sViewsWithIds.put(com.melmetro.app.R.id.step1_step2_barrier, 12);
        sViewsWithIds.put(com.melmetro.app.R.id.how_to_step2_image, 13);
        sViewsWithIds.put(com.melmetro.app.R.id.how_to_step2_header, 14);
        sViewsWithIds.put(com.melmetro.app.R.id.how_to_step2_description, 15);
        sViewsWithIds.put(com.melmetro.app.R.id.step2_step3_barrier, 16);
        sViewsWithIds.put(com.melmetro.app.R.id.how_to_step3_image, 17);
        sViewsWithIds.put(com.melmetro.app.R.id.how_to_step3_header, 18);
        sViewsWithIds.put(com.melmetro.app.R.id.how_to_step3_description, 19);
    }
    // views
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout constraintLayout;
    @NonNull
    public final android.widget.ScrollView scrollView;

    public LimitReachedBinding(@androidx.annotation.Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings returns one entry per slot, 20 in all, including the included binding at
        // index 3.
        this(bindingComponent, root, androidx.databinding.ViewDataBinding.mapBindings(bindingComponent, root, 20, sIncludes, sViewsWithIds));
    }
    public LimitReachedBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 3 reserves observer slots for local ids 0 to 2, the ids that onFieldChange switches
        // on. The casts follow the superclass's parameter order rather than the slot order.
        super(bindingComponent, root, 3
            , (CountdownTimerExpandedBinding) bindings[3]
            , (com.melmetro.app.widget.SKTextView) bindings[11]
            , (com.melmetro.app.widget.SKTextView) bindings[10]
            , (android.widget.ImageView) bindings[9]
            , (com.melmetro.app.widget.SKTextView) bindings[15]
            , (com.melmetro.app.widget.SKTextView) bindings[14]
            , (android.widget.ImageView) bindings[13]
            , (com.melmetro.app.widget.SKTextView) bindings[19]
            , (com.melmetro.app.widget.SKTextView) bindings[18]
            , (android.widget.ImageView) bindings[17]
            , (android.widget.ImageView) bindings[7]
            , (com.melmetro.app.widget.SKTextView) bindings[8]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[4]
            , (com.melmetro.app.widget.SKTextView) bindings[5]
            , (com.melmetro.app.widget.SKTextView) bindings[6]
            , (SKButton) bindings[2]
            , (androidx.constraintlayout.widget.Barrier) bindings[12]
            , (androidx.constraintlayout.widget.Barrier) bindings[16]
            );
        // Marks this binding as the container of the include, so the include's rebind requests are
        // routed through this binding.
        setContainedBinding(this.countdownTimerExpanded);
        // The ScrollView and ConstraintLayout are kept as fields here because the superclass takes
        // neither slot 0 nor slot 1.
        this.scrollView = (android.widget.ScrollView) bindings[0];
        this.scrollView.setTag(null);
        this.constraintLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[1];
        this.constraintLayout.setTag(null);
        this.russellButton.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x10 is the invalidate-all bit. It lies inside the masks 0x1d, 0x18 and 0x10, so
                // the next pass recomputes timer visibility, passes the model down and restyles
                // the button.
                mDirtyFlags = 0x10L;
        }
        // The include is invalidated as well, so both layouts are fully rebound in the same pass.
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
        // Work that is pending only in the included binding still counts as pending here.
        if (countdownTimerExpanded.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @androidx.annotation.Nullable Object variable)  {
        boolean variableSet = true;
        // Only id 25 is handled; any other id returns false and leaves the model unchanged.
        if (25 == variableId) {
            setCountdownBonusViewModel((com.melmetro.app.store.CountdownBonusViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setCountdownBonusViewModel(@androidx.annotation.Nullable com.melmetro.app.store.CountdownBonusViewModel CountdownBonusViewModel) {
        this.mCountdownBonusViewModel = CountdownBonusViewModel;
        synchronized(this) {
            // The model itself is not registered for changes, only its LiveData, and that happens
            // in executeBindings. Bit 0x8 lies in masks 0x1d and 0x18, so a new model re-reads
            // mode and availability and is also sent to the include.
            mDirtyFlags |= 0x8L;
        }
        // Listeners on this binding are told that property 25 changed before the rebind is
        // scheduled.
        notifyPropertyChanged(25);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@androidx.annotation.Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Forwarding the owner lets the include observe its own LiveData on the same lifecycle as
        // this binding.
        this.countdownTimerExpanded.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The local ids match the registrations: 0 is the mode LiveData and 2 the availability
        // LiveData, both from updateLiveDataRegistration, and 1 is the include.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelMode((androidx.lifecycle.MutableLiveData) object, fieldId);
            case 1 :
                return onChangeCountdownTimerExpanded((CountdownTimerExpandedBinding) object, fieldId);
            case 2 :
                return onChangeViewModelIsTimerAvailable((androidx.lifecycle.MutableLiveData) object, fieldId);
        }
        return false;
    }
    public final boolean onChangeViewModelMode(androidx.lifecycle.MutableLiveData<com.melmetro.app.store.CountdownBonusViewModel.Mode> Mode, int fieldId) {
        // A change reported with fieldId 0 sets 0x1, which is inside mask 0x1d, so timer
        // visibility is recomputed on the next pass.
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
                    // No mask in executeBindings tests bit 0x2. A change in the include therefore
                    // only makes this binding report pending work; the include applies its own
                    // changes through executeBindingsOn.
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeViewModelIsTimerAvailable(androidx.lifecycle.MutableLiveData<java.lang.Boolean> IsTimerAvailable, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    // Bit 0x4 falls inside mask 0x1d, so an availability change also recomputes
                    // visibility.
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are copied and cleared under the lock, so bits set while this pass runs
            // are kept for the next one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        androidx.lifecycle.LiveData viewModelIsTimerAvailable = null;
        com.melmetro.app.store.CountdownBonusViewModel countdownBonusViewModel = this.mCountdownBonusViewModel;
        int countdownTimerExpandedRootViewVISIBLEGONE = 0;
        androidx.lifecycle.LiveData viewModelMode = null;
        com.melmetro.app.store.CountdownBonusViewModel.Mode viewModelModeGetMode = null;
        boolean viewModelModeGetModeEqualsComMelmetroAppStoreCountdownBonusViewModelModeWALK_IN = false;
        java.lang.Boolean getViewModelIsTimerAvailableIsTimerAvailable = null;
        boolean getViewModelIsTimerAvailableIsTimerAvailableViewModelIsTimerAvailable = false;

        // A change in mode, in availability, a new model or invalidate-all all reach this block.
        if ((dirtyFlags & 0x1dL) != 0) {

                if (countdownBonusViewModel != null) {
                    // read countdownBonusViewModel.mode
                    viewModelMode = countdownBonusViewModel.getMode();
                }
            // Registering again on each pass moves the observer to the current mode LiveData. If
            // the model or its mode is null, the observer is dropped.
            updateLiveDataRegistration(0, viewModelMode);


                if (viewModelMode != null) {
                    // read the current value of countdownBonusViewModel.mode
                    viewModelModeGetMode = (com.melmetro.app.store.CountdownBonusViewModel.Mode) viewModelMode.getValue();
                }


                // read countdownBonusViewModel.mode value == com.melmetro.app.store.CountdownBonusViewModel.Mode.WALK_IN
                viewModelModeGetModeEqualsComMelmetroAppStoreCountdownBonusViewModelModeWALK_IN = (((viewModelModeGetMode) == (com.melmetro.app.store.CountdownBonusViewModel.Mode.WALK_IN)));
            // Bit 0x100 records that mode is WALK_IN and gates the availability read below. 0x80
            // marks the other branch, which no later test reads.
            if((dirtyFlags & 0x1dL) != 0) {
                if(viewModelModeGetModeEqualsComMelmetroAppStoreCountdownBonusViewModelModeWALK_IN) {
                        dirtyFlags |= 0x100L;
                }
                else {
                        dirtyFlags |= 0x80L;
                }
            }
        }
        // Availability is read and registered only in WALK_IN mode. In any other mode its value
        // stays false and the timer is hidden without touching that LiveData.
        if ((dirtyFlags & 0x100L) != 0) {

                if (countdownBonusViewModel != null) {
                    // read countdownBonusViewModel.isTimerAvailable
                    viewModelIsTimerAvailable = countdownBonusViewModel.getAvailability();
                }
            // Registered under local id 2, which onFieldChange routes to
            // onChangeViewModelIsTimerAvailable.
            updateLiveDataRegistration(2, viewModelIsTimerAvailable);


                if (viewModelIsTimerAvailable != null) {
                    // read the current value of countdownBonusViewModel.isTimerAvailable
                    getViewModelIsTimerAvailableIsTimerAvailable = (java.lang.Boolean) viewModelIsTimerAvailable.getValue();
                }
                // unbox the value, null becomes false
                getViewModelIsTimerAvailableIsTimerAvailableViewModelIsTimerAvailable = androidx.databinding.ViewDataBinding.safeUnbox(getViewModelIsTimerAvailableIsTimerAvailable);
        }
        boolean viewModelIsTimerAvailableHandWithViewModelIsTimerAvailableGet = false;

        if ((dirtyFlags & 0x1dL) != 0) {



                // the timer shows only in WALK_IN mode while it is available
                viewModelIsTimerAvailableHandWithViewModelIsTimerAvailableGet = viewModelModeGetModeEqualsComMelmetroAppStoreCountdownBonusViewModelModeWALK_IN
                    ? getViewModelIsTimerAvailableIsTimerAvailableViewModelIsTimerAvailable : false;
            // Bits 0x40 and 0x20 are set only on the local copy and are not read again in this
            // pass.
            if((dirtyFlags & 0x1dL) != 0) {
                if(viewModelIsTimerAvailableHandWithViewModelIsTimerAvailableGet) {
                        dirtyFlags |= 0x40L;
                }
                else {
                        dirtyFlags |= 0x20L;
                }
            }


                // Example: mode WALK_IN with availability null unboxes to false and gives GONE;
                // WALK_IN with true gives VISIBLE; any other mode gives GONE.
                countdownTimerExpandedRootViewVISIBLEGONE = ((viewModelIsTimerAvailableHandWithViewModelIsTimerAvailableGet) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // batch finished
        if ((dirtyFlags & 0x1dL) != 0) {

            // Visibility is set on the include's root view, so the whole timer layout is shown or
            // hidden together.
            this.countdownTimerExpanded.getRoot().setVisibility(countdownTimerExpandedRootViewVISIBLEGONE);
        }
        // Mask 0x18 covers a new model or invalidate-all. A change in mode or availability alone
        // does not send the model down again.
        if ((dirtyFlags & 0x18L) != 0) {

            this.countdownTimerExpanded.setViewmodel(countdownBonusViewModel);
        }
        if ((dirtyFlags & 0x10L) != 0) {

            // Only invalidate-all reaches this block, so the rounded background is applied once
            // per full rebind. It uses fixed arguments and two colour resources resolved from the
            // button.
            com.melmetro.app.util.BindingAdaptersKt.applyRoundedBackground(this.russellButton, androidx.databinding.ViewDataBinding.getColorFromResource(this.russellButton, com.melmetro.app.R.color.transparent), 24, 0, 0, 0, 0, 1, androidx.databinding.ViewDataBinding.getColorFromResource(this.russellButton, com.melmetro.app.R.color.gray_2_of_7));
        }
        // Runs the include's pending bindings in this same pass, after its model and root
        // visibility have been set.
        androidx.databinding.ViewDataBinding.executeBindingsOn(this.countdownTimerExpanded);
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): countdownBonusViewModel.mode
        flag 1 (0x2L): countdownTimerExpanded
        flag 2 (0x4L): countdownBonusViewModel.isTimerAvailable
        flag 3 (0x8L): countdownBonusViewModel
        flag 4 (0x10L): null
        flags 5-6 (0x20L, 0x40L): timer visibility branches
        flags 7-8 (0x80L, 0x100L): mode == WALK_IN branches
    flag mapping end*/
    //end
}

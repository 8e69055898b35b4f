/*
 * Binds a countdown footer layout to a view model. Four Long LiveData counters (days, hours,
 * minutes, seconds) are formatted into two-digit text. A banner value fills the header, subheader
 * and multiplier texts, and a mode value switches the scan views and the walk-in indicator between
 * VISIBLE and GONE. A nullable Boolean drives the root's visibility. Setters and LiveData change
 * callbacks only OR bits into mDirtyFlags and request a rebind; executeBindings later takes and
 * clears those bits under the lock, re-reads just the sources whose bits are set, re-registers
 * their observers in slots 0 to 5, and writes the views. A click on the root reaches the view
 * model's openDetails through onSourceClick.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;


import com.melmetro.app.R;
import com.melmetro.app.store.CountdownBonusViewModel;
import com.melmetro.app.util.BindingAdaptersKt;

import app.click.ViewClickListener;

/**
 * Also serves as the click callback: the ViewClickListener built in the constructor with source id
 * 1 forwards root clicks to onSourceClick.
 */
public class CountdownBonusBindingImpl extends CountdownBonusFooterBinding implements ViewClickListener.ClickCallback {

    /**
     * Null because the layout includes no other bound layouts, so mapBindings only collects plain
     * views.
     */
    @androidx.annotation.Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps layout view ids to fixed slots 10 to 19 of the bindings array; slots 0 to 9 hold the
     * bound views whose tags the constructor clears. These slot numbers must agree with the casts
     * in the three-argument constructor.
     */
    @androidx.annotation.Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.left_barrier, 10);
        sViewsWithIds.put(R.id.countdown_holder, 11);
        sViewsWithIds.put(R.id.colon_days_hours, 12);
        sViewsWithIds.put(R.id.colon_hours_mins, 13);
        sViewsWithIds.put(R.id.colon_mins_secs, 14);
        sViewsWithIds.put(R.id.label_days, 15);
        sViewsWithIds.put(R.id.label_hours, 16);
        sViewsWithIds.put(R.id.label_mins, 17);
        sViewsWithIds.put(R.id.label_secs, 18);
        sViewsWithIds.put(R.id.arrowView, 19);
    }

    // views
    @NonNull
    public final ConstraintLayout mboundView0;
    // listeners
    @androidx.annotation.Nullable
    public final View.OnClickListener mCallback2;
    // dirty flags
    public long mDirtyFlags = -1L;

    /**
     * Collects the root's views into a 20-slot array, 10 bound views plus the 10 id-mapped ones,
     * and hands it to the constructor below.
     */
    public CountdownBonusBindingImpl(@androidx.annotation.Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 20, sIncludes, sViewsWithIds));
    }

    /**
     * Passes 6 as the local field count, one observer slot per LiveData handled in onFieldChange,
     * and casts array slots in the exact parameter order the superclass constructor expects;
     * swapping two slots would either throw ClassCastException or wire the wrong view to a field.
     */
    public CountdownBonusBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 6
                , (android.widget.ImageView) bindings[19]
                , (android.widget.ImageView) bindings[3]
                , (com.melmetro.app.widget.SKTextView) bindings[12]
                , (com.melmetro.app.widget.SKTextView) bindings[13]
                , (com.melmetro.app.widget.SKTextView) bindings[14]
                , (com.melmetro.app.widget.SKTextView) bindings[4]
                , (com.melmetro.app.widget.SKTextView) bindings[5]
                , (android.view.View) bindings[11]
                , (com.melmetro.app.widget.SKTextView) bindings[6]
                , (com.melmetro.app.widget.SKTextView) bindings[7]
                , (com.melmetro.app.widget.SKTextView) bindings[15]
                , (com.melmetro.app.widget.SKTextView) bindings[16]
                , (com.melmetro.app.widget.SKTextView) bindings[17]
                , (com.melmetro.app.widget.SKTextView) bindings[18]
                , (androidx.constraintlayout.widget.Barrier) bindings[10]
                , (com.melmetro.app.widget.SKTextView) bindings[8]
                , (com.melmetro.app.widget.SKTextView) bindings[2]
                , (com.melmetro.app.widget.SKTextView) bindings[9]
                , (android.widget.ImageView) bindings[1]
                );
        // Clears the tags mapBindings used to locate the bound views, leaving those tags free for
        // other use.
        this.barcodeImage.setTag(null);
        this.countDownBonusHeaderText.setTag(null);
        this.countDownBonusSubheaderLabel.setTag(null);
        this.daysCount.setTag(null);
        this.hoursCount.setTag(null);
        // The root ConstraintLayout sits in slot 0 and is kept here because the superclass has no
        // field for it; it receives the click listener and the visibility adapter.
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.minsCount.setTag(null);
        this.scanBonusMultiplier.setTag(null);
        this.secsCount.setTag(null);
        this.walkinIndicator.setTag(null);
        // Links the root view to this binding so the binding can be found again from the view.
        setRootTag(root);
        // listeners
        mCallback2 = new ViewClickListener(this, 1);
        // Runs last so the first rebind is requested only after every field, including mCallback2,
        // has been assigned.
        invalidateAll();
    }

    /**
     * Overwrites the flags with the single bit 0x100 rather than OR-ing it in. Every mask tested
     * in executeBindings includes that bit, so the next pass re-reads every source and sets every
     * view, which makes any discarded bits redundant.
     */
    @Override
    public void invalidateAll() {
        // The same lock guards every read and write of mDirtyFlags, so a bit set by a setter or
        // observer is not lost between the snapshot and the reset in executeBindings.
        synchronized (this) {
            mDirtyFlags = 0x100L;
        }
        requestRebind();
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
    public boolean setVariable(int variableId, @androidx.annotation.Nullable Object variable)  {
        boolean variableSet = true;
        if (25 == variableId) {
            setViewModel((com.melmetro.app.store.CountdownBonusViewModel) variable);
        }
        else if (56 == variableId) {
            setCountdownVisible((java.lang.Boolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelDays((androidx.lifecycle.MutableLiveData<java.lang.Long>) object, fieldId);
            case 1 :
                return onChangeViewModelSecs((androidx.lifecycle.MutableLiveData<java.lang.Long>) object, fieldId);
            case 2 :
                return onChangeViewModelTextHolder((androidx.lifecycle.MutableLiveData<com.melmetro.app.store.CountdownBonusViewModel.BannerContent>) object, fieldId);
            case 3 :
                return onChangeViewModelMode((androidx.lifecycle.MutableLiveData<com.melmetro.app.store.CountdownBonusViewModel.Mode>) object, fieldId);
            case 4 :
                return onChangeViewModelHours((androidx.lifecycle.MutableLiveData<java.lang.Long>) object, fieldId);
            case 5 :
                return onChangeViewModelMins((androidx.lifecycle.MutableLiveData<java.lang.Long>) object, fieldId);
        }
        return false;
    }
    /**
     * Only fieldId 0, a change of the whole value, marks bit 0x1; other field ids return false and
     * cause no rebind.
     */
    public final boolean onChangeViewModelDays(androidx.lifecycle.MutableLiveData<java.lang.Long> CountdownBonusViewModelDays, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Same pattern as the days handler, marking bit 0x2 for the seconds counter.
     */
    public final boolean onChangeViewModelSecs(androidx.lifecycle.MutableLiveData<java.lang.Long> CountdownBonusViewModelSecs, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * Marks bit 0x4, which refreshes the header, subheader and multiplier texts together.
     */
    public final boolean onChangeViewModelTextHolder(androidx.lifecycle.MutableLiveData<CountdownBonusViewModel.BannerContent> CountdownBonusViewModelTextHolder, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    /**
     * Marks bit 0x8, which recomputes the visibility of the scan views and the walk-in indicator.
     */
    public final boolean onChangeViewModelMode(androidx.lifecycle.MutableLiveData<com.melmetro.app.store.CountdownBonusViewModel.Mode> CountdownBonusViewModelMode, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    /**
     * Same pattern, marking bit 0x10 for the hours counter.
     */
    public final boolean onChangeViewModelHours(androidx.lifecycle.MutableLiveData<java.lang.Long> CountdownBonusViewModelHours, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    /**
     * Same pattern, marking bit 0x20 for the minutes counter.
     */
    public final boolean onChangeViewModelMins(androidx.lifecycle.MutableLiveData<java.lang.Long> CountdownBonusViewModelMins, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setViewModel(@androidx.annotation.Nullable CountdownBonusViewModel CountdownBonusViewModel) {
        this.viewModel = CountdownBonusViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(25);
        super.requestRebind();
    }
    @Override
    public void setCountdownVisible(@androidx.annotation.Nullable Boolean ShowFooter) {
        this.countdownVisible = ShowFooter;
        synchronized(this) {
            mDirtyFlags |= 0x80L;
        }
        notifyPropertyChanged(56);
        super.requestRebind();
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // A default here reaches a view only when its group is dirty and its source is absent,
        // because the write for each group is gated by the same mask as its computation.
        java.lang.String viewModelDaysCount = null;
        java.lang.String viewModelSecsCount = null;
        int scanVisibility = 0;
        androidx.lifecycle.LiveData viewModelMode = null;
        int walkinVisibility = 0;
        java.lang.String viewModelHoursCount = null;
        java.lang.String stringValueOfViewModelMinsOn = null;
        androidx.lifecycle.LiveData viewModelTextHolder = null;
        androidx.lifecycle.LiveData viewModelHours = null;
        com.melmetro.app.store.CountdownBonusViewModel.BannerContent viewModelTextHolderGetValue = null;
        long viewModelDaysCountStuff = 0;
        androidx.lifecycle.LiveData viewModelMins = null;
        java.lang.String viewModelTextHolderMultiplier = null;
        com.melmetro.app.store.CountdownBonusViewModel.Mode viewModelModeGetValue = null;
        java.lang.String viewModelTextHolderSubheader = null;
        long viewModelMinsStuff = 0;
        long viewModelSecsStuff = 0;
        long viewModelHoursStuff = 0;
        boolean countdownVisibleVar = false;
        boolean countdownVisibleIsNull = false;
        com.melmetro.app.store.CountdownBonusViewModel viewModel = this.viewModel;
        java.lang.String viewModelTextHolderHeader = null;
        androidx.lifecycle.LiveData viewModelDays = null;
        java.lang.Boolean countdownVisible = this.countdownVisible;
        androidx.lifecycle.LiveData viewModelSecs = null;

        // 0x17f covers bits 0x1 to 0x40 plus 0x100, so a pass triggered only by
        // setCountdownVisible (0x80) skips all view-model reads.
        if ((dirtyFlags & 0x17fL) != 0) {


            // Days block: runs for the days bit 0x1, a new view model 0x40 or invalidateAll 0x100.
            if ((dirtyFlags & 0x141L) != 0) {
                    // read viewModel != null ? viewModel.getDays() : null
                    viewModelDays = (viewModel != null) ? viewModel.getDays() : null;

                    // Moves the slot-0 observer to the current days LiveData, or drops it when
                    // that is null, so later value changes reach onFieldChange with localFieldId
                    // 0.
                    updateLiveDataRegistration(0, viewModelDays);


                    // read viewModel.getDays().getValue()
                    viewModelDaysCountStuff = androidx.databinding.ViewDataBinding.safeUnbox(viewModelDays != null ? (java.lang.Long) viewModelDays.getValue() : null);
                // Repeats the outer test and is always true at this point.
                if((dirtyFlags & 0x141L) != 0) {
                    // read viewModel.formatTwoDigits(viewModel.getDays().getValue())
                    if(viewModel != null) {
                    viewModelDaysCount = viewModel.formatTwoDigits(viewModelDaysCountStuff);
                    }
                }
            }
            // Seconds block, mask 0x142: same steps as days, using observer slot 1.
            if ((dirtyFlags & 0x142L) != 0) {
                    // read viewModel != null ? viewModel.getSeconds() : null
                    viewModelSecs = (viewModel != null) ? viewModel.getSeconds() : null;

                    updateLiveDataRegistration(1, viewModelSecs);


                    // read viewModel.getSeconds().getValue()
                    viewModelSecsStuff = androidx.databinding.ViewDataBinding.safeUnbox(viewModelSecs != null ? (java.lang.Long) viewModelSecs.getValue() : null);
                if((dirtyFlags & 0x142L) != 0) {
                    // read viewModel.formatTwoDigits(viewModel.getSeconds().getValue())
                    if(viewModel != null) {
                    viewModelSecsCount = viewModel.formatTwoDigits(viewModelSecsStuff);
                    }
                }
            }
            // Banner block, mask 0x144, observer slot 2. When the banner value is null, the three
            // strings stay null and all three text views are cleared.
            if ((dirtyFlags & 0x144L) != 0) {
                    // read viewModel != null ? viewModel.getBanner() : null
                    viewModelTextHolder = (viewModel != null) ? viewModel.getBanner() : null;

                    updateLiveDataRegistration(2, viewModelTextHolder);


                    // read viewModel.getBanner().getValue()
                    viewModelTextHolderGetValue = (viewModelTextHolder != null) ? (com.melmetro.app.store.CountdownBonusViewModel.BannerContent) viewModelTextHolder.getValue() : null;


                    if ((dirtyFlags & 0x144L) != 0) {
                        if(viewModelTextHolderGetValue != null) {
                            // read viewModel.getBanner().getValue().getSubheader()
                            viewModelTextHolderSubheader = viewModelTextHolderGetValue.getSubheader();
                            // read viewModel.getBanner().getValue().getMultiplier()
                            viewModelTextHolderMultiplier = viewModelTextHolderGetValue.getMultiplier();
                            // read viewModel.getBanner().getValue().getHeader()
                            viewModelTextHolderHeader = viewModelTextHolderGetValue.getHeader();
                        }
                    }
            }
            // Mode block, mask 0x148, observer slot 3. The mode is compared by identity with SCAN
            // and WALK_IN.
            if ((dirtyFlags & 0x148L) != 0) {
                    // read viewModel != null ? viewModel.getMode() : null
                    viewModelMode = (viewModel != null) ? viewModel.getMode() : null;

                    updateLiveDataRegistration(3, viewModelMode);


                    // read viewModel.getMode().getValue()
                    viewModelModeGetValue = (viewModelMode != null) ? (com.melmetro.app.store.CountdownBonusViewModel.Mode) viewModelMode.getValue() : null;

                    // read viewModel.getMode().getValue() == com.melmetro.app.store.CountdownBonusViewModel.Mode.SCAN
                    boolean viewModelModeValueScan = false;
                    // read viewModel.getMode().getValue() == com.melmetro.app.store.CountdownBonusViewModel.Mode.WALK_IN
                    boolean viewModelModeValueWalkIn = false;

                    if ((dirtyFlags & 0x148L) != 0) {
                            // read viewModel.getMode().getValue() == com.melmetro.app.store.CountdownBonusViewModel.Mode.SCAN
                            viewModelModeValueScan = (viewModelModeGetValue == com.melmetro.app.store.CountdownBonusViewModel.Mode.SCAN);
                        if((dirtyFlags & 0x148L) != 0) {
                            if(viewModelModeValueScan) {
                                    dirtyFlags |= 0x1000L;
                            }
                            else {
                                    dirtyFlags |= 0x800L;
                            }
                        }


                        // read viewModel.getMode().getValue() == com.melmetro.app.store.CountdownBonusViewModel.Mode.WALK_IN
                        viewModelModeValueWalkIn = (viewModelModeGetValue == com.melmetro.app.store.CountdownBonusViewModel.Mode.WALK_IN);
                        if((dirtyFlags & 0x148L) != 0) {
                            if(viewModelModeValueWalkIn) {
                                    dirtyFlags |= 0x400L;
                            }
                            else {
                                    dirtyFlags |= 0x200L;
                            }
                        }
                    }


                        // read viewModel.getMode().getValue() == com.melmetro.app.store.CountdownBonusViewModel.Mode.SCAN ? View.VISIBLE : View.GONE
                        scanVisibility = ((viewModelModeValueScan) ? (android.view.View.VISIBLE) : (android.view.View.GONE));

                        // read viewModel.getMode().getValue() == com.melmetro.app.store.CountdownBonusViewModel.Mode.WALK_IN ? View.VISIBLE : View.GONE
                        walkinVisibility = ((viewModelModeValueWalkIn) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            // Hours block, mask 0x150, observer slot 4.
            if ((dirtyFlags & 0x150L) != 0) {
                    // read viewModel != null ? viewModel.getHours() : null
                    viewModelHours = (viewModel != null) ? viewModel.getHours() : null;

                    updateLiveDataRegistration(4, viewModelHours);


                    // read viewModel.getHours().getValue()
                    viewModelHoursStuff = androidx.databinding.ViewDataBinding.safeUnbox(viewModelHours != null ? (java.lang.Long) viewModelHours.getValue() : null);
                if((dirtyFlags & 0x150L) != 0) {
                    // read viewModel.formatTwoDigits(viewModel.getHours().getValue())
                    if(viewModel != null) {
                    viewModelHoursCount = viewModel.formatTwoDigits(viewModelHoursStuff);
                    }
                }
            }
            // Minutes block, mask 0x160, observer slot 5.
            if ((dirtyFlags & 0x160L) != 0) {
                    // read viewModel != null ? viewModel.getMinutes() : null
                    viewModelMins = (viewModel != null) ? viewModel.getMinutes() : null;

                    updateLiveDataRegistration(5, viewModelMins);


                    // read viewModel.getMinutes().getValue()
                    viewModelMinsStuff = androidx.databinding.ViewDataBinding.safeUnbox(viewModelMins != null ? (java.lang.Long) viewModelMins.getValue() : null);
                if((dirtyFlags & 0x160L) != 0) {
                    // read viewModel.formatTwoDigits(viewModel.getMinutes().getValue())
                    if(viewModel != null) {
                    stringValueOfViewModelMinsOn = viewModel.formatTwoDigits(viewModelMinsStuff);
                    }
                }
            }
        }
        // 0x180 is the countdownVisible bit plus the invalidateAll bit.
        if ((dirtyFlags & 0x180L) != 0) {
                // read countdownVisible == null
                countdownVisibleIsNull = (countdownVisible) == (null);
            if ((dirtyFlags & 0x180L) != 0) {
                if(countdownVisibleIsNull) {
                        dirtyFlags |= 0x4000L;
                }
                else {
                        dirtyFlags |= 0x2000L;
                }
            }
        }

        if ((dirtyFlags & 0x180L) != 0) {
                // read countdownVisible == null ? false : countdownVisible.booleanValue()
                countdownVisibleVar = ((countdownVisibleIsNull) ? (false) : (countdownVisible.booleanValue()));
        }

        // The barcode image and the multiplier text share scanVisibility, so they always appear
        // and disappear together.
        if ((dirtyFlags & 0x148L) != 0) {

            this.barcodeImage.setVisibility(scanVisibility);
            this.scanBonusMultiplier.setVisibility(scanVisibility);
            this.walkinIndicator.setVisibility(walkinVisibility);
        }
        if ((dirtyFlags & 0x144L) != 0) {

            this.countDownBonusHeaderText.setText(viewModelTextHolderHeader);
            this.countDownBonusSubheaderLabel.setText(viewModelTextHolderSubheader);
            this.scanBonusMultiplier.setText(viewModelTextHolderMultiplier);
        }
        if ((dirtyFlags & 0x141L) != 0) {

            this.daysCount.setText(viewModelDaysCount);
        }
        if ((dirtyFlags & 0x150L) != 0) {

            this.hoursCount.setText(viewModelHoursCount);
        }
        // The listener never changes, so it is attached only on an invalidateAll pass.
        if ((dirtyFlags & 0x100L) != 0) {

            this.mboundView0.setOnClickListener(mCallback2);
        }
        if ((dirtyFlags & 0x180L) != 0) {

            // The root's visibility is handed to the applyVisibility adapter together with the
            // null-safe boolean.
            BindingAdaptersKt.applyVisibility(this.mboundView0, countdownVisibleVar);
        }
        if ((dirtyFlags & 0x160L) != 0) {

            this.minsCount.setText(stringValueOfViewModelMinsOn);
        }
        if ((dirtyFlags & 0x142L) != 0) {

            this.secsCount.setText(viewModelSecsCount);
        }
    }
    // callback impls
    @Override
    public final void onSourceClick(int sourceId, android.view.View callbackArg_0) {
        // viewModel
        com.melmetro.app.store.CountdownBonusViewModel viewModel = this.viewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;



        // sourceId is not checked because only callback id 1 exists; a click before a view model
        // is set does nothing.
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {

            // viewModel::openDetails

        viewModel.openDetails();
        }
    }
    /* flag mapping
        flag 0 (0x1L): viewModel.days
        flag 1 (0x2L): viewModel.secs
        flag 2 (0x4L): viewModel.textHolder
        flag 3 (0x8L): viewModel.mode
        flag 4 (0x10L): viewModel.hours
        flag 5 (0x20L): viewModel.mins
        flag 6 (0x40L): viewModel
        flag 7 (0x80L): countdownVisible
        flag 8 (0x100L): invalidateAll
        flag 9 (0x200L): viewModel.mode == com.melmetro.app.store.CountdownBonusViewModel.Mode.WALK_IN? View.VISIBLE : View.GONE
        flag 10 (0x400L): viewModel.mode == com.melmetro.app.store.CountdownBonusViewModel.Mode.WALK_IN? View.VISIBLE : View.GONE
        flag 11 (0x800L): viewModel.mode == com.melmetro.app.store.CountdownBonusViewModel.Mode.SCAN? View.VISIBLE : View.GONE
        flag 12 (0x1000L): viewModel.mode == com.melmetro.app.store.CountdownBonusViewModel.Mode.SCAN? View.VISIBLE : View.GONE
        flag 13 (0x2000L): countdownVisible == null
        flag 14 (0x4000L): countdownVisible == null
    flag mapping end*/
}

/*
 * Binds a countdown layout to a CountdownBonusViewModel, showing its days, hours, minutes and
 * seconds values as two-digit text in four text views. Each LiveData value owns one dirty bit (0x1
 * days, 0x2 secs, 0x4 hours, 0x8 mins), the model owns 0x10 and a full invalidation owns 0x20.
 * onFieldChange sets a value's bit when its LiveData reports a change, and setViewmodel sets the
 * model bit. executeBindings then recomputes and writes only the labels whose own bit, the model
 * bit or the full-invalidation bit is dirty. Reading each LiveData there also re-registers it
 * under its local field index, so later changes keep arriving.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import androidx.annotation.Nullable;

public class CountdownBonusBindingImpl2 extends CountdownTimerExpandedBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Eleven id-mapped views take slots 5 to 15. Slot 0 is the root ConstraintLayout, and 1 to
        // 4 hold the four count views whose tags the constructor clears.
        sViewsWithIds.put(com.melmetro.app.R.id.count_down_bonus_header_text, 5);
        sViewsWithIds.put(com.melmetro.app.R.id.count_down_bonus_subheader_label, 6);
        sViewsWithIds.put(com.melmetro.app.R.id.countdown_holder, 7);
        sViewsWithIds.put(com.melmetro.app.R.id.countdown_description, 8);
        sViewsWithIds.put(com.melmetro.app.R.id.colon_days_hours, 9);
        sViewsWithIds.put(com.melmetro.app.R.id.colon_hours_mins, 10);
        sViewsWithIds.put(com.melmetro.app.R.id.colon_mins_secs, 11);
        sViewsWithIds.put(com.melmetro.app.R.id.label_days, 12);
        sViewsWithIds.put(com.melmetro.app.R.id.label_hours, 13);
        sViewsWithIds.put(com.melmetro.app.R.id.label_mins, 14);
        sViewsWithIds.put(com.melmetro.app.R.id.label_secs, 15);
    }
    // views
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout rootLayout;
    // setting initially dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;

    public CountdownBonusBindingImpl2(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Sixteen slots: the root, four count views and eleven id-mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
    }
    public CountdownBonusBindingImpl2(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Local field count 4 reserves one observer slot per LiveData value, matching indices 0 to
        // 3 in onFieldChange and updateLiveDataRegistration.
        super(bindingComponent, root, 4
            , (com.melmetro.app.widget.SKTextView) bindings[9]
            , (com.melmetro.app.widget.SKTextView) bindings[10]
            , (com.melmetro.app.widget.SKTextView) bindings[11]
            , (com.melmetro.app.widget.SKTextView) bindings[5]
            , (com.melmetro.app.widget.SKTextView) bindings[6]
            , (com.melmetro.app.widget.SKTextView) bindings[8]
            , (android.view.View) bindings[7]
            , (com.melmetro.app.widget.SKTextView) bindings[1]
            , (com.melmetro.app.widget.SKTextView) bindings[2]
            , (com.melmetro.app.widget.SKTextView) bindings[12]
            , (com.melmetro.app.widget.SKTextView) bindings[13]
            , (com.melmetro.app.widget.SKTextView) bindings[14]
            , (com.melmetro.app.widget.SKTextView) bindings[15]
            , (com.melmetro.app.widget.SKTextView) bindings[3]
            , (com.melmetro.app.widget.SKTextView) bindings[4]
            );
        this.daysCount.setTag(null);
        this.hoursCount.setTag(null);
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.minsCount.setTag(null);
        this.secsCount.setTag(null);
        setRootTag(root);
        // Marks every label for its first fill; executeBindings runs later through the rebind
        // request.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns 0x20, the full-invalidation bit, which every label mask (0x31, 0x32,
                // 0x34, 0x38) includes.
                mDirtyFlags = 0x20L;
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
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 25 is the only variable id handled; any other id returns false without changing
        // anything.
        if (25 == variableId) {
            setViewmodel((com.melmetro.app.store.CountdownBonusViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The local field id says which LiveData changed. The casts hold because executeBindings
        // registers index 0 for days, 1 for seconds, 2 for hours and 3 for minutes.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelDays((androidx.lifecycle.MutableLiveData<java.lang.Long>) object, fieldId);
            case 1 :
                return onChangeViewModelSecs((androidx.lifecycle.MutableLiveData<java.lang.Long>) object, fieldId);
            case 2 :
                return onChangeViewModelHours((androidx.lifecycle.MutableLiveData<java.lang.Long>) object, fieldId);
            case 3 :
                return onChangeViewModelMins((androidx.lifecycle.MutableLiveData<java.lang.Long>) object, fieldId);
        }
        return false;
    }
    public final boolean onChangeViewModelDays(androidx.lifecycle.MutableLiveData<java.lang.Long> ViewModelDays, int fieldId) {
        // fieldId 0 means the LiveData value itself changed; only then is the days bit set and
        // true returned, which makes the base class schedule a rebind.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeViewModelSecs(androidx.lifecycle.MutableLiveData<java.lang.Long> ViewModelSecs, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeViewModelHours(androidx.lifecycle.MutableLiveData<java.lang.Long> ViewModelHours, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeViewModelMins(androidx.lifecycle.MutableLiveData<java.lang.Long> ViewModelMins, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    /**
     * Sets 0x10, which all four label masks include, so a new model (or null) recomputes every
     * label and moves all four LiveData registrations to the new model's values.
     */
    @Override
    public void setViewmodel(@Nullable com.melmetro.app.store.CountdownBonusViewModel Viewmodel) {
        this.viewmodel = Viewmodel;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(25);
        super.requestRebind();
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // Takes and clears the dirty bits under the lock, so changes made while this method runs
        // set fresh bits and get another pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.melmetro.app.store.CountdownBonusViewModel viewmodel = this.viewmodel;
        java.lang.String daysLabel = null;
        java.lang.String secsLabel = null;
        java.lang.String hoursLabel = null;
        java.lang.String minsLabel = null;

        // 0x3f covers all six bits, and each inner block tests its own mask: the value's bit plus
        // 0x10 (model) plus 0x20 (full invalidation). Example: only seconds changed, so dirtyFlags
        // is 0x2. ANDing 0x2 with 0x31, 0x34 and 0x38 gives zero, so only the 0x32 block runs and
        // the other three labels keep their text.
        if ((dirtyFlags & 0x3fL) != 0) {
            // observable live data
            androidx.lifecycle.LiveData<java.lang.Long> ViewModelDays = null;
            java.lang.Long ViewModelDaysGet = null;
            androidx.lifecycle.LiveData<java.lang.Long> ViewModelSecs = null;
            java.lang.Long ViewModelSecsGet = null;
            androidx.lifecycle.LiveData<java.lang.Long> ViewModelHours = null;
            java.lang.Long ViewModelHoursGet = null;
            androidx.lifecycle.LiveData<java.lang.Long> ViewModelMins = null;
            java.lang.Long ViewModelMinsGet = null;

            if ((dirtyFlags & 0x31L) != 0) {
                // read viewmodel.getDays()
                ViewModelDays = null;
                if (viewmodel != null) {
                    ViewModelDays = viewmodel.getDays();
                }
                // Points observer slot 0 at the model's current days LiveData, or clears it when
                // the model or its LiveData is null, so a replaced model stops feeding this label.
                updateLiveDataRegistration(0, ViewModelDays);


                if (ViewModelDays != null) {
                    // read viewmodel.getDays().getValue()
                    ViewModelDaysGet = ViewModelDays.getValue();
                }
                // safeUnbox turns a null value into 0, so a LiveData with no value yet is
                // formatted as zero instead of throwing.
                long ViewModelDaysGetUnboxed = ViewDataBinding.safeUnbox(ViewModelDaysGet);


                // read viewmodel.formatTwoDigits(ViewModelDaysGetUnboxed)
                daysLabel = null;
                // With no model the label stays null, and the text view is later given null text.
                if (viewmodel != null) {
                    daysLabel = viewmodel.formatTwoDigits(ViewModelDaysGetUnboxed);
                }
            }
            if ((dirtyFlags & 0x32L) != 0) {
                // read viewmodel.getSeconds()
                ViewModelSecs = null;
                if (viewmodel != null) {
                    ViewModelSecs = viewmodel.getSeconds();
                }
                // Observer slot 1 belongs to seconds, matching case 1 in onFieldChange and bit
                // 0x2.
                updateLiveDataRegistration(1, ViewModelSecs);


                if (ViewModelSecs != null) {
                    // read viewmodel.getSeconds().getValue()
                    ViewModelSecsGet = ViewModelSecs.getValue();
                }
                long ViewModelSecsGetUnboxed = ViewDataBinding.safeUnbox(ViewModelSecsGet);


                // read viewmodel.formatTwoDigits(ViewModelSecsGetUnboxed)
                secsLabel = null;
                if (viewmodel != null) {
                    secsLabel = viewmodel.formatTwoDigits(ViewModelSecsGetUnboxed);
                }
            }
            if ((dirtyFlags & 0x34L) != 0) {
                // read viewmodel.getHours()
                ViewModelHours = null;
                if (viewmodel != null) {
                    ViewModelHours = viewmodel.getHours();
                }
                // Slot 2 is hours, matching bit 0x4.
                updateLiveDataRegistration(2, ViewModelHours);


                if (ViewModelHours != null) {
                    // read viewmodel.getHours().getValue()
                    ViewModelHoursGet = ViewModelHours.getValue();
                }
                long ViewModelHoursGetUnboxed = ViewDataBinding.safeUnbox(ViewModelHoursGet);


                // read viewmodel.formatTwoDigits(ViewModelHoursGetUnboxed)
                hoursLabel = null;
                if (viewmodel != null) {
                    hoursLabel = viewmodel.formatTwoDigits(ViewModelHoursGetUnboxed);
                }
            }
            if ((dirtyFlags & 0x38L) != 0) {
                // read viewmodel.getMinutes()
                ViewModelMins = null;
                if (viewmodel != null) {
                    ViewModelMins = viewmodel.getMinutes();
                }
                // Slot 3 is minutes, matching bit 0x8.
                updateLiveDataRegistration(3, ViewModelMins);


                if (ViewModelMins != null) {
                    // read viewmodel.getMinutes().getValue()
                    ViewModelMinsGet = ViewModelMins.getValue();
                }
                long ViewModelMinsGetUnboxed = ViewDataBinding.safeUnbox(ViewModelMinsGet);


                // read viewmodel.formatTwoDigits(ViewModelMinsGetUnboxed)
                minsLabel = null;
                if (viewmodel != null) {
                    minsLabel = viewmodel.formatTwoDigits(ViewModelMinsGetUnboxed);
                }
            }
        }
        // Each setText uses the same mask as the block that computed its label, so a label is only
        // written when it was recomputed.
        if ((dirtyFlags & 0x31L) != 0) {
            this.daysCount.setText(daysLabel);
        }
        if ((dirtyFlags & 0x34L) != 0) {
            this.hoursCount.setText(hoursLabel);
        }
        if ((dirtyFlags & 0x38L) != 0) {
            this.minsCount.setText(minsLabel);
        }
        if ((dirtyFlags & 0x32L) != 0) {
            this.secsCount.setText(secsLabel);
        }
    }
    /* flag mapping
        flag 0 (0x1L): viewmodel.days
        flag 1 (0x2L): viewmodel.secs
        flag 2 (0x4L): viewmodel.hours
        flag 3 (0x8L): viewmodel.mins
        flag 4 (0x10L): viewmodel
        flag 5 (0x20L): null
    flag mapping end*/
}

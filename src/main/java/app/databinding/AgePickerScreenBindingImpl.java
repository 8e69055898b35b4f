/*
 * Binds the age-picker screen by wiring its three interval buttons to click listeners and routing
 * each click to the current AgeGateViewModel. The constructor locates the views, builds three
 * ViewClickListener objects carrying source ids 1 to 3, and invalidates everything. The next
 * executeBindings run then sees the 0x2 flag and attaches the listeners. At click time
 * onSourceClick switches on the source id and calls the matching model method. It reads viewModel
 * at that moment, so setting a new model needs no rebinding of listeners.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import androidx.annotation.Nullable;

import app.click.ViewClickListener;

public class AgePickerScreenBindingImpl extends AgePickerScreenBinding implements ViewClickListener.ClickCallback {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps view ids to slots in the bindings array: progress, title and subtitle take 4 to 6.
        // Slot 0 holds the root ScrollView and 1 to 3 hold the buttons, as the constructor's casts
        // show.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.melmetro.app.R.id.progress, 4);
        sViewsWithIds.put(com.melmetro.app.R.id.title, 5);
        sViewsWithIds.put(com.melmetro.app.R.id.subtitle, 6);
    }
    // views
    @NonNull
    public final android.widget.ScrollView scrollView;
    // listeners
    @Nullable
    public final android.view.View.OnClickListener mCallback1;
    @Nullable
    public final android.view.View.OnClickListener mCallback2;
    @Nullable
    public final android.view.View.OnClickListener mCallback3;
    // setting initially dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;

    public AgePickerScreenBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Seven slots cover the root, the three buttons and the three id-mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    public AgePickerScreenBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.melmetro.app.widget.SKButton) bindings[1]
            , (com.melmetro.app.widget.SKButton) bindings[3]
            , (com.melmetro.app.widget.SKButton) bindings[2]
            , (com.melmetro.app.widget.MultiScreenProgressBar) bindings[4]
            , (com.melmetro.app.widget.SKTextView) bindings[6]
            , (com.melmetro.app.widget.SKTextView) bindings[5]
            );
        // Clears the tags used to find these views now that they are held in fields.
        this.intervalOneButton.setTag(null);
        this.intervalThreeButton.setTag(null);
        this.intervalTwoButton.setTag(null);
        this.scrollView = (android.widget.ScrollView) bindings[0];
        this.scrollView.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new ViewClickListener(this, 3);
        // The source id, not the field name, decides the action: mCallback1 carries 3 (adult),
        // mCallback2 carries 1 (continue) and mCallback3 carries 2 (teen), per the switch in
        // onSourceClick.
        mCallback2 = new ViewClickListener(this, 1);
        mCallback3 = new ViewClickListener(this, 2);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, so a pending viewModel bit (0x1) is replaced by the
                // full-invalidation bit; executeBindings never tests 0x1.
                mDirtyFlags = 0x2L;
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
        // 61 is the only variable id accepted; any other id leaves the binding unchanged and
        // returns false.
        if (61 == variableId) {
            setViewModel((com.melmetro.app.launch.AgeGateViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered (local field count 0), so there is never a change to
        // react to.
        return false;
    }

    @Override
    public void setViewModel(@Nullable com.melmetro.app.launch.AgeGateViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(61);
        super.requestRebind();
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Listeners are attached only on a full invalidation, that is after construction or a
        // later invalidateAll; setViewModel alone sets 0x1 and skips this block.
        if ((dirtyFlags & 0x2L) != 0) {

            this.intervalOneButton.setOnClickListener(mCallback2);
            this.intervalThreeButton.setOnClickListener(mCallback1);
            this.intervalTwoButton.setOnClickListener(mCallback3);
        }
    }

    /**
     * Copies viewModel into a local so a concurrent setViewModel cannot change it between the null
     * check and the call; with no model set, clicks do nothing.
     */
    @Override
    public final void onSourceClick(int sourceId, android.view.View callbackArg_0) {
        // localize variables for thread safety
        com.melmetro.app.launch.AgeGateViewModel ViewModel = viewModel;
        // source ids match the callbacks created in the constructor
        switch (sourceId) {
            case 1:
                if (ViewModel != null) {
                    ViewModel.onContinueClicked();
                }
                break;
            case 2:
                if (ViewModel != null) {
                    ViewModel.onTeenSelected();
                }
                break;
            case 3:
                if (ViewModel != null) {
                    ViewModel.onAdultSelected();
                }
                break;
        }
    }
    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): null
    flag mapping end*/
}

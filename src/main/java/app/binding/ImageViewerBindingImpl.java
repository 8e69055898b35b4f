/*
 * Keeps button and text visibility and clickability in step with four Boolean LiveData values and
 * the selected index of the view model. Setting the view model or a LiveData change sets bits in
 * dirtyFlags and asks for a rebind. executeBindings then snapshots and clears the bits and
 * recomputes only the views whose mask overlaps them, re-registering each LiveData under a fixed
 * local id so its later changes come back through onFieldChange.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.viewpager2.widget.ViewPager2;

import com.melrario.camera.R;
import com.melrario.camera.imageviewer.ImageViewerRoller;

import androidx.annotation.Nullable;

import imageviewer.ImageViewerViewModel;

import viewutils.ViewUtils2;

public final class ImageViewerBindingImpl extends ImageViewerBinding {

    /**
     * Bit set of pending work, one bit per source as listed in the flag mapping at the end; starts
     * as all ones until the constructor's invalidateAll sets it to 0x20.
     */
    public long dirtyFlags = -1;

    @Nullable
    public static final SparseIntArray viewIdMap = new SparseIntArray();
    static {
        viewIdMap.put(R.id.toolbar_actionbar, 6);
        viewIdMap.put(R.id.v_toolbar_border, 7);
        viewIdMap.put(R.id.vp_image_display, 8);
        viewIdMap.put(R.id.gl_bottom, 9);
        viewIdMap.put(R.id.image_roller, 10);
        viewIdMap.put(R.id.view, 11);
        viewIdMap.put(R.id.act_image_viewer_posm_hidden, 12);
    }

    public ImageViewerBindingImpl(
            @Nullable DataBindingComponent bindingComponent, @NonNull View view) {
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 13, null, viewIdMap));
    }

    public ImageViewerBindingImpl(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        // Slot indices do not follow the parameter order: 3 is the title, 5 back, 2 counter, 1
        // share, 0 the root layout, 4 posm, 10 the roller, 6 the toolbar and 8 the pager.
        super(bindingComponent, view, (TextView) bindings[3], (ImageView) bindings[5], (TextView) bindings[2], (ImageView) bindings[1], (ConstraintLayout) bindings[0], (ImageView) bindings[4], (ImageViewerRoller) bindings[10], (Toolbar) bindings[6], (ViewPager2) bindings[8]);
        TextView hidden = (TextView) bindings[12];
        View border = (View) bindings[7];
        Guideline guideline = (Guideline) bindings[9];
        View view2 = (View) bindings[11];
        // Clearing the tags removes the markers that mapBindings used to find these views, so they
        // do not stay on the views.
        this.titleView.setTag(null);
        this.backButton.setTag(null);
        this.counterView.setTag(null);
        this.shareButton.setTag(null);
        this.rootLayout.setTag(null);
        this.posmButton.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs 0x20, the full-refresh bit contained in every mask in
            // executeBindings, so the next pass re-reads every source.
            dirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;

    }

    @Override
    public final boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only id 1 is recognised, the same id setViewModel passes to notifyPropertyChanged; any
        // other id returns false and changes nothing.
        if (1 == variableId) {
            setViewModel((ImageViewerViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public final void setViewModel(@Nullable ImageViewerViewModel viewModel) {
        // The field is written outside the lock; 0x10 is in every mask, so a new view model makes
        // the next pass re-read all sources and move the observers onto its LiveData objects.
        this.mViewModel = viewModel;
        synchronized (this) {
            dirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(1);
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateLiveDataRegistration: 0 canDeleteState, 1
        // posmEnabled, 2 canGoBackState, 3 isRefreshing; a true result makes the base class
        // request a rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelCanDeleteState((MutableLiveData) object, fieldId);
            case 1 :
                return onChangeViewModelPosmEnabled((MutableLiveData) object, fieldId);
            case 2 :
                return onChangeViewModelCanGoBackState((MutableLiveData) object, fieldId);
            case 3 :
                return onChangeViewModelIsRefreshing((MutableLiveData) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelCanDeleteState(MutableLiveData ViewModelCanDeleteState, int fieldId) {
        // LiveData changes arrive with field id 0, and only then is bit 0x1 set, so just the share
        // button section (mask 0x31) is redone; other ids return false and cause no rebind.
        if (fieldId == 0) {
            synchronized (this) {
                    dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelPosmEnabled(MutableLiveData ViewModelPosmEnabled, int fieldId) {
        // Bit 0x2 falls only in mask 0x32, so only the counter view is updated.
        if (fieldId == 0) {
            synchronized (this) {
                    dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelCanGoBackState(MutableLiveData ViewModelCanGoBackState, int fieldId) {
        // Bit 0x4 falls only in mask 0x34, touching only the back button.
        if (fieldId == 0) {
            synchronized (this) {
                    dirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelIsRefreshing(MutableLiveData ViewModelIsRefreshing, int fieldId) {
        // Bit 0x8 falls only in mask 0x38, touching only the title view.
        if (fieldId == 0) {
            synchronized (this) {
                    dirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        // Copy and clear the bits under the lock, then work on the copy, so a change signalled
        // while views are updating sets a fresh bit and triggers another pass instead of being
        // lost.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        ImageViewerViewModel viewModel = mViewModel;
        // These defaults stand in for sections whose mask misses dirtyFlags; each value is applied
        // only under the same mask it was computed with, so a default never reaches a view.
        boolean viewModelCanDeleteStateGetValue = false;
        int shareVisibility = 0;
        int posmVisibility = 0;
        boolean viewModelPosmEnabledGetValue = false;
        int counterVisibility = 0;
        boolean viewModelCanGoBackStateGetValue = false;
        int backVisibility = 0;
        int titleVisibility = 0;

        // 0x3f covers all six bits, and each inner mask is one source bit plus 0x30 (new view
        // model or full refresh); for example, dirtyFlags 0x4 passes only 0x34, while 0x10 passes
        // every mask.
        if ((dirtyFlags & 0x3fL) != 0) {
            if ((dirtyFlags & 0x31L) != 0) {
                // read viewModel.canDeleteState
                LiveData viewModelCanDeleteState = null;
                // With no view model the LiveData stays null, the registration for this slot is
                // dropped and safeUnbox yields false.
                if (viewModel != null) {
                    viewModelCanDeleteState = viewModel.getCanDeleteState();
                }
                updateLiveDataRegistration(0, viewModelCanDeleteState);
                viewModelCanDeleteStateGetValue = ViewDataBinding.safeUnbox(viewModelCanDeleteState != null ? (Boolean) viewModelCanDeleteState.getValue() : null);
                shareVisibility = ViewUtils2.toVisibility(viewModelCanDeleteStateGetValue, 4);
            }
            if ((dirtyFlags & 0x30L) != 0) {
                // read viewModel.selectedIndex
                int viewModelSelectedIndex = 0;
                if (viewModel != null) {
                    viewModelSelectedIndex = viewModel.getSelectedIndex();
                }
                // selectedIndex has no observer, so the posm button changes only when the view
                // model is set or everything is invalidated; an index of 0 or more gives true, -1
                // gives false.
                posmVisibility = ViewUtils2.toVisibility(viewModelSelectedIndex > -1, 8);
            }
            if ((dirtyFlags & 0x32L) != 0) {
                // read viewModel.posmEnabled
                LiveData viewModelPosmEnabled = null;
                if (viewModel != null) {
                    viewModelPosmEnabled = viewModel.getPosmEnabled();
                }
                updateLiveDataRegistration(1, viewModelPosmEnabled);
                viewModelPosmEnabledGetValue = ViewDataBinding.safeUnbox(viewModelPosmEnabled != null ? (Boolean) viewModelPosmEnabled.getValue() : null);
                counterVisibility = ViewUtils2.toVisibility(viewModelPosmEnabledGetValue, 4);
            }
            if ((dirtyFlags & 0x34L) != 0) {
                // read viewModel.canGoBackState
                LiveData viewModelCanGoBackState = null;
                if (viewModel != null) {
                    viewModelCanGoBackState = viewModel.getCanGoBackState();
                }
                updateLiveDataRegistration(2, viewModelCanGoBackState);
                viewModelCanGoBackStateGetValue = ViewDataBinding.safeUnbox(viewModelCanGoBackState != null ? (Boolean) viewModelCanGoBackState.getValue() : null);
                backVisibility = ViewUtils2.toVisibility(viewModelCanGoBackStateGetValue, 4);
            }
            if ((dirtyFlags & 0x38L) != 0) {
                // read viewModel.isRefreshing
                LiveData viewModelIsRefreshing = null;
                if (viewModel != null) {
                    viewModelIsRefreshing = viewModel.isRefreshing();
                }
                updateLiveDataRegistration(3, viewModelIsRefreshing);
                boolean viewModelIsRefreshingGetValue = ViewDataBinding.safeUnbox(viewModelIsRefreshing != null ? (Boolean) viewModelIsRefreshing.getValue() : null);
                titleVisibility = ViewUtils2.toVisibility(viewModelIsRefreshingGetValue, 4);
            }
        }
        if ((dirtyFlags & 0x38L) != 0) {
            this.titleView.setVisibility(titleVisibility);
        }
        if ((dirtyFlags & 0x34L) != 0) {
            // Clickability uses the same Boolean that chose the visibility, so the button is
            // clickable only while its flag is true.
            this.backButton.setClickable(viewModelCanGoBackStateGetValue);
            this.backButton.setVisibility(backVisibility);
        }
        if ((dirtyFlags & 0x32L) != 0) {
            this.counterView.setClickable(viewModelPosmEnabledGetValue);
            this.counterView.setVisibility(counterVisibility);
        }
        if ((dirtyFlags & 0x31L) != 0) {
            this.shareButton.setClickable(viewModelCanDeleteStateGetValue);
            this.shareButton.setVisibility(shareVisibility);
        }
        if ((dirtyFlags & 0x30L) != 0) {
            this.posmButton.setVisibility(posmVisibility);
        }
    }
    /* flag mapping
        flag 0 (0x1L): viewModel.canDeleteState
        flag 1 (0x2L): viewModel.posmEnabled
        flag 2 (0x4L): viewModel.canGoBackState
        flag 3 (0x8L): viewModel.isRefreshing
        flag 4 (0x10L): viewModel
        flag 5 (0x20L): null
    flag mapping end*/
}

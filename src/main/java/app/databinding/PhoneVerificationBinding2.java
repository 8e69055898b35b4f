/*
 * Binds the phone-verification issues screen to a PhoneVerificationEnterPhoneNumberViewModel:
 * three buttons call the view model's placeCall, showPhonePrompt and sendCode, and two progress
 * spinners follow the loading state of its placeCallData and sendCodeData LiveData. Setters and
 * LiveData callbacks only OR bits into mDirtyFlags and request a rebind. executeBindings later
 * takes and clears those bits under the object's lock and updates just the views whose inputs
 * changed. Bit 0x1 marks placeCallData, 0x2 sendCodeData, 0x4 the view model and 0x8 a full
 * invalidation, and each view update is guarded by the mask of the bits it depends on.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;

import androidx.annotation.Nullable;
import app.click.ViewClickListener;
import com.melmetro.app.account.PhoneVerificationEnterPhoneNumberViewModel;

@SuppressWarnings("unchecked")
public class PhoneVerificationBinding2 extends PhoneVerificationExperiencingIssuesScreenBinding implements ViewClickListener.ClickCallback {

    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts includes = null;
    /**
     * Maps the three static text views to binding slots 6 to 8 so mapBindings finds them by
     * resource id; the other slots are found through their binding tags, which the constructor
     * then clears.
     */
    @Nullable
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(com.melmetro.app.R.id.title, 6);
        sViewsWithIds.put(com.melmetro.app.R.id.subtitle, 7);
        sViewsWithIds.put(com.melmetro.app.R.id.paragraph, 8);
    }
    // views
    @NonNull
    public final android.widget.ScrollView scrollView;
    // listeners
    @Nullable
    public final android.view.View.OnClickListener primaryClickListener;
    @Nullable
    public final android.view.View.OnClickListener secondaryClickListener;
    @Nullable
    public final android.view.View.OnClickListener tertiaryClickListener;

    public PhoneVerificationBinding2(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // A slot count of 9 covers indices 0 to 8, the highest index used both in sViewsWithIds
        // and in the cast list below.
        this(bindingComponent, root, androidx.databinding.ViewDataBinding.mapBindings(bindingComponent, root, 9, includes, sViewsWithIds));
    }
    public PhoneVerificationBinding2(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 2 tells the superclass how many observable fields this binding tracks, matching
        // local ids 0 and 1 in onFieldChange.
        super(bindingComponent, root, 2
            , (com.melmetro.app.widget.SKButton) bindings[3]
            , (android.widget.ProgressBar) bindings[4]
            , (com.melmetro.app.widget.SKTextView) bindings[5]
            , (com.melmetro.app.widget.SKTextView) bindings[8]
            , (com.melmetro.app.widget.SKTextView) bindings[7]
            , (com.melmetro.app.widget.SKButton) bindings[1]
            , (android.widget.ProgressBar) bindings[2]
            , (com.melmetro.app.widget.SKTextView) bindings[6]
            );
        // Clearing each tag removes the marker mapBindings used to locate the view.
        this.callButton.setTag(null);
        this.callLoadingSpinner.setTag(null);
        this.linkButton.setTag(null);
        this.scrollView = (android.widget.ScrollView) bindings[0];
        this.scrollView.setTag(null);
        this.textButton.setTag(null);
        this.textLoadingSpinner.setTag(null);
        // Ties the root view to this binding so the binding can later be looked up from the root.
        setRootTag(root);
        // listeners
        primaryClickListener = new ViewClickListener(this, 2);
        secondaryClickListener = new ViewClickListener(this, 3);
        tertiaryClickListener = new ViewClickListener(this, 1);
        // Runs last so every view field above is assigned before the first rebind is requested.
        invalidateAll();
    }

    /**
     * Starts with every bit set; the constructor's invalidateAll then narrows it to 0x8, which
     * makes the first pass attach the listeners and recompute both spinners because 0x8 lies
     * inside both 0xd and 0xe.
     */
    public long mDirtyFlags = -1L;

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 8L;
        }
        // Schedules executeBindings instead of running it here, so several changes in a row fold
        // into one pass.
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
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Id 61 is the only variable this binding accepts; any other id returns false so the
        // caller can tell nothing was applied.
        if (61 == variableId) {
            setViewModel((PhoneVerificationEnterPhoneNumberViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(@Nullable PhoneVerificationEnterPhoneNumberViewModel Viewmodel) {
        this.viewModel = Viewmodel;
        synchronized(this) {
            // Bit 0x4 is inside both 0xd and 0xe, so a new view model makes the next pass re-read
            // both LiveData objects and re-register observers on them.
            mDirtyFlags |= 0x4L;
        }
        // Reports the change under the same id that setVariable accepts, for observers of this
        // binding.
        notifyPropertyChanged(61);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local ids match the updateLiveDataRegistration calls in executeBindings: 0 is
        // placeCallData and 1 is sendCodeData. Returning true asks the binding to rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeCallVerificationStatus((androidx.lifecycle.MutableLiveData<com.melmetro.app.fetchers.Resource<kotlin.Unit>>) object, fieldId);
            case 1 :
                return onChangeTextVerificationStatus((androidx.lifecycle.MutableLiveData<com.melmetro.app.fetchers.Resource<kotlin.Unit>>) object, fieldId);
        }
        return false;
    }
    public final boolean onChangeCallVerificationStatus(androidx.lifecycle.MutableLiveData<com.melmetro.app.fetchers.Resource<kotlin.Unit>> ViewmodelRequestCallVerificationStatus, int fieldId) {
        // Only field id 0 sets bit 0x1; any other id returns false and triggers no rebind.
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeTextVerificationStatus(androidx.lifecycle.MutableLiveData<com.melmetro.app.fetchers.Resource<kotlin.Unit>> ViewmodelRequestTextVerificationStatus, int fieldId) {
        // Same rule as the call status, but it sets bit 0x2 so only the sendCodeData block is
        // recomputed.
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // Copying and clearing the flags together under the lock means a change arriving during
        // this pass sets fresh bits for the next pass and is not lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Boolean viewModelCallLoadingBoolean0 = false;
        com.melmetro.app.fetchers.Resource<kotlin.Unit> viewModelPlaceCallDataValue = null;
        androidx.lifecycle.LiveData<com.melmetro.app.fetchers.Resource<kotlin.Unit>> viewModelPlaceCallData = null;
        PhoneVerificationEnterPhoneNumberViewModel viewModel = this.viewModel;
        java.lang.Boolean viewModelSendCodeLoadingBoolean0 = false;
        int viewModelCallLoadingViewGONEViewVISIBLE = 0;
        com.melmetro.app.fetchers.Resource<kotlin.Unit> viewModelSendCodeDataValue = null;
        int viewModelSendCodeLoadingViewGONEViewVISIBLE = 0;
        androidx.lifecycle.LiveData<com.melmetro.app.fetchers.Resource<kotlin.Unit>> viewModelSendCodeData = null;
        boolean viewModelCallLoadingBoolean0IsLoading1 = false;
        java.lang.Boolean viewModelCallLoadingBoolean = null;

        // 0xf covers all four input bits, so the value reads below are skipped when none of them
        // is set.
        if ((dirtyFlags & 0xfL) != 0) {


            // Mask 0xd is placeCallData, the view model or a full invalidation.
            if ((dirtyFlags & 0xdL) != 0) {

                    // With no view model the LiveData stays null, so registration 0 is dropped,
                    // the value is null, isLoading reads as false and the call spinner ends up
                    // GONE.
                    if (viewModel != null) {
                        // read viewModel.placeCallData
                        viewModelPlaceCallData = viewModel.getPlaceCallData();
                    }
                    // Registering under local id 0 routes later value changes to
                    // onChangeCallVerificationStatus; passing a different LiveData replaces the
                    // earlier observation.
                    updateLiveDataRegistration(0, viewModelPlaceCallData);


                if (viewModelPlaceCallData != null) {
                    // read viewModel.placeCallData.getValue()
                    viewModelPlaceCallDataValue = viewModelPlaceCallData.getValue();
                }


                    // read viewModel.placeCallData.getValue().isLoading()
                    viewModelCallLoadingBoolean = viewModelPlaceCallDataValue != null ? viewModelPlaceCallDataValue.isLoading() : false;
                    // read Boolean.valueOf(viewModel.placeCallData.getValue().isLoading())
                    viewModelCallLoadingBoolean0 = java.lang.Boolean.valueOf(viewModelCallLoadingBoolean);
                if((dirtyFlags & 0xdL) != 0) {
                    if(viewModelCallLoadingBoolean0) {
                            dirtyFlags |= 0x80L;
                    }
                    else {
                            dirtyFlags |= 0x40L;
                    }
                }


                    // read Boolean.valueOf(viewModel.placeCallData.getValue().isLoading()) ? View.VISIBLE : View.GONE
                    viewModelCallLoadingViewGONEViewVISIBLE = ((viewModelCallLoadingBoolean0) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            // Mask 0xe repeats the block above for sendCodeData, registered under local id 1 and
            // feeding the text spinner.
            if ((dirtyFlags & 0xeL) != 0) {

                    if (viewModel != null) {
                        // read viewModel.sendCodeData
                        viewModelSendCodeData = viewModel.getSendCodeData();
                    }
                    updateLiveDataRegistration(1, viewModelSendCodeData);


                if (viewModelSendCodeData != null) {
                    // read viewModel.sendCodeData.getValue()
                    viewModelSendCodeDataValue = viewModelSendCodeData.getValue();
                }


                    // read viewModel.sendCodeData.getValue().isLoading()
                    viewModelCallLoadingBoolean0IsLoading1 = viewModelSendCodeDataValue != null ? viewModelSendCodeDataValue.isLoading() : false;
                    // read Boolean.valueOf(viewModel.sendCodeData.getValue().isLoading())
                    viewModelSendCodeLoadingBoolean0 = java.lang.Boolean.valueOf(viewModelCallLoadingBoolean0IsLoading1);
                if((dirtyFlags & 0xeL) != 0) {
                    if(viewModelSendCodeLoadingBoolean0) {
                            dirtyFlags |= 0x20L;
                    }
                    else {
                            dirtyFlags |= 0x10L;
                    }
                }


                    // read Boolean.valueOf(viewModel.sendCodeData.getValue().isLoading()) ? View.VISIBLE : View.GONE
                    viewModelSendCodeLoadingViewGONEViewVISIBLE = ((viewModelSendCodeLoadingBoolean0) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
        }
        // Bit 0x8 comes only from invalidateAll, so the listeners are attached on the first pass
        // and after full invalidations, not on every data change.
        if ((dirtyFlags & 0x8L) != 0) {

            this.callButton.setOnClickListener(primaryClickListener);
            this.linkButton.setOnClickListener(secondaryClickListener);
            this.textButton.setOnClickListener(tertiaryClickListener);
        }
        // Example: placeCallData holding a value whose isLoading() is true gives View.VISIBLE; a
        // null value or false gives View.GONE.
        if ((dirtyFlags & 0xdL) != 0) {

            this.callLoadingSpinner.setVisibility(viewModelCallLoadingViewGONEViewVISIBLE);
        }
        // textLoadingSpinner follows the loading state of sendCodeData in the same way.
        if ((dirtyFlags & 0xeL) != 0) {

            this.textLoadingSpinner.setVisibility(viewModelSendCodeLoadingViewGONEViewVISIBLE);
        }
    }
    // Listener Stub Implementations
    @Override
    public final void onSourceClick(int callbackId, android.view.View callbackArg_0) {

        // Ids come from the ViewClickListener instances built in the constructor; an id with no
        // case is ignored.
        switch(callbackId) {
            // Id 1 comes from tertiaryClickListener on textButton. Each case copies the view model
            // into a local once and skips the call when it is null, so a click before
            // setViewModel, or after it was set to null, does nothing.
            case 1 :
                {
                    // viewModel.sendCode()
                    PhoneVerificationEnterPhoneNumberViewModel viewModel = this.viewModel;
                    // viewModel != null
                    boolean viewModelJavaLangObjectNull = false;



                    viewModelJavaLangObjectNull = (viewModel) != (null);
                    if (viewModelJavaLangObjectNull) {


                        viewModel.sendCode();
                    }
                    break;
                }
            // Id 2 comes from primaryClickListener on callButton.
            case 2 :
                {
                    // viewModel.placeCall()
                    PhoneVerificationEnterPhoneNumberViewModel viewModel = this.viewModel;
                    // viewModel != null
                    boolean viewModelJavaLangObjectNull = false;



                    viewModelJavaLangObjectNull = (viewModel) != (null);
                    if (viewModelJavaLangObjectNull) {


                        viewModel.placeCall();
                    }
                    break;
                }
            // Id 3 comes from secondaryClickListener on linkButton.
            case 3 :
                {
                    // viewModel.showPhonePrompt()
                    PhoneVerificationEnterPhoneNumberViewModel viewModel = this.viewModel;
                    // viewModel != null
                    boolean viewModelJavaLangObjectNull = false;



                    viewModelJavaLangObjectNull = (viewModel) != (null);
                    if (viewModelJavaLangObjectNull) {


                        viewModel.showPhonePrompt();
                    }
                    break;
                }
        }
    }
}

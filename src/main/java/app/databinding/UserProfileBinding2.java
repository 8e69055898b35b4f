/*
 * Connects the user profile screen's views to a UserProfileViewModel. A view model given through
 * setVariable or setViewModel is read in executeBindings, which pulls the email, first and last
 * name, profile entity and banner flag from its LiveData, registers each LiveData under local ids
 * 0 to 4, and writes text and visibility onto the views. Changes from those LiveData arrive
 * through onFieldChange, which sets one bit each in mDirtyFlags; the next executeBindings
 * refreshes only the views whose masks match. Edits in the email and name fields flow back through
 * three inverse listeners, and clicks on seventeen views reach onSourceClick with an id that picks
 * the view model method. mDirtyFlags is shared by all these paths and is read and updated under
 * synchronized(this).
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.annotation.Nullable;
import app.click.ViewClickListener;
import com.melmetro.app.account.UserProfileEntity;
import com.melmetro.app.viewmodel.UserProfileViewModel;

public class UserProfileBinding2 extends UserProfileBinding implements ViewClickListener.ClickCallback {
    
    /**
     * No included layouts, so mapBindings is given null for them.
     */
    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    
    /**
     * Maps view resource ids to their slot in the bindings array built by mapBindings; the static
     * block below fills slots 24 to 44.
     */
    @Nullable
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    
    /**
     * Two-way path for the email field: on each text change it reads the field's current text and
     * stores it in the view model's email LiveData. Nothing is written when the view model or that
     * LiveData is null. If that LiveData is the one registered under local id 0, the new value
     * reaches onChangeEmail, which sets 0x1 for the next pass.
     */
    public androidx.databinding.InverseBindingListener emailInverseBindingListener = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            String emailProp = TextViewBindingAdapter.getTextString(emailEditText);
            UserProfileViewModel userProfileViewModel = viewModel;
            if ((userProfileViewModel) != null) {
                androidx.lifecycle.MutableLiveData<String> emailLiveData = userProfileViewModel.getEmail();
                if (emailLiveData != null) {
                    emailLiveData.setValue(emailProp);
                }
            }
        }
    };
    
    /**
     * Same pattern as the email listener, for the first name field; the LiveData it writes is the
     * one registered under local id 4, whose changes set 0x10.
     */
    public androidx.databinding.InverseBindingListener firstNameInverseBindingListener = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            String firstNameProp = TextViewBindingAdapter.getTextString(firstNameEditText);
            UserProfileViewModel userProfileViewModel = viewModel;
            if ((userProfileViewModel) != null) {
                androidx.lifecycle.MutableLiveData<String> firstNameLiveData = userProfileViewModel.getFirstName();
                if (firstNameLiveData != null) {
                    firstNameLiveData.setValue(firstNameProp);
                }
            }
        }
    };
    /**
     * Same pattern again, for the last name field; its LiveData sits at local id 1, whose changes
     * set 0x2.
     */
    public androidx.databinding.InverseBindingListener lastNameInverseBindingListener = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            String lastNameProp = TextViewBindingAdapter.getTextString(lastNameEditText);
            UserProfileViewModel userProfileViewModel = viewModel;
            if ((userProfileViewModel) != null) {
                androidx.lifecycle.MutableLiveData<String> lastNameLiveData = userProfileViewModel.getLastName();
                if (lastNameLiveData != null) {
                    lastNameLiveData.setValue(lastNameProp);
                }
            }
        }
    };
    
    // to determine whether this binding is dirty or not if any variables changes
    public long mDirtyFlags = -1L;
    
    // views
    @NonNull
    public final ConstraintLayout rootLayout;
    // listeners
    @Nullable
    public final View.OnClickListener clickListener3;
    /**
     * Each clickListenerN is a ViewClickListener built in the constructor with this binding and id
     * N. executeBindings attaches each one to exactly one view, and a click on that view reaches
     * onSourceClick with N.
     */
    @Nullable
    public final View.OnClickListener clickListener11;
    @Nullable
    public final View.OnClickListener clickListener7;
    @Nullable
    public final android.view.View.OnClickListener clickListener6;
    @Nullable
    public final android.view.View.OnClickListener clickListener14;
    @Nullable
    public final android.view.View.OnClickListener clickListener12;
    @Nullable
    public final android.view.View.OnClickListener clickListener8;
    @Nullable
    public final android.view.View.OnClickListener clickListener15;
    @Nullable
    public final android.view.View.OnClickListener clickListener13;
    @Nullable
    public final android.view.View.OnClickListener clickListener1;
    @Nullable
    public final android.view.View.OnClickListener clickListener9;
    @Nullable
    public final android.view.View.OnClickListener clickListener16;
    @Nullable
    public final android.view.View.OnClickListener clickListener4;
    @Nullable
    public final android.view.View.OnClickListener clickListener2;
    @Nullable
    public final android.view.View.OnClickListener clickListener10;
    @Nullable
    public final android.view.View.OnClickListener clickListener5;
    @Nullable
    public final android.view.View.OnClickListener clickListener17;
    
    static {
        // These slots hold views that are captured by id only; no expression or listener in
        // executeBindings writes to them. Together with slots 0 to 23 they make up the 45 slots
        // that the first constructor allocates.
        sViewsWithIds.put(com.melmetro.app.R.id.profile_container, 24);
        sViewsWithIds.put(com.melmetro.app.R.id.form_container, 25);
        sViewsWithIds.put(com.melmetro.app.R.id.first_name_label, 26);
        sViewsWithIds.put(com.melmetro.app.R.id.first_name_error_label, 27);
        sViewsWithIds.put(com.melmetro.app.R.id.last_name_label, 28);
        sViewsWithIds.put(com.melmetro.app.R.id.last_name_error_label, 29);
        sViewsWithIds.put(com.melmetro.app.R.id.email_label, 30);
        sViewsWithIds.put(com.melmetro.app.R.id.email_error_label, 31);
        sViewsWithIds.put(com.melmetro.app.R.id.password_label, 32);
        sViewsWithIds.put(com.melmetro.app.R.id.password_edit_text, 33);
        sViewsWithIds.put(com.melmetro.app.R.id.login_method_label, 34);
        sViewsWithIds.put(com.melmetro.app.R.id.phone_label, 35);
        sViewsWithIds.put(com.melmetro.app.R.id.fixed_prefix_text, 36);
        sViewsWithIds.put(com.melmetro.app.R.id.phone_error_label, 37);
        sViewsWithIds.put(com.melmetro.app.R.id.user_profile_phone_verification_explanation, 38);
        sViewsWithIds.put(com.melmetro.app.R.id.birthday_label, 39);
        sViewsWithIds.put(com.melmetro.app.R.id.gender_label, 40);
        sViewsWithIds.put(com.melmetro.app.R.id.gender_buttons_container, 41);
        sViewsWithIds.put(com.melmetro.app.R.id.save_button_container, 42);
        sViewsWithIds.put(com.melmetro.app.R.id.date_picker_container, 43);
        sViewsWithIds.put(com.melmetro.app.R.id.date_picker, 44);
    }
    
    /**
     * Builds the 45-slot bindings array from the inflated root and passes it to the array
     * constructor, which reads slot 0 as the root layout.
     */
    public UserProfileBinding2(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 45, sIncludes, sViewsWithIds));
    }
    
    /**
     * Casts each slot to the view type the parent binding expects and hands them up. The leading 5
     * is the count of observed local fields, matching local ids 0 to 4 in onFieldChange and
     * updateLiveDataRegistration.
     */
    public UserProfileBinding2(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 5
                , (com.melmetro.app.widget.SKEditText) bindings[15]
                , (com.melmetro.app.widget.SKTextView) bindings[39]
                , (android.view.View) bindings[21]
                , (android.widget.ImageView) bindings[1]
                , (com.melmetro.app.widget.SKButton) bindings[2]
                , (android.widget.DatePicker) bindings[44]
                , (com.melmetro.app.widget.UserEventTextView) bindings[22]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[43]
                , (com.melmetro.app.widget.UserEventTextView) bindings[23]
                , (com.melmetro.app.widget.SKTextView) bindings[19]
                , (com.melmetro.app.widget.SKEditText) bindings[5]
                , (com.melmetro.app.widget.SKTextView) bindings[31]
                , (com.melmetro.app.widget.SKTextView) bindings[30]
                , (com.melmetro.app.widget.SKEditText) bindings[3]
                , (com.melmetro.app.widget.SKTextView) bindings[27]
                , (com.melmetro.app.widget.SKTextView) bindings[26]
                , (com.melmetro.app.widget.SKTextView) bindings[36]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[25]
                , (android.widget.LinearLayout) bindings[41]
                , (android.widget.Button) bindings[16]
                , (com.melmetro.app.widget.SKTextView) bindings[40]
                , (android.widget.Button) bindings[17]
                , (android.widget.Button) bindings[18]
                , (com.melmetro.app.widget.SKEditText) bindings[4]
                , (com.melmetro.app.widget.SKTextView) bindings[29]
                , (com.melmetro.app.widget.SKTextView) bindings[28]
                , (com.melmetro.app.widget.SKButton) bindings[7]
                , (com.melmetro.app.widget.SKButton) bindings[9]
                , (com.melmetro.app.widget.SKButton) bindings[10]
                , (androidx.constraintlayout.widget.Group) bindings[12]
                , (com.melmetro.app.widget.SKTextView) bindings[34]
                , (com.melmetro.app.widget.SKEditText) bindings[33]
                , (androidx.constraintlayout.widget.Group) bindings[11]
                , (com.melmetro.app.widget.SKTextView) bindings[32]
                , (com.melmetro.app.widget.SKTextView) bindings[6]
                , (com.melmetro.app.widget.SKTextView) bindings[8]
                , (com.melmetro.app.widget.SKEditText) bindings[13]
                , (com.melmetro.app.widget.SKTextView) bindings[37]
                , (com.melmetro.app.widget.SKTextView) bindings[35]
                , (com.melmetro.app.widget.SKTextView) bindings[14]
                , (android.widget.ScrollView) bindings[24]
                , (com.melmetro.app.widget.SKButton) bindings[20]
                , (android.widget.RelativeLayout) bindings[42]
                , (com.melmetro.app.widget.SKTextView) bindings[38]
                );
        // Each view that executeBindings later writes to, by listener, text or visibility, has its
        // tag reset to null here once it has been captured.
        this.birthdayEditText.setTag(null);
        this.closeDatePicker.setTag(null);
        this.customizeProfileBanner.setTag(null);
        this.customizeProfileButton.setTag(null);
        this.datePickerCancel.setTag(null);
        this.datePickerDone.setTag(null);
        this.deleteAccountButton.setTag(null);
        this.emailEditText.setTag(null);
        this.firstNameEditText.setTag(null);
        this.genderFemaleButton.setTag(null);
        this.genderMaleButton.setTag(null);
        this.genderOtherButton.setTag(null);
        this.lastNameEditText.setTag(null);
        this.loginMethodEmailButton.setTag(null);
        this.loginMethodFacebookButton.setTag(null);
        this.loginMethodGoogleButton.setTag(null);
        this.loginMethodGroup.setTag(null);
        // Slot 0 is the layout's root ConstraintLayout.
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.passwordGroup.setTag(null);
        this.passwordTapLabel.setTag(null);
        this.passwordTapLabel2.setTag(null);
        this.phoneEditText.setTag(null);
        this.phoneTapLabel.setTag(null);
        this.saveButton.setTag(null);
        // Stores this binding as the tag of the root view.
        setRootTag(root);
        // listeners
        this.clickListener3 = new ViewClickListener(this, 3);
        this.clickListener11 = new ViewClickListener(this, 11);
        this.clickListener7 = new ViewClickListener(this, 7);
        this.clickListener6 = new ViewClickListener(this, 6);
        this.clickListener14 = new ViewClickListener(this, 14);
        this.clickListener12 = new ViewClickListener(this, 12);
        this.clickListener8 = new ViewClickListener(this, 8);
        this.clickListener15 = new ViewClickListener(this, 15);
        this.clickListener13 = new ViewClickListener(this, 13);
        this.clickListener1 = new ViewClickListener(this, 1);
        this.clickListener9 = new ViewClickListener(this, 9);
        this.clickListener16 = new ViewClickListener(this, 16);
        this.clickListener4 = new ViewClickListener(this, 4);
        this.clickListener2 = new ViewClickListener(this, 2);
        this.clickListener10 = new ViewClickListener(this, 10);
        this.clickListener5 = new ViewClickListener(this, 5);
        this.clickListener17 = new ViewClickListener(this, 17);
        // Runs last so the click listener fields, which executeBindings attaches under the 0x40
        // bit, already exist when the first rebind is requested.
        invalidateAll();
    }
    
    /**
     * Receives every click from the ViewClickListener fields. An id outside 1 to 17 matches no
     * case and does nothing.
     */
    @Override
    public final void onSourceClick(int sourceId, android.view.View callbackArg_0) {
        UserProfileViewModel userProfileViewModel;
        // sourceId is the id the firing ViewClickListener was created with
        switch(sourceId) {
            // Several ids share a method: 1 and 2 (banner and button) both call
            // onCustomizeProfileClicked, 3 and 5 (the two password labels) both call
            // onPasswordClicked, and 15 and 16 (close and cancel) both call onDatePickerClosed. In
            // every case, a null viewModel turns the click into a no-op.
            case 1: {
                userProfileViewModel = viewModel;
                boolean viewModelJavaNull = (userProfileViewModel) != null;
                if (viewModelJavaNull) {
                    userProfileViewModel.onCustomizeProfileClicked();
                }
                break;
            }
            case 2: {
                userProfileViewModel = viewModel;
                boolean viewModelJavaNull = (userProfileViewModel) != null;
                if (viewModelJavaNull) {
                    userProfileViewModel.onCustomizeProfileClicked();
                }
                break;
            }
            case 3: {
                userProfileViewModel = viewModel;
                boolean viewModelJavaNull = (userProfileViewModel) != null;
                if (viewModelJavaNull) {
                    userProfileViewModel.onPasswordClicked();
                }
                break;
            }
            case 4: {
                userProfileViewModel = viewModel;
                boolean viewModelJavaNull = (userProfileViewModel) != null;
                if (viewModelJavaNull) {
                    userProfileViewModel.onEmailLoginMethodClicked();
                }
                break;
            }
            case 5: {
                userProfileViewModel = viewModel;
                boolean viewModelJavaNull = (userProfileViewModel) != null;
                if (viewModelJavaNull) {
                    userProfileViewModel.onPasswordClicked();
                }
                break;
            }
            case 6: {
                userProfileViewModel = viewModel;
                boolean viewModelJavaNull = (userProfileViewModel) != null;
                if (viewModelJavaNull) {
                    userProfileViewModel.onFacebookLoginMethodClicked();
                }
                break;
            }
            case 7: {
                userProfileViewModel = viewModel;
                boolean viewModelJavaNull = (userProfileViewModel) != null;
                if (viewModelJavaNull) {
                    userProfileViewModel.onGoogleLoginMethodClicked();
                }
                break;
            }
            case 8: {
                userProfileViewModel = viewModel;
                boolean viewModelJavaNull = (userProfileViewModel) != null;
                if (viewModelJavaNull) {
                    userProfileViewModel.onPhoneClicked();
                }
                break;
            }
            case 9: {
                userProfileViewModel = viewModel;
                boolean viewModelJavaNull = (userProfileViewModel) != null;
                if (viewModelJavaNull) {
                    userProfileViewModel.onBirthdayClicked();
                }
                break;
            }
            case 10: {
                userProfileViewModel = viewModel;
                boolean viewModelJavaNull = (userProfileViewModel) != null;
                if (viewModelJavaNull) {
                    userProfileViewModel.onFemaleGenderClicked();
                }
                break;
            }
            case 11: {
                userProfileViewModel = viewModel;
                boolean viewModelJavaNull = (userProfileViewModel) != null;
                if (viewModelJavaNull) {
                    userProfileViewModel.onMaleGenderClicked();
                }
                break;
            }
            case 12: {
                userProfileViewModel = viewModel;
                boolean viewModelJavaNull = (userProfileViewModel) != null;
                if (viewModelJavaNull) {
                    userProfileViewModel.onOtherGenderClicked();
                }
                break;
            }
            case 13: {
                userProfileViewModel = viewModel;
                boolean viewModelJavaNull = (userProfileViewModel) != null;
                if (viewModelJavaNull) {
                    userProfileViewModel.onDeleteAccountClicked();
                }
                break;
            }
            case 14: {
                userProfileViewModel = viewModel;
                boolean viewModelJavaNull = (userProfileViewModel) != null;
                if (viewModelJavaNull) {
                    userProfileViewModel.onSaveClicked();
                }
                break;
            }
            case 15: {
                userProfileViewModel = viewModel;
                boolean viewModelJavaNull = (userProfileViewModel) != null;
                if (viewModelJavaNull) {
                    userProfileViewModel.onDatePickerClosed();
                }
                break;
            }
            case 16: {
                userProfileViewModel = viewModel;
                boolean viewModelJavaNull = (userProfileViewModel) != null;
                if (viewModelJavaNull) {
                    userProfileViewModel.onDatePickerClosed();
                }
                break;
            }
            case 17: {
                userProfileViewModel = viewModel;
                boolean viewModelJavaNull = (userProfileViewModel) != null;
                if (viewModelJavaNull) {
                    userProfileViewModel.onDatePickerDone();
                }
                break;
            }
        }
    }
    
    /**
     * Returns true while any dirty bit is set. This includes the time after construction until the
     * first executeBindings clears the bits.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only variable id 61 is recognised, and it is forwarded to setViewModel. A non-null object of
     * another type makes that cast throw ClassCastException. Any other id changes nothing and
     * returns false.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (61 == variableId) {
            setViewModel((com.melmetro.app.viewmodel.UserProfileViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Replaces all pending bits with 0x40 alone. Every mask in executeBindings includes 0x40, so
     * the next pass recomputes every value and reattaches the listeners and text watchers.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 64;
        }
        requestRebind();
    }
    
    /**
     * Dispatches by the local id each LiveData was registered with in executeBindings: 0 email, 1
     * last name, 2 user profile, 3 banner visibility, 4 first name. The cast must match the type
     * registered at that id. An unknown id returns false and marks nothing dirty.
     */
    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeEmail((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeLastName((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 2 :
                return onChangeUserProfile((androidx.lifecycle.LiveData<com.melmetro.app.account.UserProfileEntity>) object, fieldId);
            case 3 :
                return onChangeCustomizeBannerVisibility((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 4 :
                return onChangeFirstName((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
        }
        return false;
    }
    
    /**
    * Sets the variable {@code viewModel} to {@code viewModel}
    */
    @Override
    public void setViewModel(@Nullable com.melmetro.app.viewmodel.UserProfileViewModel viewModel) {
        // The field is assigned before the bit is set, so the rebind this requests reads the new
        // view model. 0x20 is part of every data mask, so all five LiveData are fetched again from
        // it and re-registered.
        this.viewModel = viewModel;
        synchronized(this) {
            mDirtyFlags |= 0x20;
        }
        // Announces the change under id 61, the same id that setVariable accepts.
        notifyPropertyChanged(61);
        super.requestRebind();
    }
    
    /**
     * Only fieldId 0, a change of the LiveData's value, counts; it sets 0x4, and any other fieldId
     * returns false. Under 0x4, executeBindings re-evaluates the birthday text, the phone text and
     * hint, and the three group and label visibilities.
     */
    public final boolean onChangeUserProfile(androidx.lifecycle.LiveData<UserProfileEntity> userProfileLiveData, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x4;
            }
            return true;
        }
        return false;
    }
    
    /**
     * A value change (fieldId 0) sets 0x10, which reruns only the first name section of
     * executeBindings.
     */
    public final boolean onChangeFirstName(androidx.lifecycle.MutableLiveData<String> firstName, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x10;
            }
            return true;
        }
        return false;
    }
    
    /**
     * A value change (fieldId 0) sets 0x8, which reruns only the banner visibility section.
     */
    public final boolean onChangeCustomizeBannerVisibility(androidx.lifecycle.MutableLiveData<Boolean> customizeProfileBannerVisibility, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x8;
            }
            return true;
        }
        return false;
    }
    
    /**
     * A value change (fieldId 0) sets 0x2, which reruns only the last name section.
     */
    public final boolean onChangeLastName(androidx.lifecycle.MutableLiveData<String> lastName, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x2;
            }
            return true;
        }
        return false;
    }
    
    /**
     * A value change (fieldId 0) sets 0x1, which reruns only the email section.
     */
    public final boolean onChangeEmail(androidx.lifecycle.MutableLiveData<String> email, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x1;
            }
            return true;
        }
        return false;
    }
    
    /**
     * Executes pending data bindings.
     */
    @Override
    public void executeBindings() {
        // Takes a snapshot of the flags and zeroes them under the lock. A change that arrives
        // while the views are being written then sets a fresh bit and is handled in a later pass
        // instead of being lost.
        long dirtyFlags;
        synchronized(this) {
                dirtyFlags = mDirtyFlags;
                mDirtyFlags = 0;
        }
        UserProfileViewModel userProfileViewModel = viewModel;
        String emailEditTextEmailXViewModelGetEmailNull = null;
        String phoneEditTextHintUserProfileEntityPhoneNumberHintProp = null;
        String birthdayEditTextUserProfileEntityBirthdayFormattedProp = null;
        String phoneEditTextUserProfileEntityPhoneNumberFormattedProp = null;
        String firstNameLiveDataGetValueNull = null;
        String lastNameLiveDataGetValueNull = null;
        int loginMethodGroupVisibility = 0;
        int passwordGroupVisibility = 0;
        int passwordTapLabel2Visibility = 0;
        int customizeProfileBannerViewVisibility = 0;
        
        // Bits: 0x1 email, 0x2 last name, 0x4 user profile, 0x8 banner, 0x10 first name, 0x20 view
        // model replaced, 0x40 full invalidation; 0x7f is their union. Each section tests its own
        // bit plus 0x20 and 0x40. For example, a first name edit sets 0x10, which matches 0x70 but
        // not 0x61, 0x62, 0x64 or 0x68, so only the first name is reread.
        if ((dirtyFlags & 0x7fL) != 0) {
            // Fetches the email LiveData from the current view model and registers it under id 0,
            // so replacing the view model also changes which LiveData is observed. With no view
            // model, or no LiveData, the text written later is null.
            if ((dirtyFlags & 0x61L) != 0) {
                androidx.lifecycle.MutableLiveData<java.lang.String> emailXViewModelGetEmail = null;
                if (userProfileViewModel != null) {
                    emailXViewModelGetEmail = userProfileViewModel.getEmail();
                }
                updateLiveDataRegistration(0, emailXViewModelGetEmail);
                emailEditTextEmailXViewModelGetEmailNull = (emailXViewModelGetEmail != null) ? emailXViewModelGetEmail.getValue() : null;
            }
            if ((dirtyFlags & 0x62L) != 0) {
                androidx.lifecycle.MutableLiveData<java.lang.String> lastNameLiveData = null;
                if (userProfileViewModel != null) {
                    lastNameLiveData = userProfileViewModel.getLastName();
                }
                updateLiveDataRegistration(1, lastNameLiveData);
                lastNameLiveDataGetValueNull = (lastNameLiveData != null) ? lastNameLiveData.getValue() : null;
            }
            // With no view model, or a null profile value, both flags stay false. That gives
            // passwordTapLabel2 GONE, passwordGroup VISIBLE and loginMethodGroup GONE, and leaves
            // the birthday, phone text and phone hint as null.
            if ((dirtyFlags & 0x64L) != 0) {
                androidx.lifecycle.LiveData<com.melmetro.app.account.UserProfileEntity> userProfileLiveData = null;
                if (userProfileViewModel != null) {
                    userProfileLiveData = userProfileViewModel.getUserProfile();
                }
                updateLiveDataRegistration(2, userProfileLiveData);
                com.melmetro.app.account.UserProfileEntity userProfileLiveDataGetValueNull = (userProfileLiveData != null) ? userProfileLiveData.getValue() : null;
                boolean UserProfileEntityIsDisplayPasswordLabel2Prop = false;
                boolean UserProfileEntityEnableMultipleLoginTypesProp = false;
                if (userProfileLiveDataGetValueNull != null) {
                    UserProfileEntityIsDisplayPasswordLabel2Prop = userProfileLiveDataGetValueNull.getDisplayPasswordLabel2();
                    UserProfileEntityEnableMultipleLoginTypesProp = userProfileLiveDataGetValueNull.getEnableMultipleLoginTypes();
                    phoneEditTextHintUserProfileEntityPhoneNumberHintProp = userProfileLiveDataGetValueNull.getPhoneNumberHint();
                    phoneEditTextUserProfileEntityPhoneNumberFormattedProp = userProfileLiveDataGetValueNull.getPhoneNumberFormatted();
                    birthdayEditTextUserProfileEntityBirthdayFormattedProp = userProfileLiveDataGetValueNull.getBirthdayFormatted();
                }
                if ((dirtyFlags & 0x64L) != 0) {
                    if (UserProfileEntityIsDisplayPasswordLabel2Prop) {
                        dirtyFlags |= 0x100L;
                    }
                    else {
                        dirtyFlags |= 0x80L;
                    }
                }
                if ((dirtyFlags & 0x64L) != 0) {
                    if (UserProfileEntityEnableMultipleLoginTypesProp) {
                        dirtyFlags |= 0x400L;
                    }
                    else {
                        dirtyFlags |= 0x200L;
                    }
                    if (UserProfileEntityEnableMultipleLoginTypesProp) {
                        dirtyFlags |= 0x4000L;
                    }
                    else {
                        dirtyFlags |= 0x2000L;
                    }
                }
                passwordTapLabel2Visibility = UserProfileEntityIsDisplayPasswordLabel2Prop ? View.VISIBLE : View.GONE;
                // The password group and the login method group are complementary:
                // getEnableMultipleLoginTypes makes exactly one of them VISIBLE and the other
                // GONE.
                passwordGroupVisibility = UserProfileEntityEnableMultipleLoginTypesProp ? View.GONE : View.VISIBLE;
                loginMethodGroupVisibility = UserProfileEntityEnableMultipleLoginTypesProp ? View.VISIBLE : View.GONE;
            }
            // safeUnbox turns a null view model, LiveData or value into false. The banner is
            // therefore GONE unless the LiveData holds true.
            if ((dirtyFlags & 0x68L) != 0) {
                androidx.lifecycle.LiveData<java.lang.Boolean> customizeProfileBannerVisibility = null;
                if (userProfileViewModel != null) {
                    customizeProfileBannerVisibility = userProfileViewModel.getCustomizeProfileBannerVisibility();
                }
                updateLiveDataRegistration(3, customizeProfileBannerVisibility);
                boolean customizeProfileBannerShown = ViewDataBinding.safeUnbox(customizeProfileBannerVisibility != null ? customizeProfileBannerVisibility.getValue() : null);
                if ((dirtyFlags & 0x68L) != 0) {
                    if (customizeProfileBannerShown) {
                        dirtyFlags |= 0x1000L;
                    }
                    else {
                        dirtyFlags |= 0x800L;
                    }
                }
                customizeProfileBannerViewVisibility = customizeProfileBannerShown ? View.VISIBLE : View.GONE;
            }
            // Registered under id 4, so onFieldChange routes its changes to onChangeFirstName.
            if ((dirtyFlags & 0x70L) != 0) {
                androidx.lifecycle.MutableLiveData<java.lang.String> firstNameLiveData = null;
                if (userProfileViewModel != null) {
                    firstNameLiveData = userProfileViewModel.getFirstName();
                }
                updateLiveDataRegistration(4, firstNameLiveData);
                firstNameLiveDataGetValueNull = (firstNameLiveData != null) ? firstNameLiveData.getValue() : null;
            }
        }
        // Runs only on a full invalidation: the click listeners and the three text watchers are
        // attached once, not on each data change. The inverse listeners still follow a replaced
        // view model, because they read the viewModel field each time they fire.
        if ((dirtyFlags & 0x40L) != 0) {
            this.birthdayEditText.setOnClickListener(this.clickListener9);
            this.closeDatePicker.setOnClickListener(this.clickListener15);
            this.customizeProfileBanner.setOnClickListener(this.clickListener1);
            this.customizeProfileButton.setOnClickListener(this.clickListener2);
            this.datePickerCancel.setOnClickListener(this.clickListener16);
            this.datePickerDone.setOnClickListener(this.clickListener17);
            this.deleteAccountButton.setOnClickListener(this.clickListener13);
            TextViewBindingAdapter.setTextWatcher(this.emailEditText, null, null, null, emailInverseBindingListener);
            TextViewBindingAdapter.setTextWatcher(this.firstNameEditText, null, null, null, firstNameInverseBindingListener);
            this.genderFemaleButton.setOnClickListener(this.clickListener10);
            this.genderMaleButton.setOnClickListener(this.clickListener11);
            this.genderOtherButton.setOnClickListener(this.clickListener12);
            TextViewBindingAdapter.setTextWatcher(this.lastNameEditText, null, null, null, lastNameInverseBindingListener);
            this.loginMethodEmailButton.setOnClickListener(this.clickListener4);
            this.loginMethodFacebookButton.setOnClickListener(this.clickListener6);
            this.loginMethodGoogleButton.setOnClickListener(this.clickListener7);
            this.passwordTapLabel.setOnClickListener(this.clickListener3);
            this.passwordTapLabel2.setOnClickListener(this.clickListener5);
            this.phoneTapLabel.setOnClickListener(this.clickListener8);
            this.saveButton.setOnClickListener(this.clickListener14);
        }
        // When only other bits are set, the profile locals keep their defaults of null and 0.
        // These setters are skipped in that case, so those defaults never reach the views.
        if ((dirtyFlags & 0x64L) != 0) {
            TextViewBindingAdapter.setText(this.birthdayEditText, birthdayEditTextUserProfileEntityBirthdayFormattedProp);
            this.loginMethodGroup.setVisibility(loginMethodGroupVisibility);
            this.passwordGroup.setVisibility(passwordGroupVisibility);
            this.passwordTapLabel2.setVisibility(passwordTapLabel2Visibility);
            this.phoneEditText.setHint(phoneEditTextHintUserProfileEntityPhoneNumberHintProp);
            TextViewBindingAdapter.setText(this.phoneEditText, phoneEditTextUserProfileEntityPhoneNumberFormattedProp);
        }
        if ((dirtyFlags & 0x68L) != 0) {
            this.customizeProfileBanner.setVisibility(customizeProfileBannerViewVisibility);
        }
        if ((dirtyFlags & 0x61L) != 0) {
            TextViewBindingAdapter.setText(this.emailEditText, emailEditTextEmailXViewModelGetEmailNull);
        }
        if ((dirtyFlags & 0x70L) != 0) {
            TextViewBindingAdapter.setText(this.firstNameEditText, firstNameLiveDataGetValueNull);
        }
        if ((dirtyFlags & 0x62L) != 0) {
            TextViewBindingAdapter.setText(this.lastNameEditText, lastNameLiveDataGetValueNull);
        }
    }
    
}

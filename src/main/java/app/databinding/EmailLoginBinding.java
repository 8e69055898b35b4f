/*
 * Keeps an email/password form two-way bound to an EmailLoginViewModel: the LoginFormModel's email
 * and password fill the two edit texts, and inverse listeners write user edits back to it. The
 * view model and its LoginFormModel are observed as Observables and the error-text ObservableInt
 * separately; their callbacks map property ids to bits in mDirtyFlags. executeBindings then
 * updates only the views whose masks those bits hit. Bits: 0x1 view model replaced or fully
 * changed, 0x2 error text, 0x4 LoginFormModel fully changed, 0x8 showError, 0x10 email, 0x20
 * password, 0x40 full invalidation.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;


import com.melmetro.app.R;

public class EmailLoginBinding extends EmailLoginV3ScreenBinding  {

    @androidx.annotation.Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @androidx.annotation.Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.wrapper, 4);
        sViewsWithIds.put(R.id.login, 5);
        sViewsWithIds.put(R.id.forgot_password, 6);
    }
    // views
    @NonNull
    public final ScrollView scrollRoot;
    // Inverse Binding Event Handlers
    public androidx.databinding.InverseBindingListener emailTextWatcher = new androidx.databinding.InverseBindingListener() {
        // Runs after the email field's text changes: it reads the text and stores it with
        // setEmail, and does nothing when the view model or its LoginFormModel is null, so edits
        // made before a view model is set are not stored.
        @Override
        public void onChange() {
            // Inverse of viewModel.emailLoginModel.email
            //         is viewModel.emailLoginModel.setEmail((java.lang.String) callbackArg_0)
            java.lang.String callbackArg0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(email);
            // localize variables for thread safety
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel.emailLoginModel
            com.melmetro.app.model.LoginFormModel viewModelEmailLoginModel = null;
            // viewModel.emailLoginModel != null
            boolean viewModelEmailLoginModelJavaLangObjectNull = false;
            // viewModel
            com.melmetro.app.viewmodel.EmailLoginViewModel viewModel = EmailLoginBinding.this.viewModel;



            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                viewModelEmailLoginModel = viewModel.getEmailLoginModel();

                viewModelEmailLoginModelJavaLangObjectNull = (viewModelEmailLoginModel) != (null);
                if (viewModelEmailLoginModelJavaLangObjectNull) {




                    viewModelEmailLoginModel.setEmail(callbackArg0);
                }
            }
        }
    };
    public androidx.databinding.InverseBindingListener passwordTextWatcher = new androidx.databinding.InverseBindingListener() {
        // Same path as the email listener, for the password field and setPassword.
        @Override
        public void onChange() {
            // Inverse of viewModel.emailLoginModel.password
            //         is viewModel.emailLoginModel.setPassword((java.lang.String) callbackArg_0)
            java.lang.String callbackArg0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(password);
            // localize variables for thread safety
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel.emailLoginModel
            com.melmetro.app.model.LoginFormModel viewModelEmailLoginModel = null;
            // viewModel.emailLoginModel != null
            boolean viewModelEmailLoginModelJavaLangObjectNull = false;
            // viewModel
            com.melmetro.app.viewmodel.EmailLoginViewModel viewModel = EmailLoginBinding.this.viewModel;



            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                viewModelEmailLoginModel = viewModel.getEmailLoginModel();

                viewModelEmailLoginModelJavaLangObjectNull = (viewModelEmailLoginModel) != (null);
                if (viewModelEmailLoginModelJavaLangObjectNull) {




                    viewModelEmailLoginModel.setPassword(callbackArg0);
                }
            }
        }
    };

    public EmailLoginBinding(@androidx.annotation.Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 7 slots: root scroll view (0), email (1), password (2), error box (3), wrapper (4),
        // login (5), forgot password (6); this layout has no includes.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    public EmailLoginBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 3 observed local fields: view model (0), error text (1), LoginFormModel (2), matching
        // onFieldChange.
        super(bindingComponent, root, 3
            , (com.melmetro.app.widget.AuthV3EditText) bindings[1]
            , (com.melmetro.app.widget.AuthV3ErrorBox) bindings[3]
            , (com.melmetro.app.widget.SKButton) bindings[6]
            , (com.melmetro.app.widget.SKButton) bindings[5]
            , (com.melmetro.app.widget.AuthV3EditText) bindings[2]
            , (android.widget.RelativeLayout) bindings[4]
            );
        // Only the root and the three expression-bound views get their tags cleared; wrapper,
        // login and forgot_password were located by id.
        this.email.setTag(null);
        this.errorBox.setTag(null);
        this.scrollRoot = (ScrollView) bindings[0];
        this.scrollRoot.setTag(null);
        this.password.setTag(null);
        setRootTag(root);
        // The first pass, driven by 0x40, also installs the two text watchers, the only step keyed
        // on 0x40 alone.
        invalidateAll();
    }

    // dirty flag
    public  long mDirtyFlags = -1L;

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // 0x40 sits in every mask in executeBindings, so the next pass recomputes every
            // output.
            mDirtyFlags = 0x40L;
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
    public boolean setVariable(int variableId, @androidx.annotation.Nullable Object variable)  {
        // Any id other than 28 returns false.
        boolean variableSet = true;
        // 28 is the binding id of the view model variable
        if (28 == variableId) {
            setViewModel((com.melmetro.app.viewmodel.EmailLoginViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@androidx.annotation.Nullable com.melmetro.app.viewmodel.EmailLoginViewModel EmailViewModel) {
        // Registering slot 0 moves the observer to the new view model so its property
        // notifications reach onChangeViewModel; null just drops it. 0x1 is in every
        // view-model-dependent mask, so everything but the watchers is refreshed.
        updateRegistration(0, EmailViewModel);
        this.viewModel = EmailViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(28);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slots 1 and 2 are re-registered in executeBindings whenever their objects are read, so
        // these callbacks follow the current instances.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((com.melmetro.app.viewmodel.EmailLoginViewModel) object, fieldId);
            case 1 :
                return onChangeViewModelGetErrorText((androidx.databinding.ObservableInt) object, fieldId);
            case 2 :
                return onChangeViewModelEmailLoginModel((com.melmetro.app.model.LoginFormModel) object, fieldId);
        }
        return false;
    }
    public final boolean onChangeViewModel(com.melmetro.app.viewmodel.EmailLoginViewModel EmailViewModel, int fieldId) {
        // fieldId 0 means every property may have changed and reuses 0x1; 55 is showError and only
        // refreshes error-box visibility through 0x49.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        // showError
        else if (fieldId == 55) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeViewModelEmailLoginModel(com.melmetro.app.model.LoginFormModel EmailViewModelEmailLoginModel, int fieldId) {
        // 0 refreshes both fields, 27 only the email field (mask 0x55) and 45 only the password
        // field (mask 0x65).
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        // email
        else if (fieldId == 27) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        // password
        else if (fieldId == 45) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeViewModelGetErrorText(androidx.databinding.ObservableInt EmailViewModelGetErrorText, int fieldId) {
        // Only a whole-value change is handled; 0x2 appears only in the error-text mask 0x43.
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
        // Snapshot and clear under the lock so changes during this pass are kept for the next one.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String emailLoginModelGetEmail = null;
        java.lang.String emailLoginModelGetPassword = null;
        // Stays 0 for errorBox.setText when there is no view model or error-text observable.
        int intValue = 0;
        com.melmetro.app.viewmodel.EmailLoginViewModel viewModel = this.viewModel;
        com.melmetro.app.model.LoginFormModel emailLoginModel = null;
        androidx.databinding.ObservableInt getErrorText = null;
        boolean showError = false;
        int showErrorViewVISIBLEViewGONE = 0;

        if ((dirtyFlags & 0x7fL) != 0) {


            // 0x43: invalidation, new view model, or error-text change.
            if ((dirtyFlags & 0x43L) != 0) {
                if (viewModel != null) {
                    // read viewModel.getErrorText
                    getErrorText = viewModel.getErrorMessage();
                }
                // Re-registered even when null, so a replaced or missing ObservableInt stops being
                // observed.
                updateRegistration(1, getErrorText);


                if (getErrorText != null) {
                    // read viewModel.getErrorText.get()
                    intValue = getErrorText.get();
                }
            }
            // 0x75 covers every bit that can change email or password text, so the LoginFormModel
            // is fetched and re-registered in slot 2 once for both fields.
            if ((dirtyFlags & 0x75L) != 0) {

                if (viewModel != null) {
                    // read viewModel.emailLoginModel
                    emailLoginModel = viewModel.getEmailLoginModel();
                }
                updateRegistration(2, emailLoginModel);
                // Example: a field-27 change gives flags 0x10; 0x10 & 0x55 is nonzero so email is
                // read, while 0x10 & 0x65 is zero so password is left alone.
                if ((dirtyFlags & 0x55L) != 0) {

                    if (emailLoginModel != null) {
                        // read viewModel.emailLoginModel.email
                        emailLoginModelGetEmail = emailLoginModel.getEmail();
                    }
                }
                if ((dirtyFlags & 0x65L) != 0) {

                    if (emailLoginModel != null) {
                        // read viewModel.emailLoginModel.password
                        emailLoginModelGetPassword = emailLoginModel.getPassword();
                    }
                }
            }
            // 0x49: invalidation, new view model, or a showError notification.
            if ((dirtyFlags & 0x49L) != 0) {
                if (viewModel != null) {
                    // read viewModel.showError
                    showError = viewModel.isShowError();
                }
                if((dirtyFlags & 0x49L) != 0) {
                    if(showError) {
                            dirtyFlags |= 0x100L;
                    }
                    else {
                            dirtyFlags |= 0x80L;
                    }
                }


                    // read showError ? View.VISIBLE : View.GONE
                    showErrorViewVISIBLEViewGONE = ((showError) ? (View.VISIBLE) : (View.GONE));
            }
        }
        if ((dirtyFlags & 0x55L) != 0) {
            // The static validator gets the same text each time the field is set from the model.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.email, emailLoginModelGetEmail);
            com.melmetro.app.viewmodel.EmailLoginViewModel.setEmailValidator(this.email, emailLoginModelGetEmail);
        }
        if ((dirtyFlags & 0x40L) != 0) {
            // Attached only on a full invalidation; the three nulls leave no before, on or after
            // text callbacks, only the inverse listener that writes edits back.
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.email, null, null, null, emailTextWatcher);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.password, null, null, null, passwordTextWatcher);
        }
        if ((dirtyFlags & 0x43L) != 0) {
            // Receives the raw int from the error-text ObservableInt, or 0.
            this.errorBox.setText(intValue);
        }
        if ((dirtyFlags & 0x49L) != 0) {
            // VISIBLE when showError is true, GONE otherwise, including when there is no view
            // model.
            this.errorBox.setVisibility(showErrorViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x65L) != 0) {
            // Same as the email step, for the password field and its validator.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.password, emailLoginModelGetPassword);
            com.melmetro.app.viewmodel.EmailLoginViewModel.setPasswordValidator(this.password, emailLoginModelGetPassword);
        }
    }
}

/*
 * Binds the code-entry step of phone verification. Five digit edit texts are two-way bound to five
 * MutableLiveData strings on PhoneVerificationEnterPhoneNumberViewModel, and two buttons forward
 * clicks to that model. Updates come in through setViewModel (bit 0x20), through LiveData changes
 * routed by onFieldChange (bits 0x1 to 0x10), and through invalidateAll (bit 0x40).
 * executeBindings rereads only the digits whose masks are hit. Typed text flows back through the
 * five InverseBindingListener fields, which write each edit text into its LiveData, and text
 * watchers and click listeners are installed only on a full refresh.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;

import com.melmetro.app.account.PhoneVerificationEnterPhoneNumberViewModel;

import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.annotation.Nullable;
import app.click.ViewClickListener;

/**
 * Implements ClickCallback so the two click listeners can report back through onSourceClick with
 * their numeric ids.
 */
public class PhoneVerificationEnterPhoneNumberBinding3 extends PhoneVerificationScreenBinding implements ViewClickListener.ClickCallback {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Ids 8 to 14 map views that carry no bound expression; slots 0 to 7 hold the root and the
     * seven bound views, which are found by their binding tags.
     */
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    @NonNull
    public final ConstraintLayout mboundView0;
    /**
     * Built in the constructor with id 2 and attached to tapHereButton on a full refresh.
     */
    @Nullable
    public final View.OnClickListener mCallback2;
    /**
     * Built with id 1 and attached to resendButton on a full refresh.
     */
    @Nullable
    public final View.OnClickListener mCallback1;
    /**
     * Fires when codeDigit1EditText's text changes and copies that text into
     * viewModel.getCodeDigit1(); if the model or its LiveData is null, the typed text is kept
     * nowhere but the view.
     */
    public InverseBindingListener codeDigit1EditTextandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            java.lang.String codeDigit1EditTextgetText = TextViewBindingAdapter.getTextString(codeDigit1EditText);
            // localize variables for thread safety
            PhoneVerificationEnterPhoneNumberViewModel viewModel = PhoneVerificationEnterPhoneNumberBinding3.this.viewModel;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel.getCodeDigit1()
            MutableLiveData<java.lang.String> viewModelCodeDigit1 = null;
            // viewModel.getCodeDigit1() != null
            boolean viewModelCodeDigit1JavaLangObjectNull = false;
            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {
                viewModelCodeDigit1 = viewModel.getCodeDigit1();
                viewModelCodeDigit1JavaLangObjectNull = (viewModelCodeDigit1) != (null);
                if (viewModelCodeDigit1JavaLangObjectNull) {
                    // The LiveData change comes back through onFieldChange as bit 0x1, and on the
                    // rebind TextViewBindingAdapter.setText finds the text unchanged and leaves
                    // the field alone, so the two directions don't loop.
                    viewModelCodeDigit1.setValue(codeDigit1EditTextgetText);
                }
            }
        }
    };
    /**
     * Same steps as the digit 1 listener, for codeDigit2EditText and getCodeDigit2().
     */
    public InverseBindingListener codeDigit2EditTextandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            java.lang.String codeDigit2EditTextgetText = TextViewBindingAdapter.getTextString(codeDigit2EditText);
            // localize variables for thread safety
            PhoneVerificationEnterPhoneNumberViewModel viewModel = PhoneVerificationEnterPhoneNumberBinding3.this.viewModel;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel.getCodeDigit2()
            MutableLiveData<java.lang.String> viewModelCodeDigit2 = null;
            // viewModel.getCodeDigit2() != null
            boolean viewModelCodeDigit2JavaLangObjectNull = false;
            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {
                viewModelCodeDigit2 = viewModel.getCodeDigit2();
                viewModelCodeDigit2JavaLangObjectNull = (viewModelCodeDigit2) != (null);
                if (viewModelCodeDigit2JavaLangObjectNull) {
                    viewModelCodeDigit2.setValue(codeDigit2EditTextgetText);
                }
            }
        }
    };
    /**
     * Digit 3 listener; its locals are declared in a different order, but the checks run in the
     * same sequence.
     */
    public InverseBindingListener codeDigit3EditTextandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            java.lang.String codeDigit3EditTextgetText = TextViewBindingAdapter.getTextString(codeDigit3EditText);
            // localize variables for thread safety
            PhoneVerificationEnterPhoneNumberViewModel viewModel = PhoneVerificationEnterPhoneNumberBinding3.this.viewModel;
            // viewModel.getCodeDigit3() != null
            boolean viewModelCodeDigit3JavaLangObjectNull = false;
            // viewModel.getCodeDigit3()
            MutableLiveData<java.lang.String> viewModelCodeDigit3 = null;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {
                viewModelCodeDigit3 = viewModel.getCodeDigit3();
                viewModelCodeDigit3JavaLangObjectNull = (viewModelCodeDigit3) != (null);
                if (viewModelCodeDigit3JavaLangObjectNull) {
                    viewModelCodeDigit3.setValue(codeDigit3EditTextgetText);
                }
            }
        }
    };
    /**
     * Digit 4 listener, with the same null handling.
     */
    public InverseBindingListener codeDigit4EditTextandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            java.lang.String codeDigit4EditTextgetText = TextViewBindingAdapter.getTextString(codeDigit4EditText);
            // localize variables for thread safety
            PhoneVerificationEnterPhoneNumberViewModel viewModel = PhoneVerificationEnterPhoneNumberBinding3.this.viewModel;
            // viewModel.getCodeDigit4()
            MutableLiveData<java.lang.String> viewModelCodeDigit4 = null;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel.getCodeDigit4() != null
            boolean viewModelCodeDigit4JavaLangObjectNull = false;
            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {
                viewModelCodeDigit4 = viewModel.getCodeDigit4();
                viewModelCodeDigit4JavaLangObjectNull = (viewModelCodeDigit4) != (null);
                if (viewModelCodeDigit4JavaLangObjectNull) {
                    viewModelCodeDigit4.setValue(codeDigit4EditTextgetText);
                }
            }
        }
    };
    /**
     * Digit 5 listener, with the same null handling and loop behaviour.
     */
    public InverseBindingListener codeDigit5EditTextandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            java.lang.String codeDigit5EditTextgetText = TextViewBindingAdapter.getTextString(codeDigit5EditText);
            // localize variables for thread safety
            PhoneVerificationEnterPhoneNumberViewModel viewModel = PhoneVerificationEnterPhoneNumberBinding3.this.viewModel;
            // viewModel.getCodeDigit5()
            MutableLiveData<java.lang.String> viewModelCodeDigit5 = null;
            // viewModel.getCodeDigit5() != null
            boolean viewModelCodeDigit5JavaLangObjectNull = false;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {
                viewModelCodeDigit5 = viewModel.getCodeDigit5();
                viewModelCodeDigit5JavaLangObjectNull = (viewModelCodeDigit5) != (null);
                if (viewModelCodeDigit5JavaLangObjectNull) {
                    viewModelCodeDigit5.setValue(codeDigit5EditTextgetText);
                }
            }
        }
    };
    // data binding property has changed flags
    public long mDirtyFlags = -1;

    static {
        // Built once when the class loads and shared by every instance.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.melmetro.app.R.id.title, 8);
        sViewsWithIds.put(com.melmetro.app.R.id.subtitle, 9);
        sViewsWithIds.put(com.melmetro.app.R.id.code_container, 10);
        sViewsWithIds.put(com.melmetro.app.R.id.code_error_label, 11);
        sViewsWithIds.put(com.melmetro.app.R.id.verify_button, 12);
        sViewsWithIds.put(com.melmetro.app.R.id.issues_container, 13);
        sViewsWithIds.put(com.melmetro.app.R.id.experiencing_issues_label, 14);
    }

    public PhoneVerificationEnterPhoneNumberBinding3(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings scans the inflated tree into a 15-slot array, one slot for the root, each
        // bound view and each id-mapped view.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }

    public PhoneVerificationEnterPhoneNumberBinding3(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 5 reserves slots 0 to 4 for the digit LiveData registrations made
        // in executeBindings. The arguments follow the superclass parameter order, for example
        // bindings[10] is code_container and bindings[12] is verify_button.
        super(bindingComponent, root, 5
                , (android.widget.LinearLayout) bindings[10], (com.melmetro.app.widget.SKEditText) bindings[1]
                , (com.melmetro.app.widget.SKEditText) bindings[2], (com.melmetro.app.widget.SKEditText) bindings[3]
                , (com.melmetro.app.widget.SKEditText) bindings[4], (com.melmetro.app.widget.SKEditText) bindings[5]
                , (com.melmetro.app.widget.SKTextView) bindings[11], (com.melmetro.app.widget.SKTextView) bindings[14]
                , (android.widget.LinearLayout) bindings[13], (com.melmetro.app.widget.SKTextView) bindings[6]
                , (com.melmetro.app.widget.SKTextView) bindings[9], (com.melmetro.app.widget.SKTextView) bindings[7]
                , (com.melmetro.app.widget.SKTextView) bindings[8], (com.melmetro.app.widget.SKButton) bindings[12]
        );
        // Clears the tags that mapBindings used to locate the bound views.
        this.codeDigit1EditText.setTag(null);
        this.codeDigit2EditText.setTag(null);
        this.codeDigit3EditText.setTag(null);
        this.codeDigit4EditText.setTag(null);
        this.codeDigit5EditText.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.resendButton.setTag(null);
        this.tapHereButton.setTag(null);
        // Lets this binding be fetched from the root view later.
        setRootTag(root);
        // listeners
        mCallback2 = new ViewClickListener(this, 2);
        // Ids 1 and 2 must match the cases in onSourceClick. Both listeners exist before
        // invalidateAll, so the first full refresh can attach them.
        mCallback1 = new ViewClickListener(this, 1);
        // Sets the flags to 0x40 alone, replacing -1, so the first executeBindings reads all five
        // digits and installs the watchers and click listeners.
        invalidateAll();
    }

    /**
     * mDirtyFlags starts at -1 and only executeBindings resets it to 0, so this returns true from
     * construction until the first pass.
     */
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
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // 61 matches the id setViewModel raises in notifyPropertyChanged; any other id returns
        // false and changes nothing.
        if (61 == variableId) {
            setViewModel((com.melmetro.app.account.PhoneVerificationEnterPhoneNumberViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(@Nullable PhoneVerificationEnterPhoneNumberViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized (this) {
            // Bit 0x20 is in every digit mask (0x61 to 0x70). A new model therefore makes
            // executeBindings reread all five digits and move every LiveData registration to the
            // new model's objects.
            mDirtyFlags |= 0x20L;
        }
        // Raises property 61 for anything observing this binding as an Observable.
        notifyPropertyChanged(61);
        super.requestRebind();
    }
    @Override
    public void invalidateAll() {
        synchronized (this) {
                // Overwrites the flags instead of OR-ing them, because 0x40 alone already hits
                // every mask in executeBindings.
                mDirtyFlags = 0x40L;
        }
        requestRebind();
    }

    /**
     * Handles local field 0. Only fieldId 0 marks digit 1 dirty with bit 0x1; any other id returns
     * false and leaves the flags unchanged.
     */
    public final boolean onChangeViewModelCodeDigit1(MutableLiveData<String> ViewModelCodeDigit1, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Same rule as digit 1, using bit 0x2.
     */
    public final boolean onChangeViewModelCodeDigit2(MutableLiveData<String> ViewModelCodeDigit2, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * Same rule, using bit 0x4 for digit 3.
     */
    public final boolean onChangeViewModelCodeDigit3(MutableLiveData<String> ViewModelCodeDigit3, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    /**
     * Same rule, using bit 0x8 for digit 4.
     */
    public final boolean onChangeViewModelCodeDigit4(MutableLiveData<String> ViewModelCodeDigit4, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    /**
     * Same rule, using bit 0x10 for digit 5.
     */
    public final boolean onChangeViewModelCodeDigit5(MutableLiveData<String> ViewModelCodeDigit5, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateLiveDataRegistration, so 0 to 4 map to digits 1
        // to 5 in order; an unknown slot returns false.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelCodeDigit1((MutableLiveData<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeViewModelCodeDigit2((MutableLiveData<java.lang.String>) object, fieldId);
            case 2 :
                return onChangeViewModelCodeDigit3((MutableLiveData<java.lang.String>) object, fieldId);
            case 3 :
                return onChangeViewModelCodeDigit4((MutableLiveData<java.lang.String>) object, fieldId);
            case 4 :
                return onChangeViewModelCodeDigit5((MutableLiveData<java.lang.String>) object, fieldId);
        }
        return false;
    }

    @Override
    public void executeBindings() {
        // Copying and zeroing the flags under the lock means changes that arrive during binding
        // set bits for the next pass.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String codeDigit1Get = null;
        MutableLiveData<java.lang.String> viewModelCodeDigit1 = null;
        java.lang.String codeDigit2Get = null;
        MutableLiveData<java.lang.String> viewModelCodeDigit2 = null;
        java.lang.String codeDigit3Get = null;
        MutableLiveData<java.lang.String> viewModelCodeDigit3 = null;
        java.lang.String codeDigit4Get = null;
        MutableLiveData<java.lang.String> viewModelCodeDigit4 = null;
        java.lang.String codeDigit5Get = null;
        MutableLiveData<java.lang.String> viewModelCodeDigit5 = null;
        // Read once, so every digit in this pass comes from the same model.
        PhoneVerificationEnterPhoneNumberViewModel viewModel = this.viewModel;

        // 0x7f covers all seven bits; the later setText and listener masks also fall inside it, so
        // with no bits set nothing runs.
        if ((dirtyFlags & 0x7fL) != 0) {

            // Mask 0x61 combines digit 1's bit, the model bit and the full-refresh bit. Example:
            // if digit 3's LiveData changes, flags are 0x4, so only the 0x64 branch runs and
            // digits 1, 2, 4 and 5 keep their text.
            if ((dirtyFlags & 0x61L) != 0) {
                if (viewModel != null) {
                    // read viewModel.getCodeDigit1()
                    viewModelCodeDigit1 = viewModel.getCodeDigit1();
                }
                // Runs even when the LiveData is null, so a model without it drops the old
                // observer in slot 0 instead of leaving one on the previous model.
                updateLiveDataRegistration(0, viewModelCodeDigit1);

                // A null model or LiveData leaves codeDigit1Get null, and the setText below then
                // clears the box.
                if (viewModelCodeDigit1 != null) {
                    // read viewModel.getCodeDigit1().getValue()
                    codeDigit1Get = viewModelCodeDigit1.getValue();
                }
            }
            // Same steps for digit 2, with slot 1 and mask 0x62.
            if ((dirtyFlags & 0x62L) != 0) {
                if (viewModel != null) {
                    // read viewModel.getCodeDigit2()
                    viewModelCodeDigit2 = viewModel.getCodeDigit2();
                }
                updateLiveDataRegistration(1, viewModelCodeDigit2);

                if (viewModelCodeDigit2 != null) {
                    // read viewModel.getCodeDigit2().getValue()
                    codeDigit2Get = viewModelCodeDigit2.getValue();
                }
            }
            // Digit 3, with slot 2 and mask 0x64.
            if ((dirtyFlags & 0x64L) != 0) {
                if (viewModel != null) {
                    // read viewModel.getCodeDigit3()
                    viewModelCodeDigit3 = viewModel.getCodeDigit3();
                }
                updateLiveDataRegistration(2, viewModelCodeDigit3);

                if (viewModelCodeDigit3 != null) {
                    // read viewModel.getCodeDigit3().getValue()
                    codeDigit3Get = viewModelCodeDigit3.getValue();
                }
            }
            // Digit 4, with slot 3 and mask 0x68.
            if ((dirtyFlags & 0x68L) != 0) {
                if (viewModel != null) {
                    // read viewModel.getCodeDigit4()
                    viewModelCodeDigit4 = viewModel.getCodeDigit4();
                }
                updateLiveDataRegistration(3, viewModelCodeDigit4);

                if (viewModelCodeDigit4 != null) {
                    // read viewModel.getCodeDigit4().getValue()
                    codeDigit4Get = viewModelCodeDigit4.getValue();
                }
            }
            // Digit 5, with slot 4 and mask 0x70.
            if ((dirtyFlags & 0x70L) != 0) {
                if (viewModel != null) {
                    // read viewModel.getCodeDigit5()
                    viewModelCodeDigit5 = viewModel.getCodeDigit5();
                }
                updateLiveDataRegistration(4, viewModelCodeDigit5);

                if (viewModelCodeDigit5 != null) {
                    // read viewModel.getCodeDigit5().getValue()
                    codeDigit5Get = viewModelCodeDigit5.getValue();
                }
            }
        }
        // Uses the same mask as the read above, so the box is written only when its value was just
        // read.
        if ((dirtyFlags & 0x61L) != 0) {
            TextViewBindingAdapter.setText(this.codeDigit1EditText, codeDigit1Get);
        }
        // Only on a full refresh, so watchers and click listeners are attached once per
        // invalidateAll and not on every digit change.
        if ((dirtyFlags & 0x40L) != 0) {
            // The three nulls mean no before, on or after callbacks; only the inverse listener is
            // told of edits, and it writes them back to the model.
            TextViewBindingAdapter.setTextWatcher(this.codeDigit1EditText, null, null, null, codeDigit1EditTextandroidTextAttrChanged);
            TextViewBindingAdapter.setTextWatcher(this.codeDigit2EditText, null, null, null, codeDigit2EditTextandroidTextAttrChanged);
            TextViewBindingAdapter.setTextWatcher(this.codeDigit3EditText, null, null, null, codeDigit3EditTextandroidTextAttrChanged);
            TextViewBindingAdapter.setTextWatcher(this.codeDigit4EditText, null, null, null, codeDigit4EditTextandroidTextAttrChanged);
            TextViewBindingAdapter.setTextWatcher(this.codeDigit5EditText, null, null, null, codeDigit5EditTextandroidTextAttrChanged);
            // mCallback1 goes on resend and mCallback2 on tap-here, matching cases 1 and 2 in
            // onSourceClick.
            this.resendButton.setOnClickListener(mCallback1);
            this.tapHereButton.setOnClickListener(mCallback2);
        }
        if ((dirtyFlags & 0x62L) != 0) {
            TextViewBindingAdapter.setText(this.codeDigit2EditText, codeDigit2Get);
        }
        if ((dirtyFlags & 0x64L) != 0) {
            TextViewBindingAdapter.setText(this.codeDigit3EditText, codeDigit3Get);
        }
        if ((dirtyFlags & 0x68L) != 0) {
            TextViewBindingAdapter.setText(this.codeDigit4EditText, codeDigit4Get);
        }
        if ((dirtyFlags & 0x70L) != 0) {
            TextViewBindingAdapter.setText(this.codeDigit5EditText, codeDigit5Get);
        }
    }
    // Listener Stub Implementations
    @Override
    public final void onSourceClick(int sourceId, android.view.View callbackArg_0) {
        // localize variables for thread safety
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // viewModel
        com.melmetro.app.account.PhoneVerificationEnterPhoneNumberViewModel viewModel = null;



        // sourceId is the id given to ViewClickListener in the constructor; any other id does
        // nothing.
        switch(sourceId) {
            // Resend click; it is ignored while no model is set.
            case 1: {
                viewModel = this.viewModel;
                // viewModel != null
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {

                    // viewModel.advanceStep(): sends the code again the way it last went out
                    viewModel.advanceStep();
                }
                break;
            }
            // Tap-here click; it is ignored while no model is set.
            case 2: {
                // viewModel
                viewModel = this.viewModel;
                // viewModel != null
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {

                    // viewModel.onTapHereClicked()
                    viewModel.onTapHereClicked();
                }
                break;
            }
        }
    }
    /* flag mapping
        flag 0 (0x1L): viewModel.codeDigit1
        flag 1 (0x2L): viewModel.codeDigit2
        flag 2 (0x4L): viewModel.codeDigit3
        flag 3 (0x8L): viewModel.codeDigit4
        flag 4 (0x10L): viewModel.codeDigit5
        flag 5 (0x20L): viewModel
        flag 6 (0x40L): null
    flag mapping end*/
}

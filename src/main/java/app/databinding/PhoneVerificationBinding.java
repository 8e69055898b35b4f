/*
 * Binds the phone-number entry screen to a PhoneVerificationEnterPhoneNumberViewModel through two
 * observed LiveData values and two click ids. The account-update Resource decides whether the
 * loading spinner and the error label show, and what text the label carries. The phoneInput string
 * is pushed into the edit text, and each edit is written back into phoneInput by phoneNumberevent,
 * closing a two-way loop. Setters and LiveData changes only set bits in mDirtyFlags and request a
 * rebind. executeBindings then consumes those bits to update only the affected views, while the
 * continue and cancel buttons reach the view model through onSourceClick.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.click.ViewClickListener;

import com.melmetro.app.R;
import com.melmetro.app.account.PhoneVerificationEnterPhoneNumberViewModel;
import com.melmetro.app.fetchers.ErrorMessage;
import com.melmetro.app.fetchers.Resource;
import com.melmetro.app.widget.SKButton;
import com.melmetro.app.widget.SKEditText;
import com.melmetro.app.widget.SKTextView;

import kotlin.Unit;

@SuppressWarnings("unchecked")
public class PhoneVerificationBinding extends PhoneVerificationEnterPhoneNumberBinding implements ViewClickListener.ClickCallback {

  public PhoneVerificationBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
      // 10 slots: 0 to 5 are the views whose tags the constructor clears, and 6 to 9 come from the
      // ids in VIEWS_WITH_IDS.
      this(bindingComponent, root, mapBindings(bindingComponent, root, 10, INCLUDES, VIEWS_WITH_IDS));
  }
  public PhoneVerificationBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // 2 observed fields: slot 0 is accountUpdateData and slot 1 is phoneInput, matching the cases
    // in onFieldChange.
    super(bindingComponent, root, 2
        , (SKButton) bindings[4]
        , (SKButton) bindings[3]
        , (SKTextView) bindings[9]
        , (ProgressBar) bindings[5]
        , (SKEditText) bindings[1]
        , (SKTextView) bindings[2]
        , (SKTextView) bindings[8]
        , (SKTextView) bindings[7]
        , (SKTextView) bindings[6]
        );
    this.cancelButton.setTag(null);
    this.continueButton.setTag(null);
    this.loadingSpinner.setTag(null);
    this.mboundView00 = (ScrollView) bindings[0];
    this.mboundView00.setTag(null);
    this.phoneEditText.setTag(null);
    this.phoneErrorLabel.setTag(null);
    setRootTag(root);
    // executeBindings gives sourceId 2 to the cancel button and 1 to the continue button.
    mCallback2 = new ViewClickListener(this, 2);
    mCallback1 = new ViewClickListener(this, 1);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // 0x8 lies inside both the 0xd and 0xe masks, so this single bit recomputes all values and
        // also attaches the listeners and the text watcher.
        mDirtyFlags = 8L;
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
    if (61 == variableId) {
      setViewModel((PhoneVerificationEnterPhoneNumberViewModel) variable);
    }
    else {
      variableSet = false;
    }
      return variableSet;
  }

  @Override
  public void setViewModel(@Nullable PhoneVerificationEnterPhoneNumberViewModel ViewModel) {
    this.mViewModel = ViewModel;
    synchronized(this) {
      // 0x4 re-reads both LiveData values from the new view model and moves the observers onto
      // them, without re-attaching listeners.
      mDirtyFlags |= 0x4L;
    }
    notifyPropertyChanged(61);
    super.requestRebind();
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0 :
        return onChangeViewmodelUpdateStatus((LiveData<Resource<Unit>>) object, fieldId);
      case 1 :
        return onChangeViewmodelPhoneNumber((MutableLiveData<String>) object, fieldId);
    }
    return false;
  }
  public final boolean onChangeViewmodelPhoneNumber(MutableLiveData<String> ViewmodelPhoneNumber, int fieldId) {
    // fieldId 0 is what a LiveData value change reports; any other id leaves the flags untouched
    // and returns false.
    if (fieldId == 0) {
      synchronized(this) {
        mDirtyFlags |= 0x2L;
      }
      return true;
    }
    return false;
  }
  public final boolean onChangeViewmodelUpdateStatus(LiveData<Resource<Unit>> ViewmodelUpdateStatus, int fieldId) {
    // 0x1 is only in the 0xd mask, so a status change refreshes the spinner and the error label
    // but not the edit text.
    if (fieldId == 0) {
      synchronized(this) {
        mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }

  @Override
  public void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // Reading and zeroing under the lock lets a change that arrives during this pass mark bits
      // for the next one.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    String viewModelPhoneNumberGetValue = null;
    int loadingSpinnerVisibility = 0;
    int phoneErrorLabelVisibility = 0;
    ErrorMessage viewModelUpdateStatusGetValueRBooleanFalseGetErrorMessage = null;
    String viewModelUpdateStatusGetValueErrorMessageDetailsText = null;
    LiveData<Resource<Unit>> viewModelUpdateStatus = null;
    MutableLiveData<String> viewModelPhoneNumber = null;
    PhoneVerificationEnterPhoneNumberViewModel viewModel = mViewModel;
    Resource<Unit> viewModelUpdateStatusGetValue = null;
    boolean viewModelUpdateStatusGetValueIsLoading = false;
    boolean viewModelUpdateStatusGetValueIsError = false;

    if ((dirtyFlags & 0xfL) != 0) {
        if ((dirtyFlags & 0xdL) != 0) {

                    if (viewModel != null) {
                        // read viewModel.accountUpdateData
                        viewModelUpdateStatus = viewModel.getAccountUpdateData();
                    }
                    // With no view model this passes null, which removes the observer from slot 0.
                    updateLiveDataRegistration(0, viewModelUpdateStatus);


                    if (viewModelUpdateStatus != null) {
                        // read viewModel.accountUpdateData.getValue()
                        viewModelUpdateStatusGetValue = viewModelUpdateStatus.getValue();
                    }

                // With no Resource yet, isLoading and isError stay false and the error message
                // stays null, so both the spinner and the label end up GONE with null text.
                if(viewModelUpdateStatusGetValue != null) {
                    // read viewModel.accountUpdateData.getValue().isLoading
                    viewModelUpdateStatusGetValueIsLoading = viewModelUpdateStatusGetValue.isLoading();
                    // read viewModel.accountUpdateData.getValue().isError
                    viewModelUpdateStatusGetValueIsError = viewModelUpdateStatusGetValue.isError();
                    // read viewModel.accountUpdateData.getValue().getErrorMessage()
                    viewModelUpdateStatusGetValueRBooleanFalseGetErrorMessage = viewModelUpdateStatusGetValue.getErrorMessage();
                }
            // Records the branch taken: 0x20/0x10 for loading or not, 0x80/0x40 for error or not.
            if((dirtyFlags & 0xdL) != 0) {
                if(viewModelUpdateStatusGetValueIsLoading) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }
            if((dirtyFlags & 0xdL) != 0) {
                if(viewModelUpdateStatusGetValueIsError) {
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x40L;
                }
            }

            // Example: a loading, non-error Resource gives spinner VISIBLE and label GONE. The
            // label text is still taken from any error message present, whatever isError says.
            loadingSpinnerVisibility = ((viewModelUpdateStatusGetValueIsLoading) ? (View.VISIBLE) : (View.GONE));
            phoneErrorLabelVisibility = ((viewModelUpdateStatusGetValueIsError) ? (View.VISIBLE) : (View.GONE));

            // A null error message leaves the text null, which clears the label.
            if (viewModelUpdateStatusGetValueRBooleanFalseGetErrorMessage != null) {
                // read viewModel.accountUpdateData.getValue().getErrorMessage().getDetailsText()
                viewModelUpdateStatusGetValueErrorMessageDetailsText = viewModelUpdateStatusGetValueRBooleanFalseGetErrorMessage.getDetailsText();
            }
        }
        if ((dirtyFlags & 0xeL) != 0) {

                if (viewModel != null) {
                    // read viewModel.getPhoneInput
                    viewModelPhoneNumber = viewModel.getPhoneInput();
                }
                // Passing null with no view model removes the slot-1 observer, so stale phone
                // input no longer triggers rebinds.
                updateLiveDataRegistration(1, viewModelPhoneNumber);


                if (viewModelPhoneNumber != null) {
                    // read viewModel.getPhoneInput.getValue()
                    viewModelPhoneNumberGetValue = viewModelPhoneNumber.getValue();
                }
        }
    }
    if ((dirtyFlags & 0x8L) != 0) {
        this.cancelButton.setOnClickListener(mCallback2);
        this.continueButton.setOnClickListener(mCallback1);
        // Only the inverse listener is given, and the before, on and after callbacks are null.
        // Each text change calls phoneNumberevent, which writes the text into phoneInput.
        TextViewBindingAdapter.setTextWatcher(this.phoneEditText, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, phoneNumberevent);
    }
    if ((dirtyFlags & 0xdL) != 0) {
        this.loadingSpinner.setVisibility(loadingSpinnerVisibility);
        this.phoneErrorLabel.setText(viewModelUpdateStatusGetValueErrorMessageDetailsText);
        this.phoneErrorLabel.setVisibility(phoneErrorLabelVisibility);
    }
    if ((dirtyFlags & 0xeL) != 0) {
        // Text the user just typed returns here through the phoneInput observer.
        // TextViewBindingAdapter.setText returns early when the contents are unchanged, so the
        // loop ends without resetting the field.
        TextViewBindingAdapter.setText(this.phoneEditText, viewModelPhoneNumberGetValue);
    }
  }
  /**
   * mViewModel is read at click time, so a click with no view model set is dropped. Id 1
   * (continue) calls updatePhoneNumber and id 2 (cancel) calls showIdle.
   */
  @Override
  public final void onSourceClick(int sourceId, View callbackArg_0) {
    // viewModel
    PhoneVerificationEnterPhoneNumberViewModel viewModel = mViewModel;
    // viewModel != null
    boolean viewModelJavaLangObjectNull = false;
    // viewModel != null
    viewModelJavaLangObjectNull = (viewModel) != (null);



    switch(sourceId) {
      case 1: {
        // viewModel != null
        if (viewModelJavaLangObjectNull) {
          viewModel.updatePhoneNumber();
        }
        break;
      }
      case 2: {
        // viewModel != null
        if (viewModelJavaLangObjectNull) {
          viewModel.showIdle();
        }
        break;
      }
    }
  }
  @Nullable
  public static final ViewDataBinding.IncludedLayouts INCLUDES = null;
  @Nullable
  public static final SparseIntArray VIEWS_WITH_IDS;
  static {
    VIEWS_WITH_IDS = new SparseIntArray();
    // Views located by id take slots 6 to 9, after the six views whose tags the constructor
    // clears.
    VIEWS_WITH_IDS.put(com.melmetro.app.R.id.title, 6);
    VIEWS_WITH_IDS.put(R.id.phone_verification_explanation, 7);
    VIEWS_WITH_IDS.put(R.id.phone_label, 8);
    VIEWS_WITH_IDS.put(R.id.fixed_prefix_text, 9);
  }
  /**
   * Bits: 0x1 accountUpdateData changed, 0x2 phoneInput changed, 0x4 view model replaced, 0x8 full
   * setup; -1 holds only until the constructor's invalidateAll.
   */
  public long mDirtyFlags = -1L;
  @NonNull
  public final ScrollView mboundView00;
  @Nullable
  public final View.OnClickListener mCallback2;
  @Nullable
  public final View.OnClickListener mCallback1;
  /**
   * The inverse of the phoneInput binding fetches the edit text's current string and stores it
   * with setValue, so it must run on the main thread. It does nothing if the view model or its
   * phoneInput is null.
   */
  public InverseBindingListener phoneNumberevent = new InverseBindingListener() {
    @Override
    public void onChange() {
      // Inverse of viewModel.phoneInput
      String callbackArg_0 = TextViewBindingAdapter.getTextString(phoneEditText);
      // viewModel != null
      boolean viewModelJavaLangObjectNull = false;
      // viewModel.phoneInput != null
      boolean viewModelPhoneInputJavaLangObjectNull = false;
      // viewModel
      PhoneVerificationEnterPhoneNumberViewModel viewModel = mViewModel;



      viewModelJavaLangObjectNull = (viewModel) != (null);
      if (viewModelJavaLangObjectNull) {
                  MutableLiveData<String> viewModelPhoneInput = viewModel.getPhoneInput();
                  // viewModel.phoneInput != null
                  viewModelPhoneInputJavaLangObjectNull = (viewModelPhoneInput) != (null);
                  if (viewModelPhoneInputJavaLangObjectNull) {

                      viewModelPhoneInput.setValue(callbackArg_0);
                  }
      }
    }
  };

}

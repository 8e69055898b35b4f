/*
 * Keeps the sign-in screen's email and password fields in two-way sync with the view model's
 * LiveData and routes clicks on six views to view-model actions. The constructor collects the
 * views into a 21-slot array, hands them to the base class, creates click listeners with numeric
 * source ids and marks everything dirty. Changes arrive through setViewModel or the LiveData
 * observers, which set bits in dirtyFlags and request a rebind. executeBindings then takes and
 * clears the flags under the lock, re-reads only the affected values and pushes them into the
 * views, attaching watchers and listeners only on a full rebind. Typed text flows back through the
 * two InverseBindingListeners and clicks come back through onSourceClick.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;

import androidx.annotation.Nullable;

import com.melmetro.app.R;
import com.melmetro.app.launch.MoburstSignInViewModel;

public class MoburstSignInScreenBindingImpl extends MoburstSignInScreenBinding implements app.click.ViewClickListener.ClickCallback {
  @Nullable
  public static final ViewDataBinding.IncludedLayouts includedLayouts = null;

  /**
   * Maps view ids to array slots 9 to 20 for views that carry no binding expression; slots 0 to 8
   * hold the scroll view and the eight views the bindings below use.
   */
  @Nullable
  public static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
      sViewsWithIds.put(R.id.left_dots, 9);
      sViewsWithIds.put(R.id.right_dots, 10);
      // The title view maps to slot 11.
      sViewsWithIds.put(R.id.title, 11);
      sViewsWithIds.put(R.id.subtitle, 12);
      sViewsWithIds.put(R.id.email_label, 13);
      sViewsWithIds.put(R.id.email_error_label, 14);
      sViewsWithIds.put(R.id.password_label, 15);
      sViewsWithIds.put(R.id.password_error_label, 16);
      sViewsWithIds.put(R.id.no_account_label, 17);
      sViewsWithIds.put(R.id.or_label, 18);
      sViewsWithIds.put(R.id.debug_skip_button, 19);
      sViewsWithIds.put(R.id.legal_label, 20);
  }

  @NonNull
  public final ScrollView scrollView;
  @Nullable
  public final View.OnClickListener facebookClickListener;
  @Nullable
  public final View.OnClickListener forgotPasswordClickListener;
  @Nullable
  public final View.OnClickListener googleClickListener;
  /**
   * Attached as a text watcher on a full rebind, it copies the field's text into
   * viewModel.getEmail() on each change; if the view model or its email LiveData is null the typed
   * text is dropped. Setting the LiveData in turn fires onEmailChanged, so the value makes one
   * round trip back into the field.
   */
  public InverseBindingListener emailEditandroidTextAttrChanged = new InverseBindingListener() {
    @Override
    public void onChange() {
      String emailEditTextAndroidTextString = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(emailEditText);
      MoburstSignInViewModel viewModel = MoburstSignInScreenBindingImpl.this.viewModel;
      boolean viewModelJavaLangObjectNull = false;
      viewModelJavaLangObjectNull = (viewModel) != null;
      if (viewModelJavaLangObjectNull) {
        androidx.lifecycle.MutableLiveData<String> viewModelEmail = viewModel.getEmail();
        boolean viewModelEmailJavaLangObjectNull = false;
        viewModelEmailJavaLangObjectNull = (viewModelEmail) != null;
        if (viewModelEmailJavaLangObjectNull) {
          viewModelEmail.setValue(emailEditTextAndroidTextString);
        }
      }
    }
  };
  /**
   * Works like the email listener, for passwordEditText and viewModel.getPassword().
   */
  public InverseBindingListener passwordEditandroidTextAttrChanged = new InverseBindingListener() {
    @Override
    public void onChange() {
      String passwordEditTextAndroidTextString = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(passwordEditText);
      MoburstSignInViewModel viewModel = MoburstSignInScreenBindingImpl.this.viewModel;
      boolean viewModelJavaLangObjectNull = false;
      viewModelJavaLangObjectNull = (viewModel) != null;
      if (viewModelJavaLangObjectNull) {
        androidx.lifecycle.MutableLiveData<String> viewModelPassword = viewModel.getPassword();
        boolean viewModelPasswordJavaLangObjectNull = false;
        viewModelPasswordJavaLangObjectNull = (viewModelPassword) != null;
        if (viewModelPasswordJavaLangObjectNull) {
          viewModelPassword.setValue(passwordEditTextAndroidTextString);
        }
      }
    }
  };
  @Nullable
  public final View.OnClickListener nextClickListener;
  @Nullable
  public final View.OnClickListener passwordShowClickListener;
  @Nullable
  public final View.OnClickListener signUpClickListener;
  // bit 0x1: email, 0x2: password, 0x4: view model, 0x8: full rebind
  public long dirtyFlags = -1L;
  /**
   * Asks the library to gather 21 views into an array indexed 0 to 20, taking slots 9 to 20 from
   * sViewsWithIds; the second constructor then reads the views by index.
   */
  public MoburstSignInScreenBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 21, includedLayouts, sViewsWithIds));
  }
  public MoburstSignInScreenBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The 2 is the number of LiveData fields this binding observes, local id 0 for email and 1 for
    // password. Each index must match the layout's slot, e.g. slot 19 is the debug skip button and
    // slot 1 the email field.
    super(bindingComponent, root, 2
        , (com.melmetro.app.widget.SKButton) bindings[19]
        , (com.melmetro.app.widget.SKEditText) bindings[1]
        , (com.melmetro.app.widget.SKTextView) bindings[14]
        , (com.melmetro.app.widget.SKTextView) bindings[13]
        , (com.melmetro.app.widget.SKButton) bindings[8]
        , (com.melmetro.app.widget.SKTextView) bindings[4]
        , (com.melmetro.app.widget.SKButton) bindings[7]
        , (android.widget.ImageView) bindings[9]
        , (com.melmetro.app.widget.SKTextView) bindings[20]
        , (com.melmetro.app.widget.SKButton) bindings[5]
        , (com.melmetro.app.widget.SKTextView) bindings[17]
        , (com.melmetro.app.widget.SKTextView) bindings[18]
        , (com.melmetro.app.widget.SKEditText) bindings[2]
        , (com.melmetro.app.widget.SKTextView) bindings[16]
        , (com.melmetro.app.widget.SKTextView) bindings[15]
        , (com.melmetro.app.widget.SKTextView) bindings[3]
        , (android.widget.ImageView) bindings[10]
        , (com.melmetro.app.widget.SKTextView) bindings[6]
        , (com.melmetro.app.widget.SKTextView) bindings[12]
        , (com.melmetro.app.widget.SKTextView) bindings[11]
        );
    // Removes the tags by which mapBindings found these views; setRootTag then records this
    // binding on the root so a later bind on the same view can find it.
    this.emailEditText.setTag(null);
    this.facebookButton.setTag(null);
    this.forgotPasswordLabel.setTag(null);
    this.googleButton.setTag(null);
    this.scrollView = (android.widget.ScrollView) bindings[0];
    this.scrollView.setTag(null);
    this.nextButton.setTag(null);
    this.passwordEditText.setTag(null);
    this.passwordShowLabel.setTag(null);
    this.signUpLabel.setTag(null);
    setRootTag(root);
    // listeners
    this.facebookClickListener = new app.click.ViewClickListener(this, 6);
    this.signUpClickListener = new app.click.ViewClickListener(this, 4);
    this.forgotPasswordClickListener = new app.click.ViewClickListener(this, 2);
    this.passwordShowClickListener = new app.click.ViewClickListener(this, 1);
    this.googleClickListener = new app.click.ViewClickListener(this, 5);
    this.nextClickListener = new app.click.ViewClickListener(this, 3);
    // Sets the full-rebind bit, replacing the -1L start value, so the first executeBindings
    // attaches watchers and listeners and reads both values.
    invalidateAll();
  }
  @Override
  public void invalidateAll() {
    // Every read and write of dirtyFlags happens under this lock, so bits set from observers or
    // setters cannot be lost while executeBindings takes them.
    synchronized(this) {
      // Assigns rather than ORs, since 0x8 alone already matches every mask in executeBindings and
      // other pending bits would add nothing.
      dirtyFlags = 0x8L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      // Stays true until executeBindings clears the flags.
      return dirtyFlags != 0;
    }
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // localFieldId is the index passed to updateLiveDataRegistration, 0 for email and 1 for
    // password; any other id returns false.
    switch (localFieldId) {
      case 0 :
        return onEmailChanged((androidx.lifecycle.MutableLiveData<String>) object, fieldId);
      case 1 :
        return onPasswordChanged((androidx.lifecycle.MutableLiveData<String>) object, fieldId);
    }
    return false;
  }
  public final boolean onEmailChanged(androidx.lifecycle.MutableLiveData<String> ViewmodelEmail, int fieldId) {
    // Only fieldId 0 sets the email bit; returning true tells the library a rebind is needed.
    if (fieldId == 0) {
      synchronized(this) {
        dirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }
  public final boolean onPasswordChanged(androidx.lifecycle.MutableLiveData<String> ViewmodelPassword, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
        dirtyFlags |= 0x2L;
      }
      return true;
    }
    return false;
  }

  @Override
  public void setViewModel(@Nullable MoburstSignInViewModel Viewmodel) {
    // The field is written before the bit is set, so the rebind that follows reads the new model.
    this.viewModel = Viewmodel;
    synchronized(this) {
      // Bit 0x4 matches both 0xd and 0xe, so the next pass re-reads email and password from the
      // new model and re-registers their observers, but does not reattach watchers or listeners.
      dirtyFlags |= 0x4L;
    }
    // 61 is the variable id that setVariable maps to the view model.
    notifyPropertyChanged(61);
    super.requestRebind();
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    boolean variableSet = true;
    // Only id 61 is accepted; any other id returns false and leaves the binding unchanged.
    if (61 == variableId) {
      setViewModel((MoburstSignInViewModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void executeBindings() {
    // Copies and clears the flags in one locked step, so bits set during this pass survive for the
    // next one.
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
    java.lang.String viewModelEmailAndroidxLifecycleLiveDataDataValue = null;
    java.lang.String viewModelPasswordAndroidxLifecycleLiveDataDataValue = null;
    com.melmetro.app.launch.MoburstSignInViewModel viewModel = this.viewModel;
    androidx.lifecycle.MutableLiveData<java.lang.String> viewModelPassword = null;
    androidx.lifecycle.MutableLiveData<java.lang.String> viewModelEmail = null;

    // 0xf covers all four bits; with none set, the view updates below skip as well.
    if ((dirtyFlags & 0xfL) != 0) {

        // 0xd is email, view model or full rebind. Example: dirtyFlags 0x2 after a password change
        // fails this test and passes the 0xe test, so only the password is re-read and set.
        if ((dirtyFlags & 0xdL) != 0) {

                if (viewModel != null) {
                    // read viewModel.email
                    viewModelEmail = viewModel.getEmail();
                }
                // Called even when viewModelEmail is null, which drops the observer on any earlier
                // email LiveData; registering under id 0 routes later changes to onEmailChanged.
                updateLiveDataRegistration(0, viewModelEmail);

                if (viewModelEmail != null) {
                    // read the current email value
                    viewModelEmailAndroidxLifecycleLiveDataDataValue = viewModelEmail.getValue();
                }
        }
        if ((dirtyFlags & 0xeL) != 0) {

                if (viewModel != null) {
                    // read viewModel.password
                    viewModelPassword = viewModel.getPassword();
                }
                updateLiveDataRegistration(1, viewModelPassword);

                if (viewModelPassword != null) {
                    // read the current password value
                    viewModelPasswordAndroidxLifecycleLiveDataDataValue = viewModelPassword.getValue();
                }
        }
    }
    if ((dirtyFlags & 0xdL) != 0) {
        // With no model or no LiveData the value stays null and is passed to setText as is.
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.emailEditText, viewModelEmailAndroidxLifecycleLiveDataDataValue);
    }
    // Watchers and click listeners are attached only on a full rebind; they read viewModel when
    // they fire, so a new model needs no reattachment.
    if ((dirtyFlags & 0x8L) != 0) {
        androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.emailEditText, null, null, null, emailEditandroidTextAttrChanged);
        this.facebookButton.setOnClickListener(facebookClickListener);
        this.forgotPasswordLabel.setOnClickListener(forgotPasswordClickListener);
        this.googleButton.setOnClickListener(googleClickListener);
        this.nextButton.setOnClickListener(nextClickListener);
        androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.passwordEditText, null, null, null, passwordEditandroidTextAttrChanged);
        this.passwordShowLabel.setOnClickListener(passwordShowClickListener);
        this.signUpLabel.setOnClickListener(signUpClickListener);
    }
    // Uses the same mask as the read above, so the password field is set exactly when its value
    // was re-read.
    if ((dirtyFlags & 0xeL) != 0) {
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.passwordEditText, viewModelPasswordAndroidxLifecycleLiveDataDataValue);
    }
  }
  // Dispatches a click by the source id each ViewClickListener was created with
  @Override
  public final void onSourceClick(int sourceId, android.view.View callbackArg_0) {
    com.melmetro.app.launch.MoburstSignInViewModel viewModel;
    boolean viewModelJavaLangObjectNull;

    // Each case reads viewModel at click time, so a click before any view model is set does
    // nothing. Sources 1, 3, 5 and 6 belong to passwordShowLabel, nextButton, googleButton and
    // facebookButton, per the ids given in the constructor.
    switch (sourceId) {
        case 1: {
            viewModel = this.viewModel;

            viewModelJavaLangObjectNull = (viewModel) != null;
            if (viewModelJavaLangObjectNull) {
                viewModel.togglePasswordVisibility();
            }
            break;
        }
        case 2: {
            viewModel = this.viewModel;

            viewModelJavaLangObjectNull = (viewModel) != null;
            if (viewModelJavaLangObjectNull) {
                viewModel.requestNextStep();
            }
            break;
        }
        case 3: {
            viewModel = this.viewModel;

            viewModelJavaLangObjectNull = (viewModel) != null;
            if (viewModelJavaLangObjectNull) {
                viewModel.signInWithEmail();
            }
            break;
        }
        case 4: {
            viewModel = this.viewModel;

            viewModelJavaLangObjectNull = (viewModel) != null;
            if (viewModelJavaLangObjectNull) {
                // The model posts its sign-up event here, on which the screen opens registration.
                viewModel.getEmptyAuthCodeEvent();
            }
            break;
        }
        case 5: {
            viewModel = this.viewModel;

            viewModelJavaLangObjectNull = (viewModel) != null;
            if (viewModelJavaLangObjectNull) {
                viewModel.signInWithGoogle();
            }
            break;
        }
        case 6: {
            viewModel = this.viewModel;

            viewModelJavaLangObjectNull = (viewModel) != null;
            if (viewModelJavaLangObjectNull) {
                viewModel.signInWithFacebook();
            }
            break;
        }
    }
  }
}

/*
 * Connects the get-started screen's email and password fields and its five clickable controls to a
 * MoburstGetStartedViewModel. Text typed into either field is written into the view model's
 * MutableLiveData by the two InverseBindingListeners. Changes to that LiveData come back through
 * onFieldChange as bits in mDirtyFlags, and executeBindings pushes them into the fields. Clicks go
 * through ViewClickListener objects built in the constructor, each with a source id that
 * onSourceClick maps to a view model action. setViewModel, invalidateAll and LiveData changes only
 * set flags and request a rebind, so all view updates happen in executeBindings.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import androidx.annotation.Nullable;

import com.melmetro.app.R;
import com.melmetro.app.launch.MoburstGetStartedViewModel;
import com.melmetro.app.widget.MultiScreenProgressBar;
import com.melmetro.app.widget.SKButton;
import com.melmetro.app.widget.SKEditText;
import com.melmetro.app.widget.SKTextView;

import app.click.ViewClickListener;

import androidx.databinding.adapters.TextViewBindingAdapter;

public class MoburstGetStartedBinding2 extends MoburstGetStartedBinding implements ViewClickListener.ClickCallback {
    /**
     * Null because this layout has no included layouts for mapBindings to resolve.
     */
    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps ids of views that have no binding expressions to their slot in the bindings array;
     * slots 8 to 23 are filled this way, and slots 0 to 7 hold the bound views.
     */
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    /**
     * Pushes typed email text into viewModel.getEmailField(); it does nothing while no view model or no
     * email LiveData is set.
     */
    public InverseBindingListener emailWatcher = new InverseBindingListener() {
        @Override
        public void onChange() {
            String value = TextViewBindingAdapter.getTextString(MoburstGetStartedBinding2.this.emailEditText);
            MoburstGetStartedViewModel viewModel = MoburstGetStartedBinding2.this.viewModel;
            boolean hasViewModel = true;
            if (viewModel != null) {
                hasViewModel = true;
            } else {
                hasViewModel = false;
            }
            if (hasViewModel) {
                MutableLiveData<String> email = viewModel.getEmailField();
                if (email != null) {
                    // Once updateLiveDataRegistration(0, ...) observes this LiveData, this
                    // setValue comes back as onFieldChange(0, ...), which sets bit 1, so the next
                    // executeBindings writes the value back into emailEditText.
                    email.setValue(value);
                }
            }
        }
    };
    /**
     * Same as emailWatcher, for the password field and viewModel.getPasswordField().
     */
    public InverseBindingListener passwordWatcher = new InverseBindingListener() {
        @Override
        public void onChange() {
            String value = TextViewBindingAdapter.getTextString(MoburstGetStartedBinding2.this.passwordEditText);
            MoburstGetStartedViewModel viewModel = MoburstGetStartedBinding2.this.viewModel;
            boolean hasViewModel = true;
            if (viewModel != null) {
                hasViewModel = true;
            } else {
                hasViewModel = false;
            }
            if (hasViewModel) {
                MutableLiveData<String> password = viewModel.getPasswordField();
                if (password != null) {
                    password.setValue(value);
                }
            }
        }
    };
    /**
     * Bits: 1 means the email LiveData changed, 2 the password LiveData, 4 a new view model, and 8
     * a full rebind. Starting at -1 sets every bit, so hasPendingBindings reports true until the
     * first executeBindings clears it.
     */
    public long mDirtyFlags = -1L;
    /**
     * Click listeners, whose name suffixes do not match their source ids: mboundView7 has id 1 on
     * passwordShowLabel, mboundView2 id 2 on nextButton, mboundView8 id 3 on signInLabel,
     * mboundView10 id 4 on googleButton, and mboundView9 id 5 on facebookButton.
     */
    @Nullable
    public final View.OnClickListener mboundView10;
    @Nullable
    public final View.OnClickListener mboundView2;
    @Nullable
    public final View.OnClickListener mboundView7;
    @Nullable
    public final View.OnClickListener mboundView8;
    @Nullable
    public final View.OnClickListener mboundView9;

    static {
        SparseIntArray sparseIntArray = new SparseIntArray();
        sViewsWithIds = sparseIntArray;
        sparseIntArray.put(R.id.progress, 8);
        sViewsWithIds.put(R.id.confetti_one, 9);
        sViewsWithIds.put(R.id.confetti_two, 10);
        sViewsWithIds.put(R.id.confetti_three, 11);
        sViewsWithIds.put(R.id.confetti_four, 12);
        sViewsWithIds.put(R.id.confetti_five, 13);
        sViewsWithIds.put(com.melmetro.app.R.id.title, 14);
        sViewsWithIds.put(R.id.logo, 15);
        sViewsWithIds.put(R.id.subtitle, 16);
        sViewsWithIds.put(R.id.email_label, 17);
        sViewsWithIds.put(R.id.email_error_label, 18);
        sViewsWithIds.put(R.id.password_label, 19);
        sViewsWithIds.put(R.id.password_error_label, 20);
        sViewsWithIds.put(R.id.no_account_label, 21);
        sViewsWithIds.put(R.id.or_label, 22);
        sViewsWithIds.put(R.id.legal_label, 23);
    }

    public MoburstGetStartedBinding2(@Nullable DataBindingComponent bindingComponent, @NonNull View view) {
        // The 24 is the array size: slots 0 to 23, which covers the 16 entries in sViewsWithIds
        // plus the eight bound views.
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 24, sIncludes, sViewsWithIds));
    }

    @Override // app.click.ViewClickListener.ClickCallback
    public final void onSourceClick(int sourceId, View view) {
        boolean hasViewModel = false;
        if (sourceId != 1) {
            if (sourceId != 2) {
                if (sourceId != 3) {
                    if (sourceId != 4) {
                        if (sourceId == 5) {
                            MoburstGetStartedViewModel moburstGetStartedViewModel = this.viewModel;
                            if (moburstGetStartedViewModel != null) {
                                hasViewModel = true;
                            }
                            if (hasViewModel) {
                                moburstGetStartedViewModel.performSignUpWithFacebook();
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    MoburstGetStartedViewModel moburstGetStartedViewModel = this.viewModel;
                    if (moburstGetStartedViewModel != null) {
                        hasViewModel = true;
                    }
                    if (hasViewModel) {
                        moburstGetStartedViewModel.performSignUpWithGoogle();
                        return;
                    }
                    return;
                }
                MoburstGetStartedViewModel moburstGetStartedViewModel = this.viewModel;
                if (moburstGetStartedViewModel != null) {
                    hasViewModel = true;
                }
                if (hasViewModel) {
                    moburstGetStartedViewModel.onBackPressed();
                    return;
                }
                return;
            }
            MoburstGetStartedViewModel moburstGetStartedViewModel = this.viewModel;
            if (moburstGetStartedViewModel != null) {
                hasViewModel = true;
            }
            if (hasViewModel) {
                moburstGetStartedViewModel.performSignUpWithEmail();
                return;
            }
            return;
        }
        MoburstGetStartedViewModel moburstGetStartedViewModel = this.viewModel;
        if (moburstGetStartedViewModel != null) {
            hasViewModel = true;
        }
        if (hasViewModel) {
            moburstGetStartedViewModel.toggleViewState();
        }
    }

    @Override // androidx.databinding.ViewDataBinding
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit, including the initial -1, counts as pending work.
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override // androidx.databinding.ViewDataBinding
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs, because bit 8 alone makes executeBindings redo every step,
            // including the work bits 1, 2 and 4 would trigger.
            this.mDirtyFlags = 8;
        }
        requestRebind();
    }

    @Override // androidx.databinding.ViewDataBinding
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field ids 0 and 1 are the slots passed to updateLiveDataRegistration in
        // executeBindings, for email and password; other ids are not observed here and return
        // false.
        if (localFieldId != 0) {
            if (localFieldId != 1) {
                return false;
            }
            return onChangeViewmodelPassword((MutableLiveData) object, fieldId);
        }
        return onChangeViewmodelEmail((MutableLiveData) object, fieldId);
    }

    @Override // androidx.databinding.ViewDataBinding
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // 61 is the same id that setViewModel passes to notifyPropertyChanged; any other id
        // returns false so the caller knows the variable was not accepted.
        if (61 != variableId) {
            return false;
        }
        setViewModel((MoburstGetStartedViewModel) variable);
        return true;
    }

    @Override // app.databinding.MoburstGetStartedBinding
    public void setViewModel(@Nullable MoburstGetStartedViewModel moburstGetStartedViewModel) {
        this.viewModel = moburstGetStartedViewModel;
        synchronized (this) {
            // Bit 4 makes the next executeBindings fetch both LiveData objects from the new model
            // and move the observers to them.
            this.mDirtyFlags |= 4;
        }
        notifyPropertyChanged(61);
        super.requestRebind();
    }

    public final boolean onChangeViewmodelEmail(MutableLiveData<String> viewmodelEmail, int fieldId) {
        // Only fieldId 0 marks the binding dirty; any other id returns false and schedules
        // nothing.
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 1;
            }
            return true;
        }
        return false;
    }

    public final boolean onChangeViewmodelPassword(MutableLiveData<String> viewmodelPassword, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 2;
            }
            return true;
        }
        return false;
    }

    @Override // androidx.databinding.ViewDataBinding
    public void executeBindings() {
        long dirtyFlags;
        String emailValue;
        String passwordValue;
        synchronized (this) {
            // The flags are copied and cleared under the lock so that changes arriving during this
            // pass set fresh bits for a later pass instead of being lost.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        MoburstGetStartedViewModel moburstGetStartedViewModel = this.viewModel;
        // 15 is 1|2|4|8. When none of these bits is set, both values stay null and no LiveData is
        // read.
        if ((15 & dirtyFlags) != 0) {
            // 13 is 8|4|1: the email is re-read after a full rebind, a new view model or an email
            // change. For example, flags 2 skip this branch, and flags 4 take both this and the
            // password branch.
            if ((dirtyFlags & 13) != 0) {
                LiveData emailLiveData;
                if (moburstGetStartedViewModel != null) {
                    emailLiveData = moburstGetStartedViewModel.getEmailField();
                } else {
                    emailLiveData = null;
                }
                // Points observer slot 0 at the current email LiveData, or at none when it is
                // null, so a replaced view model's field no longer marks this binding dirty.
                updateLiveDataRegistration(0, emailLiveData);
                if (emailLiveData != null) {
                    emailValue = (String) emailLiveData.getValue();
                } else {
                    emailValue = null;
                }
            } else {
                emailValue = null;
            }
            // 14 is 8|4|2, the password counterpart of the email check above.
            if ((dirtyFlags & 14) != 0) {
                LiveData passwordLiveData;
                if (moburstGetStartedViewModel != null) {
                    passwordLiveData = moburstGetStartedViewModel.getPasswordField();
                } else {
                    passwordLiveData = null;
                }
                updateLiveDataRegistration(1, passwordLiveData);
                if (passwordLiveData != null) {
                    passwordValue = (String) passwordLiveData.getValue();
                } else {
                    passwordValue = null;
                }
            } else {
                passwordValue = null;
            }
        } else {
            passwordValue = null;
            emailValue = null;
        }
        if ((dirtyFlags & 13) != 0) {
            TextViewBindingAdapter.setText(this.emailEditText, emailValue);
        }
        // Bit 8 is set only by invalidateAll, so the watchers and click listeners are attached on
        // a full rebind and not again on each text change.
        if ((dirtyFlags & 8) != 0) {
            TextViewBindingAdapter.setTextWatcher(this.emailEditText, null, null, null, this.emailWatcher);
            this.facebookButton.setOnClickListener(this.mboundView9);
            this.googleButton.setOnClickListener(this.mboundView10);
            this.nextButton.setOnClickListener(this.mboundView2);
            TextViewBindingAdapter.setTextWatcher(this.passwordEditText, null, null, null, this.passwordWatcher);
            this.passwordShowLabel.setOnClickListener(this.mboundView7);
            this.signInLabel.setOnClickListener(this.mboundView8);
        }
        if ((dirtyFlags & 14) != 0) {
            TextViewBindingAdapter.setText(this.passwordEditText, passwordValue);
        }
    }

    public MoburstGetStartedBinding2(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        // The 2 is the number of observed local fields, email and password. Each slot is cast to
        // the type the superclass constructor expects, so a layout change that reorders views must
        // keep these indices in step.
        super(bindingComponent, view, 2, (ImageView) bindings[13], (ImageView) bindings[12], (ImageView) bindings[9], (ImageView) bindings[11], (ImageView) bindings[10], (SKEditText) bindings[1], (SKTextView) bindings[18], (SKTextView) bindings[17], (SKButton) bindings[7], (SKButton) bindings[6], (SKTextView) bindings[23], (ImageView) bindings[15], (SKButton) bindings[4], (SKTextView) bindings[21], (SKTextView) bindings[22], (SKEditText) bindings[2], (SKTextView) bindings[20], (SKTextView) bindings[19], (SKTextView) bindings[3], (MultiScreenProgressBar) bindings[8], (ScrollView) bindings[0], (SKTextView) bindings[5], (SKTextView) bindings[16], (SKTextView) bindings[14]);
        // Clears the tags on the eight views in slots 0 to 7, which sViewsWithIds does not list,
        // and then ties the root view to this binding.
        this.emailEditText.setTag(null);
        this.facebookButton.setTag(null);
        this.googleButton.setTag(null);
        this.nextButton.setTag(null);
        this.passwordEditText.setTag(null);
        this.passwordShowLabel.setTag(null);
        this.scrollContainer.setTag(null);
        this.signInLabel.setTag(null);
        setRootTag(view);
        // Each listener calls back onSourceClick on this binding with its id, 1 to 5, matching the
        // cases there.
        this.mboundView10 = new ViewClickListener(this, 4);
        this.mboundView7 = new ViewClickListener(this, 1);
        this.mboundView9 = new ViewClickListener(this, 5);
        this.mboundView8 = new ViewClickListener(this, 3);
        this.mboundView2 = new ViewClickListener(this, 2);
        // Sets the flags to 8 and requests the first pass, which fills the fields and attaches
        // every listener.
        invalidateAll();
    }
}

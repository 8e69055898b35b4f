/*
 * Holds typed references to the views of the user_profile_screen layout plus a bindable view model
 * field, and offers static bind and inflate entry points for that layout. Overloads without a
 * component fill in DataBindingUtil's default component and forward to overloads that call
 * ViewDataBinding with the layout id and cast the result. setViewModel has no body here, so a
 * subclass decides how a new view model is stored and what it marks for rebinding. getViewModel
 * just reads the field.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;


import com.melmetro.app.R;
import com.melmetro.app.viewmodel.UserProfileViewModel;
import com.melmetro.app.widget.SKButton;
import com.melmetro.app.widget.SKEditText;
import com.melmetro.app.widget.SKTextView;
import com.melmetro.app.widget.UserEventTextView;

public abstract class UserProfileBinding extends androidx.databinding.ViewDataBinding {
    /**
     * Public and writable, so assigning it directly skips setViewModel and whatever a subclass
     * does there. Code that needs the views refreshed should go through the setter.
     */
    @Bindable
    public UserProfileViewModel viewModel;
    @NonNull
    public final SKEditText birthdayEditText;
    @NonNull
    public final SKTextView birthdayLabel;
    /**
     * Typed as a plain View, so only View methods are available on it without a cast.
     */
    @NonNull
    public final View closeDatePicker;
    @NonNull
    public final ImageView customizeProfileBanner;
    @NonNull
    public final SKButton customizeProfileButton;
    @NonNull
    public final DatePicker datePicker;
    /**
     * The date picker's cancel and done controls are UserEventTextView instances, not buttons;
     * clicks on them go through View's listener methods.
     */
    @NonNull
    public final UserEventTextView datePickerCancel;
    @NonNull
    public final ConstraintLayout datePickerContainer;
    @NonNull
    public final UserEventTextView datePickerDone;
    /**
     * Although named as a button, this is an SKTextView, so any click handling must be set through
     * View's listener methods.
     */
    @NonNull
    public final SKTextView deleteAccountButton;
    @NonNull
    public final SKEditText emailEditText;
    /**
     * Each error label is a separate view from its edit text, so showing or hiding an error does
     * not touch the input field.
     */
    @NonNull
    public final SKTextView emailErrorLabel;
    @NonNull
    public final SKTextView emailLabel;
    @NonNull
    public final SKEditText firstNameEditText;
    @NonNull
    public final SKTextView firstNameErrorLabel;
    @NonNull
    public final SKTextView firstNameLabel;
    @NonNull
    public final SKTextView fixedPrefixText;
    @NonNull
    public final ConstraintLayout formContainer;
    @NonNull
    public final LinearLayout genderButtonsContainer;
    /**
     * The three gender choices are platform Button instances, unlike the SKButton fields elsewhere
     * in this class.
     */
    @NonNull
    public final Button genderFemaleButton;
    @NonNull
    public final SKTextView genderLabel;
    @NonNull
    public final Button genderMaleButton;
    @NonNull
    public final Button genderOtherButton;
    @NonNull
    public final SKEditText lastNameEditText;
    @NonNull
    public final SKTextView lastNameErrorLabel;
    @NonNull
    public final SKTextView lastNameLabel;
    @NonNull
    public final SKButton loginMethodEmailButton;
    @NonNull
    public final SKButton loginMethodFacebookButton;
    @NonNull
    public final SKButton loginMethodGoogleButton;
    /**
     * A ConstraintLayout Group; changing its visibility applies to every view it references, not
     * just to the group itself.
     */
    @NonNull
    public final Group loginMethodGroup;
    @NonNull
    public final SKTextView loginMethodLabel;
    @NonNull
    public final SKEditText passwordEditText;
    /**
     * Also a Group, so its visibility controls all the password views it references together.
     */
    @NonNull
    public final Group passwordGroup;
    @NonNull
    public final SKTextView passwordLabel;
    @NonNull
    public final SKTextView passwordTapLabel;
    @NonNull
    public final SKTextView passwordTapLabel2;
    @NonNull
    public final SKEditText phoneEditText;
    @NonNull
    public final SKTextView phoneErrorLabel;
    @NonNull
    public final SKTextView phoneLabel;
    @NonNull
    public final SKTextView phoneTapLabel;
    @NonNull
    public final ScrollView profileContainer;
    @NonNull
    public final SKButton saveButton;
    @NonNull
    public final RelativeLayout saveButtonContainer;
    @NonNull
    public final SKTextView userProfilePhoneVerificationExplanation;

    /**
     * Parameters follow the field order one to one. Swapping two of the same type, such as two
     * SKTextView arguments, still compiles but wires the wrong view to a field.
     */
    public UserProfileBinding(Object _bindingComponent, View _root, int _localFieldCount, SKEditText birthdayEditText, SKTextView birthdayLabel, View closeDatePicker, ImageView customizeProfileBanner, SKButton customizeProfileButton, DatePicker datePicker, UserEventTextView datePickerCancel, ConstraintLayout datePickerContainer, UserEventTextView datePickerDone, SKTextView deleteAccountButton, SKEditText emailEditText, SKTextView emailErrorLabel, SKTextView emailLabel, SKEditText firstNameEditText, SKTextView firstNameErrorLabel, SKTextView firstNameLabel, SKTextView fixedPrefixText, ConstraintLayout formContainer, LinearLayout genderButtonsContainer, Button genderFemaleButton, SKTextView genderLabel, Button genderMaleButton, Button genderOtherButton, SKEditText lastNameEditText, SKTextView lastNameErrorLabel, SKTextView lastNameLabel, SKButton loginMethodEmailButton, SKButton loginMethodFacebookButton, SKButton loginMethodGoogleButton, Group loginMethodGroup, SKTextView loginMethodLabel, SKEditText passwordEditText, Group passwordGroup, SKTextView passwordLabel, SKTextView passwordTapLabel, SKTextView passwordTapLabel2, SKEditText phoneEditText, SKTextView phoneErrorLabel, SKTextView phoneLabel, SKTextView phoneTapLabel, ScrollView profileContainer, SKButton saveButton, RelativeLayout saveButtonContainer, SKTextView userProfilePhoneVerificationExplanation) {
        super(_bindingComponent, _root, _localFieldCount);
        this.birthdayEditText = birthdayEditText;
        this.birthdayLabel = birthdayLabel;
        this.closeDatePicker = closeDatePicker;
        this.customizeProfileBanner = customizeProfileBanner;
        this.customizeProfileButton = customizeProfileButton;
        this.datePicker = datePicker;
        this.datePickerCancel = datePickerCancel;
        this.datePickerContainer = datePickerContainer;
        this.datePickerDone = datePickerDone;
        this.deleteAccountButton = deleteAccountButton;
        this.emailEditText = emailEditText;
        this.emailErrorLabel = emailErrorLabel;
        this.emailLabel = emailLabel;
        this.firstNameEditText = firstNameEditText;
        this.firstNameErrorLabel = firstNameErrorLabel;
        this.firstNameLabel = firstNameLabel;
        this.fixedPrefixText = fixedPrefixText;
        this.formContainer = formContainer;
        this.genderButtonsContainer = genderButtonsContainer;
        this.genderFemaleButton = genderFemaleButton;
        this.genderLabel = genderLabel;
        this.genderMaleButton = genderMaleButton;
        this.genderOtherButton = genderOtherButton;
        this.lastNameEditText = lastNameEditText;
        this.lastNameErrorLabel = lastNameErrorLabel;
        this.lastNameLabel = lastNameLabel;
        this.loginMethodEmailButton = loginMethodEmailButton;
        this.loginMethodFacebookButton = loginMethodFacebookButton;
        this.loginMethodGoogleButton = loginMethodGoogleButton;
        this.loginMethodGroup = loginMethodGroup;
        this.loginMethodLabel = loginMethodLabel;
        this.passwordEditText = passwordEditText;
        this.passwordGroup = passwordGroup;
        this.passwordLabel = passwordLabel;
        this.passwordTapLabel = passwordTapLabel;
        this.passwordTapLabel2 = passwordTapLabel2;
        this.phoneEditText = phoneEditText;
        this.phoneErrorLabel = phoneErrorLabel;
        this.phoneLabel = phoneLabel;
        this.phoneTapLabel = phoneTapLabel;
        this.profileContainer = profileContainer;
        this.saveButton = saveButton;
        this.saveButtonContainer = saveButtonContainer;
        this.userProfilePhoneVerificationExplanation = userProfilePhoneVerificationExplanation;
    }

    public static UserProfileBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static UserProfileBinding bind(@NonNull View view, @androidx.annotation.Nullable Object component) {
        // Works on a view tree already inflated from this layout and returns the binding for it;
        // it does not inflate a new one.
        return (UserProfileBinding) androidx.databinding.ViewDataBinding.bind(component, view, R.layout.user_profile_screen);
    }

    @NonNull
    public static UserProfileBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static UserProfileBinding inflate(@NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup root, boolean attachToRoot) {
        // With attachToRoot true the new views are added to root; with false, root only supplies
        // layout params.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @androidx.annotation.Nullable
    public UserProfileViewModel getViewModel() {
        // Returns whatever was last stored, which is null until a view model is set.
        return this.viewModel;
    }

    /**
     * Has no body here, so each concrete binding supplies how the view model is stored and
     * rebound.
     */
    public abstract void setViewModel(@androidx.annotation.Nullable UserProfileViewModel userProfileViewModel);

    @Deprecated
    @NonNull
    public static UserProfileBinding inflate(@NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup root, boolean attachToRoot, @androidx.annotation.Nullable Object component) {
        return (UserProfileBinding) androidx.databinding.ViewDataBinding.inflateInternal(inflater, R.layout.user_profile_screen, root, attachToRoot, component);
    }

    @Deprecated
    @NonNull
    public static UserProfileBinding inflate(@NonNull LayoutInflater inflater, @androidx.annotation.Nullable Object component) {
        // Passes a null parent and false, so the views come back unattached and without parent
        // layout params.
        return (UserProfileBinding) androidx.databinding.ViewDataBinding.inflateInternal(inflater, R.layout.user_profile_screen, null, false, component);
    }
}

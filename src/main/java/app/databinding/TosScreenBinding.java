/*
 * Holds the views of the terms of service screen from the fragment_tos_screen layout. These are
 * the continue button, the title and description texts, a logo image and the agreement CheckBox.
 * Static inflate and bind methods create the binding. The overloads without a component argument
 * add DataBindingUtil.getDefaultComponent() and pass it to ViewDataBinding.inflateInternal or
 * ViewDataBinding.bind with that layout id.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import androidx.annotation.Nullable;

import com.melmetro.app.R;
import com.melmetro.app.widget.SKTextView;

public abstract class TosScreenBinding extends ViewDataBinding {

    @NonNull
    public final Button continueButton;

    @NonNull
    public final SKTextView kicksComingDesc;

    @NonNull
    public final SKTextView kicksComingTitle;

    @NonNull
    public final ImageView providerLogoImageView;

    @NonNull
    public final SKTextView specificEmailDec;

    @NonNull
    public final SKTextView specificEmailTitle;

    @NonNull
    public final SKTextView termsOfServiceDesc;

    @NonNull
    public final SKTextView termsOfServiceTitle;

    @NonNull
    public final CheckBox tosCheckBox;

    @NonNull
    public final SKTextView tosTextBottom;

    /**
     * The first view parameter is named continueBtn but is stored in continueButton. Arguments are
     * matched by position, so their order must follow the field list.
     */
    public TosScreenBinding(Object _bindingComponent, View _root, int _localFieldCount,
        Button continueBtn, SKTextView kicksComingDesc, SKTextView kicksComingTitle,
        ImageView providerLogoImageView, SKTextView specificEmailDec, SKTextView specificEmailTitle,
        SKTextView termsOfServiceDesc, SKTextView termsOfServiceTitle, CheckBox tosCheckBox,
        SKTextView tosTextBottom) {
        super(_bindingComponent, _root, _localFieldCount);
        this.continueButton = continueBtn;
        this.kicksComingDesc = kicksComingDesc;
        this.kicksComingTitle = kicksComingTitle;
        this.providerLogoImageView = providerLogoImageView;
        this.specificEmailDec = specificEmailDec;
        this.specificEmailTitle = specificEmailTitle;
        this.termsOfServiceDesc = termsOfServiceDesc;
        this.termsOfServiceTitle = termsOfServiceTitle;
        this.tosCheckBox = tosCheckBox;
        this.tosTextBottom = tosTextBottom;
    }

    @NonNull
    public static TosScreenBinding inflate(@NonNull LayoutInflater inflater) {
        // Ends in a detached view with no parent, through the component overload.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static TosScreenBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot) {
        // Forwards the parent and the attach choice unchanged, adding the default component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static TosScreenBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // The layout id fixes which layout is built. When attachToRoot is false, root only
        // supplies layout parameters.
        return ViewDataBinding.<TosScreenBinding>inflateInternal(inflater, R.layout.fragment_tos_screen, root, attachToRoot, component);
    }

    @Deprecated
    @NonNull
    public static TosScreenBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable Object component) {
        // Passes a null parent and false, so nothing is attached.
        return ViewDataBinding.<TosScreenBinding>inflateInternal(inflater, R.layout.fragment_tos_screen, null, false, component);
    }

    public static TosScreenBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static TosScreenBinding bind(@NonNull View view, @Nullable Object component) {
        // Narrows the base binding that ViewDataBinding.bind returns for fragment_tos_screen.
        return (TosScreenBinding)bind(component, view, R.layout.fragment_tos_screen);
    }
}

/*
 * Holds typed references to the six views of the fragment_ready_to_shop_dialog layout and offers
 * static entry points that build a binding for it. Each bind and inflate overload without a
 * component fills in DataBindingUtil's default component and forwards to one that takes a
 * component. That overload calls ViewDataBinding with this layout id and casts the result. The
 * class is abstract, so the object returned is always an instance of a subclass.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;


import com.melmetro.app.R;
import com.melmetro.app.widget.SKTextView;

public abstract class ReadyToShopDialogBinding extends androidx.databinding.ViewDataBinding {
    @NonNull
    public final TextView cancelButton;
    @NonNull
    public final Button letsGoButton;
    @NonNull
    public final ImageView logoImage;
    @NonNull
    public final SKTextView textViewBody;
    @NonNull
    public final SKTextView textViewEmail;
    @NonNull
    public final SKTextView textViewTitle;

    /**
     * The views arrive already found, so this only stores them after the base class takes the root
     * and the observer count. The letsGoBtn parameter goes into letsGoButton.
     */
    public ReadyToShopDialogBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView cancelButton, Button letsGoBtn, ImageView logoImage, SKTextView textViewBody, SKTextView textViewEmail, SKTextView textViewTitle) {
        super(_bindingComponent, _root, _localFieldCount);
        this.cancelButton = cancelButton;
        this.letsGoButton = letsGoBtn;
        this.logoImage = logoImage;
        this.textViewBody = textViewBody;
        this.textViewEmail = textViewEmail;
        this.textViewTitle = textViewTitle;
    }

    public static ReadyToShopDialogBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ReadyToShopDialogBinding bind(@NonNull View view, @androidx.annotation.Nullable Object component) {
        // Works on a view tree that was already inflated from this layout; it does not inflate a
        // new one.
        return (ReadyToShopDialogBinding) androidx.databinding.ViewDataBinding.bind(component, view, R.layout.fragment_ready_to_shop_dialog);
    }

    @NonNull
    public static ReadyToShopDialogBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ReadyToShopDialogBinding inflate(@NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ReadyToShopDialogBinding inflate(@NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup root, boolean attachToRoot, @androidx.annotation.Nullable Object component) {
        // When attachToRoot is false, root only supplies layout params and the inflated views are
        // not added to it.
        return (ReadyToShopDialogBinding) androidx.databinding.ViewDataBinding.inflateInternal(inflater, R.layout.fragment_ready_to_shop_dialog, root, attachToRoot, component);
    }

    @Deprecated
    @NonNull
    public static ReadyToShopDialogBinding inflate(@NonNull LayoutInflater inflater, @androidx.annotation.Nullable Object component) {
        // Passes a null parent and false, so the returned views are unattached and get no layout
        // params from a parent.
        return (ReadyToShopDialogBinding) androidx.databinding.ViewDataBinding.inflateInternal(inflater, R.layout.fragment_ready_to_shop_dialog, null, false, component);
    }
}

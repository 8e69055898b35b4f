/*
 * Holds references to the container and message TextView of the error_toast layout and creates
 * them either by inflating that layout or by binding a view that already shows it. Each factory
 * without a component argument forwards to the matching deprecated overload with
 * DataBindingUtil.getDefaultComponent(), and that overload casts the result of
 * ViewDataBinding.inflateInternal or ViewDataBinding.bind.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import androidx.annotation.Nullable;

import com.melmetro.app.R;

public abstract class ErrorToastBinding extends ViewDataBinding {
    @NonNull
    public final ConstraintLayout customToastContainer;
    @NonNull
    public final TextView message;

    /**
     * localFieldCount goes to ViewDataBinding, which sizes its table of observed fields from it;
     * the two views arrive already resolved from the layout.
     */
    public ErrorToastBinding(Object bindingComponent, View root, int localFieldCount, ConstraintLayout customToastContainer, TextView message) {
        super(bindingComponent, root, localFieldCount);
        this.customToastContainer = customToastContainer;
        this.message = message;
    }

    public static ErrorToastBinding bind(@NonNull View view) {
        return bindWithComponent(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ErrorToastBinding bindWithComponent(@NonNull View view, @Nullable Object bindingComponent) {
        // The cast assumes the view was inflated from R.layout.error_toast; bind looks up the
        // binding type by that layout id.
        return (ErrorToastBinding) ViewDataBinding.bind(bindingComponent, view, R.layout.error_toast);
    }

    @NonNull
    public static ErrorToastBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return inflate(layoutInflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ErrorToastBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToRoot) {
        return inflate(layoutInflater, viewGroup, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ErrorToastBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToRoot, @Nullable Object bindingComponent) {
        return (ErrorToastBinding) ViewDataBinding.inflateInternal(layoutInflater, R.layout.error_toast, viewGroup, attachToRoot, bindingComponent);
    }

    @Deprecated
    @NonNull
    public static ErrorToastBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable Object bindingComponent) {
        // With a null parent and attachToRoot false, the view is returned detached, and the caller
        // must add it somewhere before it shows.
        return (ErrorToastBinding) ViewDataBinding.inflateInternal(layoutInflater, R.layout.error_toast, (ViewGroup) null, false, bindingComponent);
    }
}

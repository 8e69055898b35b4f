package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding for the AR camera coaching dialog layout: no variables, no named views.
 */
public final class FragmentArCameraCoachingDialogBinding extends RootOnlyBinding {

    public FragmentArCameraCoachingDialogBinding(
            @Nullable DataBindingComponent bindingComponent, @NonNull View view) {
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 1, null, null));
    }

    public FragmentArCameraCoachingDialogBinding(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        super(bindingComponent, view, bindings);
    }
}

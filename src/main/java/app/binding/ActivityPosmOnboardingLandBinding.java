package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding for the landscape variant of the POSM onboarding layout: no variables, no named views.
 */
public final class ActivityPosmOnboardingLandBinding extends RootOnlyBinding {

    public ActivityPosmOnboardingLandBinding(
            @Nullable DataBindingComponent bindingComponent, @NonNull View view) {
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 1, null, null));
    }

    public ActivityPosmOnboardingLandBinding(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        super(bindingComponent, view, bindings);
    }
}

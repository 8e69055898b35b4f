package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding for the POSM onboarding layout (portrait): no variables, no named views; a tap on the root closes the screen.
 */
public final class ActivityPosmOnboardingBinding extends RootOnlyBinding {

    public ActivityPosmOnboardingBinding(
            @Nullable DataBindingComponent bindingComponent, @NonNull View view) {
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 1, null, null));
    }

    public ActivityPosmOnboardingBinding(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        super(bindingComponent, view, bindings);
    }
}

/*
 * Builds view models for provider setup. Each model gets the same application and options, plus
 * the SavedStateHandle the framework supplies for its key; no default arguments are given to the
 * base factory. create looks up the public three-argument constructor by reflection, so any model
 * class it serves needs a public constructor taking Application, ProviderSetupOptions and
 * SavedStateHandle. Any failure to find or call that constructor is logged and rethrown as a
 * RuntimeException.
 */
package com.microblink.digital;

import android.app.Application;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.lifecycle.AbstractSavedStateViewModelFactory;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;
import androidx.savedstate.SavedStateRegistryOwner;

import com.microblink.core.Timberland;

import java.lang.reflect.Constructor;
import java.util.Objects;

@Keep
final class ProviderStateViewModelFactory extends AbstractSavedStateViewModelFactory {

    @NonNull
    private final Application application;

    @NonNull
    private final ProviderSetupOptions options;

    public ProviderStateViewModelFactory(
            @NonNull Application application,
            @NonNull ProviderSetupOptions options,
            @NonNull SavedStateRegistryOwner owner) {
        super(owner, null);
        Objects.requireNonNull(application);
        this.application = application;
        Objects.requireNonNull(options);
        this.options = options;

    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(
            @NonNull String key,
            @NonNull Class<T> modelClass,
            @NonNull SavedStateHandle handle) {
        try {
            Constructor<T> constructor = modelClass.getConstructor(
                    Application.class,
                    ProviderSetupOptions.class,
                    SavedStateHandle.class);
            // Exceptions thrown by the constructor arrive wrapped in InvocationTargetException and
            // are caught below like any other failure.
            return constructor.newInstance(application, options, handle);
        } catch (Exception e) {
            Timberland.e(e);
            throw new RuntimeException("Cannot create an instance of " + modelClass, e);
        }
    }

}

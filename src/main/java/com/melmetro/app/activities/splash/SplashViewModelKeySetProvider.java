/*
 * Supplies the string key that registers SplashViewModel in the key set used for view models. It
 * holds no state, so one shared instance serves every request, and get() delegates to keySet().
 */
package com.melmetro.app.activities.splash;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet")
@DaggerGenerated
public final class SplashViewModelKeySetProvider implements Factory<String> {
    /**
     * The nested holder defers creating the singleton until create() first touches it, relying on
     * class initialization for thread safety.
     */
    public static final class InstanceHolder {
        public static final SplashViewModelKeySetProvider INSTANCE = new SplashViewModelKeySetProvider();

        public static SplashViewModelKeySetProvider instance() {
            return INSTANCE;
        }
    }

    public static SplashViewModelKeySetProvider create() {
        return InstanceHolder.instance();
    }

    public static String keySet() {
        // Throws immediately if provideKey ever returns null, instead of letting a null enter the
        // key set.
        return Preconditions.checkNotNullFromProvides(SplashViewModelModule.SplashViewModelKeyProvider.provideKey());
    }

    @Override
    public String get() {
        return keySet();
    }
}

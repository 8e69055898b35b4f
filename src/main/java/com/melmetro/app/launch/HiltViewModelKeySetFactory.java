/*
 * Dagger factory bound to the Hilt ViewModel key set qualifier. get returns the key supplied by
 * MoburstBirthdateViewModelHiltModule.ViewModelKeyModule and fails if that key is null. create
 * always hands out the one shared instance.
 */
package com.melmetro.app.launch;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@DaggerGenerated
@QualifierMetadata("dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet")
@ScopeMetadata
public final class HiltViewModelKeySetFactory implements Factory<String> {

    public static HiltViewModelKeySetFactory create() {
        return KeySetHolder.getInstance();
    }

    public static String keySet() {
        return Preconditions.checkNotNullFromProvides(MoburstBirthdateViewModelHiltModule.ViewModelKeyModule.provideKey());
    }

    /**
     * The JVM initializes this holder class on first use, which gives a lazily created single
     * instance without explicit locking.
     */
    public static final class KeySetHolder {
        public static final HiltViewModelKeySetFactory INSTANCE = new HiltViewModelKeySetFactory();

        public static HiltViewModelKeySetFactory getInstance() {
            return INSTANCE;
        }
    }

    @Override
    public String get() {
        return keySet();
    }
}

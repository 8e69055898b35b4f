/*
 * Supplies, as a Factory, the HomeActivityViewModel key string from HomeViewModelKeyModule. One
 * shared factory object serves every caller.
 */
package com.melmetro.app.activities.home;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@DaggerGenerated
@QualifierMetadata("dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet")
@ScopeMetadata
public final class HiltViewModelKeySetFactory implements Factory<String> {

    /**
     * Holder class: INSTANCE is created only when this class is first used, through create or
     * getInstance.
     */
    public static final class HiltViewModelKeySetHolder {
        public static final HiltViewModelKeySetFactory INSTANCE = new HiltViewModelKeySetFactory();

        public static HiltViewModelKeySetFactory getInstance() {
            return INSTANCE;
        }
    }

    public static HiltViewModelKeySetFactory create() {
        return HiltViewModelKeySetHolder.getInstance();
    }

    @Override
    public String get() {
        return provideKeySet();
    }

    public static String provideKeySet() {
        // checkNotNullFromProvides throws if the provider method returns null, so a null key never
        // enters the key set.
        return Preconditions.checkNotNullFromProvides(HomeActivityViewModelModule.HomeViewModelKeyModule.provideViewModelKey());
    }
}

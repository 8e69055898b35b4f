package com.melmetro.app.store;

/**
 * Hilt entry point installed in the fragment component; HiltScreenBase casts its component to this
 * interface to inject a StoreDetailsScreen.
 */
@dagger.hilt.InstallIn(dagger.hilt.android.components.FragmentComponent.class)
@dagger.hilt.codegen.OriginatingElement(topLevelClass = StoreDetailsScreen.class)
@dagger.hilt.internal.GeneratedEntryPoint
public interface StoreDetailsInjector {
    void injectStoreDetails(StoreDetailsScreen storeDetailsScreen);
}

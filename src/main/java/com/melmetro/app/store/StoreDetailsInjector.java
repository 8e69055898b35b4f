package com.melmetro.app.store;

@ap.e_2(cp.c_2.class)
@pp.a_2(topLevelClass = StoreDetailsScreen.class)
@rp.e_2
public interface StoreDetailsInjector {
    /**
     * HiltScreenBase calls this once per screen instance on the first attach.
     */
    void injectStoreDetails(StoreDetailsScreen storeDetailsScreen);
}

package com.melmetro.app.products.productsfactor;

/**
 * Injection entry point for OfferDetailsScreenV2, reached through x0() in the base class.
 */
@pp.a_2(
    topLevelClass = OfferDetailsScreenV2.class
)
@ap.e_2(cp.c_2.class)
@rp.e_2
public interface OfferDetailsScreenComponent {
    void injectOfferDetailsScreen(OfferDetailsScreenV2 offersScreenV2);
}

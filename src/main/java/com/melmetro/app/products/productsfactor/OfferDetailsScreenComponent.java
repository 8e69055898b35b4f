/*
 * Entry-point interface through which the Hilt fragment component injects the fields of an
 * OfferDetailsScreenV2 once the screen is attached.
 */
package com.melmetro.app.products.productsfactor;

@dagger.hilt.codegen.OriginatingElement(
    topLevelClass = OfferDetailsScreenV2.class
)
@dagger.hilt.InstallIn(dagger.hilt.android.components.FragmentComponent.class)
@dagger.hilt.internal.GeneratedEntryPoint
public interface OfferDetailsScreenComponent {
    void injectOfferDetailsScreen(OfferDetailsScreenV2 offersScreenV2);
}

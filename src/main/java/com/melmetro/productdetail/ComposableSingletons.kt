/*
 * Supplies fixed preview content for offer detail screens as lambda singletons, with one nested
 * object per source view. Each property wraps a block in composableLambdaInstance and casts the
 * result to a plain (Composer, Int) -> Unit, so callers can invoke it like any two-argument
 * function. Every block follows the same path: it checks the changed mask and composer.skipping to
 * decide whether to run, and opens a trace section if tracing is active. It then makes at most one
 * call with hard-coded or sample data, closes the trace, or else skips to the group end. The only
 * state shared between properties is lambda1, which lambda2 reads as its Surface content.
 */
package com.melmetro.productdetail

import androidx.compose.material.Surface
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import samples.ReceiptSamples

/**
 * Each property is set once, when its nested object is first accessed, so every caller gets the
 * same lambda instance rather than a new one for each composition.
 */
object ComposableSingletons {

    // Preview content for OfferDetailListingView.kt; each lambda skips itself when the composer reports no changes.
    object OfferDetailListingViewKt {

        /**
         * The integer key given to composableLambdaInstance is passed again to traceEventStart in
         * the same block, and no two properties in this file share a key; keep both copies equal
         * when changing one.
         */
        val sectionHeaderLambda: (Composer, Int) -> Unit = composableLambdaInstance(
            key = 1749359818,
            tracked = false,
            block = { composer: Composer, changed: Int ->
                if ((changed and 0xb) != 2 || !composer.skipping) {
                    // This branch runs unless the masked changed bits equal 2 and the composer is
                    // skipping. For example, changed = 2 with skipping true goes to
                    // skipToGroupEnd, while changed = 3 gives 3 and 0xb = 3, which is not 2, so
                    // the body runs even during skipping.
                    if (isTraceInProgress()) {
                        // The trace section opened here is closed by the matching traceEventEnd
                        // below, and both calls are guarded by the same isTraceInProgress check.
                        traceEventStart(
                            1749359818, changed, -1,
                            "com.melmetro.productdetail.ComposableSingletons\$OfferDetailListingViewKt.lambda-1.<anonymous> (OfferDetailListingView.kt:252)"
                        )
                    }
                    // All arguments are constants and nothing in the block reads state, so every
                    // run of the body makes an identical call.
                    categoryView(null, "BREAKFAST & SNACKS", composer, 48, 1)
                    if (isTraceInProgress()) {
                        // isTraceInProgress is checked again rather than cached, so traceEventEnd
                        // is called only when tracing is reported as active at this point.
                        traceEventEnd()
                    }
                } else {
                    // Leaves the output from the previous composition of this group in place
                    // instead of emitting it again.
                    composer.skipToGroupEnd()
                }
            }
        ) as (Composer, Int) -> Unit

        /**
         * Same structure as sectionHeaderLambda, with its own key and a title string as the only
         * data.
         */
        val productTitleLambda: (Composer, Int) -> Unit = composableLambdaInstance(
            key = -818600116,
            tracked = false,
            block = { composer: Composer, changed: Int ->
                if ((changed and 0xb) != 2 || !composer.skipping) {
                    if (isTraceInProgress()) {
                        traceEventStart(
                            -818600116, changed, -1,
                            "com.melmetro.productdetail.ComposableSingletons\$OfferDetailListingViewKt.lambda-2.<anonymous> (OfferDetailListingView.kt:262)"
                        )
                    }
                    // The title text is a literal, so any change to the preview title means
                    // editing this string.
                    titleView(null, "Tostitos Original Restaurant Style Tortilla Chips", composer, 48, 1)
                    if (isTraceInProgress()) {
                        traceEventEnd()
                    }
                } else {
                    composer.skipToGroupEnd()
                }
            }
        ) as (Composer, Int) -> Unit

        /**
         * Unlike its neighbours, this block passes no text, only null, the composer and two
         * integers.
         */
        val itemLambda: (Composer, Int) -> Unit = composableLambdaInstance(
            key = 2048373869,
            tracked = false,
            block = { composer: Composer, changed: Int ->
                if ((changed and 0xb) != 2 || !composer.skipping) {
                    if (isTraceInProgress()) {
                        traceEventStart(
                            2048373869, changed, -1,
                            "com.melmetro.productdetail.ComposableSingletons\$OfferDetailListingViewKt.lambda-3.<anonymous> (OfferDetailListingView.kt:272)"
                        )
                    }
                    bonusSubtitleView(null, composer, 0, 1)
                    if (isTraceInProgress()) {
                        traceEventEnd()
                    }
                } else {
                    composer.skipToGroupEnd()
                }
            }
        ) as (Composer, Int) -> Unit

        /**
         * previewReportItemView receives just the composer and 0, so whatever it shows comes from
         * inside that function.
         */
        val priceLambda: (Composer, Int) -> Unit = composableLambdaInstance(
            key = -563708991,
            tracked = false,
            block = { composer: Composer, changed: Int ->
                if ((changed and 0xb) != 2 || !composer.skipping) {
                    if (isTraceInProgress()) {
                        traceEventStart(
                            -563708991, changed, -1,
                            "com.melmetro.productdetail.ComposableSingletons\$OfferDetailListingViewKt.lambda-4.<anonymous> (OfferDetailListingView.kt:281)"
                        )
                    }
                    previewReportItemView(composer, 0)
                    if (isTraceInProgress()) {
                        traceEventEnd()
                    }
                } else {
                    composer.skipToGroupEnd()
                }
            }
        ) as (Composer, Int) -> Unit

        /**
         * checkboxLambda and toggleLambda make the same call and differ only in the leading
         * boolean, false here and true there.
         */
        val checkboxLambda: (Composer, Int) -> Unit = composableLambdaInstance(
            key = -261348596,
            tracked = false,
            block = { composer: Composer, changed: Int ->
                if ((changed and 0xb) != 2 || !composer.skipping) {
                    if (isTraceInProgress()) {
                        traceEventStart(
                            -261348596, changed, -1,
                            "com.melmetro.productdetail.ComposableSingletons\$OfferDetailListingViewKt.lambda-5.<anonymous> (OfferDetailListingView.kt:293)"
                        )
                    }
                    // The two nulls and both trailing integers match the call in toggleLambda, so
                    // only the first argument changes the result.
                    offerNotAvailableView(false, null, null, composer, 6, 6)
                    if (isTraceInProgress()) {
                        traceEventEnd()
                    }
                } else {
                    composer.skipToGroupEnd()
                }
            }
        ) as (Composer, Int) -> Unit

        val toggleLambda: (Composer, Int) -> Unit = composableLambdaInstance(
            key = -1694485548,
            tracked = false,
            block = { composer: Composer, changed: Int ->
                if ((changed and 0xb) != 2 || !composer.skipping) {
                    if (isTraceInProgress()) {
                        traceEventStart(
                            -1694485548, changed, -1,
                            "com.melmetro.productdetail.ComposableSingletons\$OfferDetailListingViewKt.lambda-6.<anonymous> (OfferDetailListingView.kt:302)"
                        )
                    }
                    offerNotAvailableView(true, null, null, composer, 6, 6)
                    if (isTraceInProgress()) {
                        traceEventEnd()
                    }
                } else {
                    composer.skipToGroupEnd()
                }
            }
        ) as (Composer, Int) -> Unit

        /**
         * The image address is a string literal shared with imageListLambda; update both if it
         * changes.
         */
        val imageUrlLambda: (Composer, Int) -> Unit = composableLambdaInstance(
            key = -846107598,
            tracked = false,
            block = { composer: Composer, changed: Int ->
                if ((changed and 0xb) != 2 || !composer.skipping) {
                    if (isTraceInProgress()) {
                        traceEventStart(
                            -846107598, changed, -1,
                            "com.melmetro.productdetail.ComposableSingletons\$OfferDetailListingViewKt.lambda-7.<anonymous> (OfferDetailListingView.kt:310)"
                        )
                    }
                    photoView(
                        "https://images.example/sample-product.png",
                        null,
                        composer,
                        6,
                        2
                    )
                    if (isTraceInProgress()) {
                        traceEventEnd()
                    }
                } else {
                    composer.skipToGroupEnd()
                }
            }
        ) as (Composer, Int) -> Unit

        /**
         * Shows the pager form of the same sample image that imageUrlLambda shows on its own.
         */
        val imageListLambda: (Composer, Int) -> Unit = composableLambdaInstance(
            key = -1954191027,
            tracked = false,
            block = { composer: Composer, changed: Int ->
                if ((changed and 0xb) != 2 || !composer.skipping) {
                    if (isTraceInProgress()) {
                        traceEventStart(
                            -1954191027, changed, -1,
                            "com.melmetro.productdetail.ComposableSingletons\$OfferDetailListingViewKt.lambda-8.<anonymous> (OfferDetailListingView.kt:321)"
                        )
                    }
                    // The list holds exactly one address, so the pager is given a single image.
                    productImagePagerView(
                        listOf(
                            "https://images.example/sample-product.png"
                        ),
                        null,
                        composer,
                        8,
                        2
                    )
                    if (isTraceInProgress()) {
                        traceEventEnd()
                    }
                } else {
                    composer.skipToGroupEnd()
                }
            }
        ) as (Composer, Int) -> Unit

        /**
         * The only block in this object that takes its data from ProductDetailSamples instead of a
         * literal.
         */
        val storeNameLambda: (Composer, Int) -> Unit = composableLambdaInstance(
            key = 356568012,
            tracked = false,
            block = { composer: Composer, changed: Int ->
                if ((changed and 0xb) != 2 || !composer.skipping) {
                    if (isTraceInProgress()) {
                        traceEventStart(
                            356568012, changed, -1,
                            "com.melmetro.productdetail.ComposableSingletons\$OfferDetailListingViewKt.lambda-9.<anonymous> (OfferDetailListingView.kt:336)"
                        )
                    }
                    // When footerText is null, no composable is called and the group stays empty,
                    // but the trace section is still opened and closed as usual.
                    ProductDetailSamples.sampleBurritosOffer.footerText?.let { footerText ->
                        offerDetailsFooter(footerText, null, composer, 0, 2)
                    }
                    if (isTraceInProgress()) {
                        traceEventEnd()
                    }
                } else {
                    composer.skipToGroupEnd()
                }
            }
        ) as (Composer, Int) -> Unit
    }

    // Preview content for OfferDetailsReceipt.kt.
    object OfferDetailsReceiptKt {
        /**
         * ReceiptSamples.sampleReceiptInfo() is called inside the block, so it runs again on every
         * non-skipped composition rather than once when the property is set.
         */
        val lambda1: Function2<Composer, Int, Unit> = composableLambdaInstance(-1497229011, false) { composer: Composer, changed: Int ->
            if ((changed and 0xb) != 2 || !composer.skipping) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        -1497229011, changed, -1,
                        "com.melmetro.productdetail.ComposableSingletons\$OfferDetailsReceiptKt.lambda-1.<anonymous> (OfferDetailsReceipt.kt:230)"
                    )
                }

                // The receipt is drawn without a Surface here; lambda2 supplies the wrapped form.
                OfferDetailsReceipt(
                    null,
                    ReceiptSamples.sampleReceiptInfo(),
                    null,
                    null,
                    false,
                    composer,
                    64,
                    29
                )

                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
        } as Function2<Composer, Int, Unit>

        /**
         * This property must stay below lambda1: object properties are set in source order, so
         * lambda1 has to hold its value before this one is created.
         */
        val lambda2: Function2<Composer, Int, Unit> = composableLambdaInstance(-730940439, false) { composer: Composer, changed: Int ->
            if ((changed and 0xb) != 2 || !composer.skipping) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        -730940439, changed, -1,
                        "com.melmetro.productdetail.ComposableSingletons\$OfferDetailsReceiptKt.lambda-2.<anonymous> (OfferDetailsReceipt.kt:229)"
                    )
                }
                // lambda1 is passed as the Surface content, so this block draws the same receipt
                // as lambda1 inside a Surface.
                Surface(
                    null,
                    null,
                    0L,
                    0L,
                    null,
                    0.0f,
                    lambda1,
                    composer,
                    1572864,
                    63
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
        } as Function2<Composer, Int, Unit>

        /**
         * Mirrors lambda1 with sampleMustBuyReceiptInfo as the data, but no property in this file
         * wraps it in a Surface.
         */
        val lambda3: Function2<Composer, Int, Unit> = composableLambdaInstance(1903800407, false) { composer: Composer, changed: Int ->
            if ((changed and 0xb) != 2 || !composer.skipping) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        1903800407, changed, -1,
                        "com.melmetro.productdetail.ComposableSingletons\$OfferDetailsReceiptKt.lambda-3.<anonymous> (OfferDetailsReceipt.kt:242)"
                    )
                }

                // As in lambda1, the sample data is fetched on every run of the body; only the
                // sample function differs.
                OfferDetailsReceipt(
                    null,
                    ReceiptSamples.sampleMustBuyReceiptInfo(),
                    null,
                    null,
                    false,
                    composer,
                    64,
                    29
                )

                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
        } as Function2<Composer, Int, Unit>
    }

}

/*
 * Defines five fixed composable lambdas, each rendering one product-detail view with sample data:
 * a store item, two post-scan notification states, a list of bundle products and a bundle info
 * card. Each lambda is built once through composableLambdaInstance under its own integer key. When
 * called, it either runs its body between optional trace events or tells the composer to skip to
 * the end of its group. The views receive the composer that is passed in, so they only run inside
 * an active composition.
 */
package com.melmetro.productdetail

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.melmetro.productdetail.ProductDetailSamples
import app.offer.BundleInfo
import app.offer.ScanState
import sampledata.InviteRepository

// Preview content for OfferDetailOtherView; each lambda skips its body when nothing changed and the composer allows skipping.
object ComposableSingletonsOfferDetailOtherViewKt {

    /**
     * The same integer key is passed to traceEventStart below, so the lambda's key and its trace
     * key have to stay equal.
     */
    val lambda1: Function2<Composer, Int, Unit> = composableLambdaInstance(-860530401, false) { composer: Composer, i: Int ->
        if (i and 0xb != 2 || !composer.skipping) {
            // The start and end trace calls sit behind the same isTraceInProgress check, so an end
            // is only emitted when a start was recorded. The string names the source location
            // shown in traces.
            if (isTraceInProgress()) {
                traceEventStart(-860530401, i, -1, "ComposableSingletons\$OfferDetailOtherViewKt.lambda-1.<anonymous> (OfferDetailOtherView.kt:221)")
            }
            // sampleLocations must hold at least one entry, or indexing with 0 throws when this
            // lambda composes.
            StoreItemView(null, ProductDetailSamples.sampleLocations[0], composer, 64, 1)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // Even when the body is skipped, the composer has to move past this lambda's group, so
            // that its group structure stays in step with the recorded composition.
            composer.skipToGroupEnd()
        }
    } as Function2<Composer, Int, Unit>

    val lambda2: Function2<Composer, Int, Unit> = composableLambdaInstance(-1425784518, false) { composer: Composer, i: Int ->
        if (i and 0xb != 2 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(-1425784518, i, -1, "ComposableSingletons\$OfferDetailOtherViewKt.lambda-2.<anonymous> (OfferDetailOtherView.kt:229)")
            }
            // Shows the scanned state, while the next lambda shows the same view in the scheduled
            // state, so the two differ only in the ScanState they pass.
            PostScanNotificationView(null, ScanState.Scanned(855), null, composer, 64, 5)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    } as Function2<Composer, Int, Unit>

    val lambda3: Function2<Composer, Int, Unit> = composableLambdaInstance(544783145, false) { composer: Composer, i: Int ->
        if (i and 0xb != 2 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(544783145, i, -1, "ComposableSingletons\$OfferDetailOtherViewKt.lambda-3.<anonymous> (OfferDetailOtherView.kt:237)")
            }
            PostScanNotificationView(null, ScanState.Scheduled("12"), null, composer, 64, 5)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    } as Function2<Composer, Int, Unit>

    val lambda4: Function2<Composer, Int, Unit> = composableLambdaInstance(1535690321, false) { composer: Composer, i: Int ->
        if (i and 0xb != 2 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(1535690321, i, -1, "ComposableSingletons\$OfferDetailOtherViewKt.lambda-4.<anonymous> (OfferDetailOtherView.kt:246)")
            }
            // Two regular bindings and one locked binding, so a single list shows both kinds side
            // by side.
            BundleProductsView(listOf(
                InviteRepository.sampleBinding(),
                InviteRepository.sampleBinding(),
                InviteRepository.sampleBindingLocked()
            ), composer, 8)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    } as Function2<Composer, Int, Unit>

    val lambda5: Function2<Composer, Int, Unit> = composableLambdaInstance(1801656903, false) { composer: Composer, i: Int ->
        if (i and 0xb != 2 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(1801656903, i, -1, "ComposableSingletons\$OfferDetailOtherViewKt.lambda-5.<anonymous> (OfferDetailOtherView.kt:260)")
            }
            BundleInfoView(
                null,
                BundleInfo("1", 320, "Find the item in the Superbowl Party essentials bundle."),
                null,
                composer,
                64,
                5,
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    } as Function2<Composer, Int, Unit>
}

/*
 * Wraps two DAOs, one for offer details and one for single-image capture countdowns. Reads come
 * back as flows, and writes are suspend calls. Batch offer saves can start from non-suspending
 * code: the insert is launched in the injected scope, and the call returns without waiting for it.
 */
package com.melmetro.productdetail.repository

import com.melmetro.common.coroutines.MainDispatcher
import app.cache.OfferDetailsDao
import app.cache.SingleImageCaptureCountdownDao
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import offer.OfferDetails
import app.offer.SingleImageCaptureCountdown

class OfferDetailsRepository @Inject constructor(
  val offerDetailsDao: OfferDetailsDao,
  val singleImageCaptureCountdownDao: SingleImageCaptureCountdownDao,
  @MainDispatcher val backgroundDispatcher: CoroutineDispatcher,
  val scope: CoroutineScope,
) {
  val logTag = "OfferRepository"

  fun observeOfferById(id: String): Flow<OfferDetails> {
    // Null emissions are dropped, so collectors receive nothing until an offer is present.
    return offerDetailsDao.getByOfferBundleId(id).filterNotNull()
  }

  suspend fun deleteCountdownById(id: String) {
    singleImageCaptureCountdownDao.delete(id)
  }

  fun observeCountdownById(id: String): Flow<SingleImageCaptureCountdown> {
    return singleImageCaptureCountdownDao.getByProductFamilyId(id).filterNotNull()
  }

  /**
   * Unlike observeOfferById, this looks up by product family ID and passes nulls through.
   */
  fun observeOfferByIdAlternate(id: String): Flow<OfferDetails?> {
    return offerDetailsDao.getByProductFamilyId(id)
  }

  suspend fun saveCountdown(singleImageCaptureCountdown: SingleImageCaptureCountdown) {
    singleImageCaptureCountdownDao.insert(singleImageCaptureCountdown)
  }

  suspend fun saveOffer(offer: OfferDetails) {
    offerDetailsDao.insert(offer)
  }

  private suspend fun insertOffers(offers: List<OfferDetails>) {
    // Spreads the list into the vararg insert, so all offers go in one DAO call.
    offerDetailsDao.insert(*offers.toTypedArray())
  }

  // Non-suspending entry point: runs the insert in the repository's scope.
  fun saveOffersToDatabaseInterop(offers: List<OfferDetails>) {
    scope.launch(backgroundDispatcher) {
      insertOffers(offers)
    }
  }
}

/*
 * Runs a camera capture screen: each captured image file is checked on the device for blur and
 * angle, and the verdict, error text and accepted file are published through one state flow.
 * Setting a pending offer ID starts observing that offer, and the cached copy later supplies the
 * location, scan ad and product family IDs for the upload. uploadImage processes the file on the
 * Default dispatcher, submits it through the shelf image repository and handles each response
 * resource. A valid shelf image marks the cached offer's scan complete, saves it, posts a
 * completion notification and flags success; an error or an invalid image sets an error message
 * instead.
 */
package com.melmetro.app.camera

import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import androidx.lifecycle.viewModelScope
import com.melmetro.app.R
import com.melmetro.app.util.NotificationCenter
import com.melmetro.common.coroutines.MainDispatcher
import com.melmetro.network.Resource2
import com.melmetro.productdetail.repository.OfferDetailsRepository
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import offer.OfferDetails
import timber.log.Timber
import app.util.ResourceProvider

@HiltViewModel
internal class CaptureViewModel @Inject constructor(
  private val imageProcessor: CapturedImageProcessor,
  private val imageCaptureRepository: ShelfImageRepository,
  private val offerDetailsRepository: OfferDetailsRepository,
  private val stringResources: ResourceProvider,
  @MainDispatcher private val ioDispatcher: CoroutineDispatcher,
) : ViewModel() {

  companion object {
    /**
     * Key under which the product family ID is placed in the completion notification's parameters.
     */
    const val productFamilyIdKey = "product_family_id"
    /**
     * Notification name posted after the server accepts a shelf image.
     */
    const val captureCompletedEvent = "event_single_image_capture_completed"
  }

  val tag = javaClass.simpleName

  /**
   * Field-injected, so it is available only after injection; it is used only when a successful
   * upload posts its notification.
   */
  @Inject
  lateinit var notificationCenter: NotificationCenter

  /**
   * Holds the latest emission from the offer observer; while it is null, the upload falls back to
   * -1 and empty-string IDs.
   */
  private var offer: OfferDetails? = null

  /**
   * Assigning a non-null ID immediately starts loading that offer; assigning null only stores it.
   */
  var pendingOfferId: String? = null
    set(value) {
      field = value

      // load offer details for the given ID
      value?.let { offerId ->
        loadOfferDetails(offerId)
      }
    }

  /**
   * Every change goes through update, which applies the copy to the current value atomically, so
   * writes from the Default-dispatcher coroutine and the main coroutines keep each other's fields.
   */
  private val uiState = MutableStateFlow(CaptureViewState())
  val uiStateFlow: StateFlow<CaptureViewState> = uiState

  /**
   * Clear all the state values that represent consumable events after sending
   */
  fun clearError() {
    // Leaves showLoading, capturedImageFile and takePicture unchanged.
    uiState.update { previousState ->
      previousState.copy(
        errorMessage = null,
        blur = null,
        angle = null
      )
    }
  }

  fun loadOfferDetails(offerId: String) {
    viewModelScope.launch {
      // Collects for as long as the repository flow emits, replacing the cached offer on each
      // emission.
      offerDetailsRepository.observeOfferByIdAlternate(offerId).collect { latestOffer ->
        Timber.tag(tag).i("Loaded offer [$latestOffer]")
        offer = latestOffer
        // Stores the requested offerId as productFamilyId, not a field read from the loaded offer.
        uiState.update { previousState ->
          previousState.copy(productFamilyId = offerId)
        }
      }
    }
  }

  fun onImageCaptured(
    imageFile: File,
  ) {
    Timber.tag(tag).i("onImageCaptured: $imageFile")
    // Blur and angle analysis runs on the Default dispatcher rather than the main thread.
    viewModelScope.launch(Dispatchers.Default) {
      // detecting blur on device first
      val blurResult = imageProcessor.detectBlur(imageFile)
      Timber.tag(tag).i("Blur: $blurResult")
      val angleResult = imageProcessor.measureAngle(imageFile)
      Timber.tag(tag).i("Angle: $angleResult")
      // show error state if detected blur is above our tolerance of 0.7
      if (blurResult > 0.7f) {
        // Blur is checked before angle, so blur 0.8 with angle 10 reports only the blurry message;
        // both limits are strict, so blur 0.7 with angle 4 is accepted.
        uiState.update { previousState ->
          val errorMessage = stringResources.getString(R.string.camera_capture_blurry)
          // Both measurements are stored even on rejection, and the file is cleared so no earlier
          // accepted image remains.
          previousState.copy(
            showLoading = false,
            errorMessage = errorMessage,
            blur = blurResult,
            angle = angleResult,
            capturedImageFile = null,
          )
        }

      // show error state if the measured angle is above 4
      } else if (angleResult > 4) {
        uiState.update { previousState ->
          val errorMessage = stringResources.getString(R.string.camera_capture_bad_angle)
          previousState.copy(
            showLoading = false,
            errorMessage = errorMessage,
            blur = blurResult,
            angle = angleResult,
            capturedImageFile = null,
          )
        }

      // image is good and can be uploaded
      } else {
        // The error message is not cleared here, so an earlier one stays until clearError or
        // resetUploadFlags runs.
        uiState.update { previousState ->
          previousState.copy(
            showLoading = false,
            blur = blurResult,
            angle = angleResult,
            capturedImageFile = imageFile,
          )
        }
      }
    }
  }

  /**
   * Reset camera-related UI state
   */
  internal fun resetUploadFlags() {
    // Blur and angle values are kept.
    uiState.update { previousState ->
      previousState.copy(
        errorMessage = null,
        capturedImageFile = null
      )
    }
  }

  internal fun setLoading() {
    // Clearing the file while loading keeps an earlier accepted image from being acted on again.
    uiState.update { previousState ->
      previousState.copy(
        showLoading = true,
        capturedImageFile = null
      )
    }
  }

  fun uploadImage(file: File) {
    Timber.tag(tag).i("uploadImage file[$file]")

    // takePicture is set before the upload starts; it returns to false on error, success or an
    // invalid image, but not on Loading, Empty or Initial.
    uiState.update { previousState ->
      previousState.copy(
        takePicture = true,
      )
    }

    // The image is processed off the main thread inside this coroutine.
    viewModelScope.launch {
      // process file
      val processedImage = withContext(Dispatchers.Default) { imageProcessor.processImage(file = file) }
      // When no offer is cached or its IDs do not parse as Long, -1 and an empty scan ad ID are
      // sent.
      val shelfImageResponse = imageCaptureRepository.submitShelfImage2(
        locationId = offer?.locationId?.toLongOrNull() ?: -1,
        shelfImageRecScanAdId = offer?.shelfImageRecScanAdId  ?: "",
        productFamilyId = offer?.productFamilyId?.toLongOrNull() ?: -1,
        serializedImageString =  processedImage.base64String,
        imageWidth = processedImage.width,
        imageHeight = processedImage.height,
      )
      shelfImageResponse.asFlow().collect { responseResource ->
        Timber.tag(tag).i("shelfImageResponseResource: $responseResource")
        when (responseResource) {
          is Resource2.Loading -> {
            // nothing to do
          }
          is Resource2.Error -> {
            uiState.update { previousState ->
              val errorMessage = stringResources.getString(R.string.common_alert_generic)
              previousState.copy(
                errorMessage = errorMessage,
                takePicture = false,
              )
            }
          }
          is Resource2.Empty -> {
            // nothing to do
          }
          is Resource2.Success -> {
            if (responseResource.data.isValidShelfImage) {
              // The cached offer is mutated in place and saved in its own coroutine, so the
              // notification and success state below do not wait for the save.
              viewModelScope.launch {
                // we have to set the cached offer data here for the rec scan complete and kicks
                offer?.shelfImageRecScanCompleted = true
                offer?.shelfImageRecScanKicks = responseResource.data.kicksAwarded
                offer?.let { offerDetails ->
                  offerDetailsRepository.saveOffer(offerDetails)
                }
              }

              // send capture completed event notification with the product family ID
              val captureCompletedParams = hashMapOf<String, Any>()
              // Uses the offer's product family ID, or an empty string when no offer is cached.
              captureCompletedParams[productFamilyIdKey] = offer?.productFamilyId ?: ""
              notificationCenter.postNotificationWithParams(
                captureCompletedEvent,
                captureCompletedParams
              )

              // completeSuccessfully signals the UI that the capture flow has finished.
              uiState.update { previousState ->
                previousState.copy(
                  completeSuccessfully = true,
                  takePicture = false,
                )
              }
            } else {
              // update the UI that the shelf image was not valid
              uiState.update { previousState ->
                val errorMessage = stringResources.getString(R.string.camera_capture_invalid_shelf_image)
                // The file is cleared so the user has to capture a new image.
                previousState.copy(
                  errorMessage = errorMessage,
                  capturedImageFile = null,
                  takePicture = false,
                )
              }
            }
          }
          is Resource2.Initial -> {
            // nothing to do
          }
        }
      }
    }
  }
}

/*
 * Runs the receipt capture screen. It holds one state flow that the init collector, clearState and
 * submitReceiptScan each update by copying only their own fields. At startup it mirrors the stored
 * tutorial-seen flag into that state. On submit it encodes each picture the capture controller
 * holds and sends them as one submission. It then turns each repository emission into loading,
 * result or error fields, and calls back with the scan id when the server accepts the scan. A
 * separate flag tracks whether a rejection dialog was already shown.
 */
package com.melmetro.receipts.capture

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import app.util.encodeBitmap
import com.melmetro.datastore.MelmetroDataStore
import com.melmetro.datastore.stores.hasSeenReceiptsTutorialFlow
import com.melmetro.datastore.stores.setHasSeenReceipts2Tutorial
import com.melmetro.network.dto.receipts.ReceiptScanSubmissionDto
import com.melmetro.receipts.ReceiptScanApi
import com.melmetro.network.Resource2
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class ReceiptsCaptureViewModel @Inject constructor(
    val blinkController: BlinkReceiptController,
    val repository: ReceiptScanApi,
    val dataStore: MelmetroDataStore,
) : ViewModel() {
    /**
     * Only this class writes the state; the screen reads it through uiState.
     */
    private val _uiState = MutableStateFlow(ReceiptsCaptureScreenState())
    val uiState: StateFlow<ReceiptsCaptureScreenState> = _uiState
    /**
     * Passed to encodeBitmap for every captured page in encodePages.
     */
    val maxDimension = 60
    var tutorialVisible = false
    // Set once a rejection dialog was shown: the next rejection shows the "unable to process" message.
    private var errorShown = false

    /**
     * The screen sets this flag, and isUnableToProcess reads it back. Nothing in this class resets
     * it.
     */
    fun setErrorShown(shown: Boolean) { errorShown = shown }

    fun isUnableToProcess() = errorShown

    init {
        // This collection runs for the ViewModel's lifetime on the IO dispatcher. Each stored
        // value replaces only hasSeenTutorial.
        viewModelScope.launch(Dispatchers.IO) {
            dataStore.hasSeenReceiptsTutorialFlow().collect {
                _uiState.update { uiState ->
                    uiState.copy(
                        hasSeenTutorial = it,
                    )
                }
            }
        }
    }

    /**
     * Makes one encoded entry for each picture in the controller's list, in list order. With no
     * pictures the list is empty.
     */
    private fun encodePages() = blinkController.capturedPictures
        .map { it.bitmap() }
        .map { it.encodeBitmap(maxDimension) }

    /**
     * Returns the controller to idle and clears the last scan and the error flag. networkLoading
     * is left as it is.
     */
    fun clearState() {
        blinkController.setIdleState()
        _uiState.update {
            it.copy(
                networkError = false,
                receiptScan = null,
            )
        }
    }

    fun resetCapture() {
        blinkController.confirmPicture()
        blinkController.finishScanning()
    }

    fun submitReceiptScan( onAccepted: (Long) -> Unit) {
        viewModelScope.launch {
            val pages = encodePages()
            // Height and width come from the controller's current bitmapResult, not from the
            // encoded pages. Both are null when there is no result.
            val dto = ReceiptScanSubmissionDto(
                imageDataList = pages,
                imageHeight = blinkController.state.value.bitmapResult?.bitmap()?.height,
                imageWidth = blinkController.state.value.bitmapResult?.bitmap()?.width
            )
            // Empty marks loading, Success stores the scan and clears the flags, and Error flags a
            // network error. Any other result type changes nothing.
            repository.submitReceiptScan(dto).collect { result ->
                when (result) {
                    is Resource2.Success -> {
                        _uiState.update {
                            it.copy(
                                networkLoading = false,
                                networkError = false,
                                receiptScan = result.data,
                            )
                        }
                        // A rejected scan is still stored in receiptScan so the screen can show
                        // it. onAccepted runs only when there is no rejection reason and the scan
                        // has an id.
                        if (result.data?.rejectionReason == null)
                            result.data?.id?.let { onAccepted(it) }
                    }
                    is Resource2.Empty -> {
                        _uiState.update {
                            it.copy(
                                networkLoading = true,
                                networkError = false,
                            )
                        }
                    }
                    is Resource2.Error -> {
                        _uiState.update {
                            it.copy(
                                networkLoading = false,
                                networkError = true,
                            )
                        }
                    }
                    else -> {}
                }
            }
        }
    }

    /**
     * This write is fire-and-forget in viewModelScope. Nothing here changes uiState directly.
     */
    fun userHasSeenTutorial() {
        viewModelScope.launch {
            dataStore.setHasSeenReceipts2Tutorial()
        }
    }
}

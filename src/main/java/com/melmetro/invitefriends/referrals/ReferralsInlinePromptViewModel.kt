/*
 * Publishes whether the referrals inline prompt is shown, from a dismissed flag kept in the data
 * store. Collection starts when the view model is created, and onDismiss only writes the flag.
 */
package com.melmetro.invitefriends.referrals

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.melmetro.datastore.MelmetroDataStore
import com.melmetro.datastore.stores.referralsInlinePromptDismissedFlow
import com.melmetro.datastore.stores.setReferralsInlinePromptDismissed
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class ReferralsInlinePromptViewModel @Inject constructor(
  val dataStore: MelmetroDataStore,
) : ViewModel() {

  data class ReferralsInlinePromptState(val visible: Boolean = false)

  /**
   * Starts with visible false, so the prompt stays hidden until the stored flag first arrives.
   */
  private val mutableUiState: MutableStateFlow<ReferralsInlinePromptState> =
      MutableStateFlow(ReferralsInlinePromptState())

  val uiState: StateFlow<ReferralsInlinePromptState> = mutableUiState

  init {
    // The prompt is shown until it has been dismissed.
    viewModelScope.launch(Dispatchers.Default) {
      // A missing (null) flag counts as not dismissed: null != true gives visible true, and true
      // gives false.
      dataStore.referralsInlinePromptDismissedFlow.collect { dismissed ->
        mutableUiState.value = ReferralsInlinePromptState(dismissed != true)
      }
    }
  }

  fun onDismiss() {
    viewModelScope.launch {
      // Visibility changes only when the collector above receives this new value.
      dataStore.setReferralsInlinePromptDismissed(true)
    }
  }
}

/*
 * Mirrors three persisted overrides (VAST URL, site ID, Apollo environment) from MelmetroDataStore
 * into StateFlows for the UI, and writes edits back. The init block starts one collector per
 * stored value in viewModelScope, and each collector replaces its state object whenever the store
 * emits. The setters only write to the store on Dispatchers.IO, so new values reach the UI through
 * those same collectors rather than by setting the flows directly. The collectors run until the
 * ViewModel is cleared.
 */
package com.melmetro.app.more

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.melmetro.datastore.MelmetroDataStore
import com.melmetro.datastore.stores.apolloEnv
import com.melmetro.datastore.stores.getApolloEnvKey
import com.melmetro.datastore.stores.getSiteIdKey
import com.melmetro.datastore.stores.getVastOverrideKey
import com.melmetro.datastore.stores.setDataWithKey
import com.melmetro.datastore.stores.siteID
import com.melmetro.datastore.stores.vastUrlOverride
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class VastUrlOverrideViewModel @Inject constructor(
    private val dataStore: MelmetroDataStore,
) : ViewModel() {
    /**
     * Each state pairs the stored value with an optional message, and both stay null until the
     * store first emits.
     */
    data class VastUrlOverrideState(
        val url: String? = null,
        val validationError: String? = null,
    )

    data class SiteIdOverrideState(
        val siteId: String? = null,
        val validationError: String? = null,
    )

    data class ApolloEnvOverrideState(
        val env: String? = null,
        val validationError: String? = null,
    )

    /**
     * Only the init collectors write these private flows, and the getters below expose them
     * read-only as StateFlow.
     */
    private val _vastUrlOverride = MutableStateFlow(VastUrlOverrideState())
    private val _apolloEnvOverride = MutableStateFlow(ApolloEnvOverrideState())
    private val _siteIdOverride = MutableStateFlow(SiteIdOverrideState())

    val apolloEnvOverride: StateFlow<ApolloEnvOverrideState>
        get() = _apolloEnvOverride

    val siteIdOverride: StateFlow<SiteIdOverrideState>
        get() = _siteIdOverride

    val vastUrlOverride: StateFlow<VastUrlOverrideState>
        get() = _vastUrlOverride

    init {
        viewModelScope.launch {
            dataStore.vastUrlOverride.collect { value: String? ->
                // Non-empty URLs that are not https get a warning
                val validationError =
                    if (!value.isNullOrEmpty() && !value.startsWith("https://")) {
                        "Warning, this URL does not start with https://"
                    } else {
                        null
                    }
                _vastUrlOverride.value =
                    VastUrlOverrideState(
                        url = value,
                        validationError = validationError,
                    )
            }
        }
        // Unlike the VAST URL, the site ID gets no check; the emitted value is wrapped as is.
        viewModelScope.launch {
            dataStore.siteID.collect { value: String? ->
                _siteIdOverride.value =
                    SiteIdOverrideState(
                        siteId = value,
                        validationError = "",
                    )
            }
        }
        viewModelScope.launch {
            dataStore.apolloEnv.collect { value: String? ->
                _apolloEnvOverride.value =
                    ApolloEnvOverrideState(
                        env = value,
                        validationError = "",
                    )
            }
        }
    }

    /**
     * The URL is stored without validation, so a non-https value is saved and the warning appears
     * only when the collector receives it back.
     */
    fun setUrl(url: String) {
        viewModelScope.launch(Dispatchers.IO) {
            dataStore.setDataWithKey(url,  getVastOverrideKey())
        }
    }

    fun setSiteId(siteId: String) {
        viewModelScope.launch(Dispatchers.IO) {
            dataStore.setDataWithKey(siteId, getSiteIdKey())
        }
    }

    fun setApolloEnv(url: String) {
        viewModelScope.launch(Dispatchers.IO) {
            dataStore.setDataWithKey(url, getApolloEnvKey())
        }
    }

    companion object {
        private val DEFAULT_VAST_URL = "https://ad.doubleclick.net/ddm/pfadx/N000000.000000EXAMPLE.COM0/B00000000.000000000;sz=0x0;ord=[timestamp];dc_lat=;dc_rdid=;tag_for_child_directed_treatment=;tfua=;dcmt=text/xml;dc_sdk_apis=[APIFRAMEWORKS];dc_omid_p=[OMIDPARTNER];gdpr=$%7BGDPR%7D;gdpr_consent=$%7BGDPR_CONSENT_755%7D;ltd="

        /**
         * Public read access to the private default URL constant.
         */
        val defaultVastUrl: String
            get() = DEFAULT_VAST_URL
    }
}

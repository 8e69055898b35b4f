/*
 * Builds a list of debug switches and navigation entries from seven stored boolean flags, and
 * exposes that list and navigation requests as StateFlows. Two combine flows each merge a group of
 * flags into a Boolean array. The init block merges those two arrays into DebugSettings and
 * rebuilds the whole item list on every change. A switch writes its new value to storage on
 * Dispatchers.IO, and the stored value then comes back through the same pipeline to set that
 * switch's checked state. Entries without a switch only set screenNav to a ScreenNavEvent naming a
 * screen class.
 */
package com.melmetro.app.more

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.melmetro.app.application.SKApp
import com.melmetro.app.debug.SceneSdkDebugScreen
import com.melmetro.app.debug.blink.BlinkAccountLinkingDebugScreen
import com.melmetro.app.deviceinfo.DebugDeviceInfoScreen
import com.melmetro.app.jwtpoc.JwtDebugScreen
import com.melmetro.app.location.foursquare.FourSquareDebugScreen
import com.melmetro.app.lookbooks.brandedLookbookV2.BrandedLookbookScreenV2
import com.melmetro.app.screens.AppScreen
import com.melmetro.compose.settings.SettingItem
import com.melmetro.datastore.MelmetroDataStore
import com.melmetro.datastore.stores.duplicateDetectionEnabledFlow
import com.melmetro.datastore.stores.fraudDetectionEnabledFlow
import com.melmetro.datastore.stores.locationSpoofingAllowedFlow
import com.melmetro.datastore.stores.referralsInlinePromptDismissedFlow
import com.melmetro.datastore.stores.setDuplicateDetection
import com.melmetro.datastore.stores.setFraudDetection
import com.melmetro.datastore.stores.setLocationSpoofingAllowed
import com.melmetro.datastore.stores.setReferralsInlinePromptDismissed
import com.melmetro.datastore.stores.newDiscoverTabEnabledFlow
import com.melmetro.datastore.stores.newProductDetailsEnabledFlow
import com.melmetro.datastore.stores.setNewDiscoverTabVisibility
import com.melmetro.datastore.stores.setNewProductDetailsVisibility
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.PhoneAndroid
import androidx.compose.material.icons.filled.Explore
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Place
import androidx.compose.material.icons.filled.Security
import androidx.compose.material.icons.filled.VpnKey
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Book
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.Link
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import java.util.UUID
import javax.inject.Inject

@HiltViewModel
class DebugSettingsViewModel @Inject constructor(
    val dataStore: MelmetroDataStore) : ViewModel() {

    /**
     * Wraps the item list so settingsList has one value type; it starts empty until both combined
     * flows have emitted.
     */
    data class DebugSettingsList(val settings: List<SettingItem> = listOf()) {}

    /**
     * Is filled positionally from the two arrays in init, so the order of these fields must match
     * the order of the flows passed to each combine.
     */
    data class DebugSettings(
        val referralsPromptDismissed: Boolean = false,
        val locationSpoofingAllowed : Boolean = false,
        val duplicateDetectionEnabled: Boolean = false,
        val fraudDetectionEnabled: Boolean = false,
        val newLookbookEnabled : Boolean = false,
        val newProductDetailsEnabled: Boolean = false,
        val newDiscoverTabEnabled: Boolean = false
    )

    /**
     * eventId gets a fresh random UUID per instance, so two taps on the same entry create unequal
     * events. StateFlow drops values equal to the current one, so without this field a second
     * request for the same screen would not be emitted.
     */
    data class ScreenNavEvent(
        val screenClass: Class<out AppScreen>,
        val params: Map<String, String>? = null,
        val eventId: UUID = UUID.randomUUID())

    /**
     * Is written only by the collector in init; the UI reads it through settingsListFlow.
     */
    private val settingsList = MutableStateFlow(DebugSettingsList())
    /**
     * Starts as null and is set by the onClick handlers in createSettingsItems; it keeps the last
     * event rather than clearing it.
     */
    private val screenNav = MutableStateFlow<ScreenNavEvent?>(null)

    /**
     * Emits only after all four sources have emitted at least once, then again whenever any of
     * them changes. Index order is 0 referrals, 1 spoofing, 2 duplicate, 3 fraud.
     */
    private val firstSettingsFlow: Flow<Array<Boolean>> = combine(
        dataStore.referralsInlinePromptDismissedFlow,
        dataStore.locationSpoofingAllowedFlow,
        dataStore.duplicateDetectionEnabledFlow,
        dataStore.fraudDetectionEnabledFlow
    ) {
            /**
             * The referrals flow can emit null, and null is treated as false; the other three
             * values are used as they are.
             */
            a,b,c,d -> arrayOf(a ?: false,b,c,d)
    }

    /**
     * The lookbook flag is read from the SKApp singleton rather than from dataStore, which matches
     * the write in the lookbook switch's handler. Index order is 0 lookbook, 1 product details, 2
     * discover tab.
     */
    private val secondSettingsFlow: Flow<Array<Boolean>> = combine(
        SKApp.getInstance().newLookbookEnabledFlow,
        dataStore.newProductDetailsEnabledFlow,
        dataStore.newDiscoverTabEnabledFlow
    ) {
            // The lambda names skip c, but the array still has three entries, so discover tab is
            // at index 2.
            a,b,d -> arrayOf(a,b,d)
    }

    /**
     * Read-only view of settingsList so callers cannot replace the list.
     */
    val settingsListFlow: StateFlow<DebugSettingsList> = settingsList
    /**
     * Read-only view of screenNav; a collector should compare eventId to tell a new request from
     * one it has already handled.
     */
    val screenNavFlow: StateFlow<ScreenNavEvent?> = screenNav

    /**
     * Collection runs for the lifetime of viewModelScope, so the list tracks storage until the
     * ViewModel is cleared.
     */
    init {
        // combine both flows
        viewModelScope.launch(Dispatchers.IO) {
            // Example: a = [true, false, false, true] and b = [false, true, false] give
            // referralsPromptDismissed true, fraudDetectionEnabled true, newProductDetailsEnabled
            // true and all other fields false. Nothing is produced until both inner flows have
            // emitted.
            combine(firstSettingsFlow,secondSettingsFlow) { a,b ->
                DebugSettings(
                    a[0],
                    a[1],
                    a[2],
                    a[3],
                    b[0],
                    b[1],
                    b[2]
                )
            }.collect { it ->
                settingsList.value = createSettingsItems(it)
            }
        }
    }

    /**
     * Builds new item objects on every call, including new lambdas. The items appear in the list
     * in the order they are written below.
     */
    fun createSettingsItems(settings: DebugSettings) :DebugSettingsList {
        val items = listOf(

                SettingItem.SwitchButtonSetting(
                    name = "Referrals Prompt Dismissed",
                    icon = Icons.Default.People,
                    checked = settings.referralsPromptDismissed,
                    onCheckedChange = {
                        viewModelScope.launch(Dispatchers.IO) {
                            // The handler does not change the checked value itself. The switch
                            // only updates after this write makes the store flow emit again and
                            // init rebuilds the list.
                            dataStore.setReferralsInlinePromptDismissed(it)
                        }
                    }
                ),
                SettingItem.SwitchButtonSetting(
                    name = "Location Spoofing (Mock) Allowed",
                    icon = Icons.Default.LocationOn,
                    checked = settings.locationSpoofingAllowed,
                    onCheckedChange = {
                        viewModelScope.launch(Dispatchers.IO) {
                            // Same write-then-reemit round trip as the referrals switch, on the
                            // spoofing flag.
                            dataStore.setLocationSpoofingAllowed(it)
                        }
                    }
                ),
                SettingItem.SwitchButtonSetting(
                    name = "Blink Duplicate Receipt Detection",
                    icon = Icons.Default.ContentCopy,
                    checked = settings.duplicateDetectionEnabled,
                    onCheckedChange = {
                        viewModelScope.launch(Dispatchers.IO) {
                            // Writes the duplicate detection flag, which reaches the list through
                            // index 2 of firstSettingsFlow.
                            dataStore.setDuplicateDetection(it)
                        }
                    }
                ),
                SettingItem.SwitchButtonSetting(
                    name = "Blink Fraud Detection",
                    icon = Icons.Default.Security,
                    checked = settings.fraudDetectionEnabled,
                    onCheckedChange = {
                        viewModelScope.launch(Dispatchers.IO) {
                            // Writes the fraud detection flag, which reaches the list through
                            // index 3 of firstSettingsFlow.
                            dataStore.setFraudDetection(it)
                        }
                    }
                ),
                SettingItem.IconSetting(
                    name = "JWT Debug",
                    icon = Icons.Default.VpnKey,
                    onClick = {
                        screenNav.value = ScreenNavEvent(JwtDebugScreen::class.java)
                    }
                ),
                SettingItem.IconSetting(
                    name = "Device Info",
                    icon = Icons.Default.PhoneAndroid,
                    onClick = {
                        screenNav.value = ScreenNavEvent(DebugDeviceInfoScreen::class.java)
                    }
                ),
                SettingItem.IconSetting(
                    name = "VAST URL Override",
                    icon = Icons.Default.Link,
                    onClick = {
                        screenNav.value = ScreenNavEvent(VastUrlOverrideScreen::class.java)
                    }
                ),
                SettingItem.IconSetting(
                    name = "DTPV Debugging URL Override",
                    icon = Icons.Default.Link,
                    onClick = {
                        screenNav.value = ScreenNavEvent(DtpvDebuggingOptionScreen::class.java)
                    }
                ),
                SettingItem.IconSetting(
                    name = "Lookbook Quiz",
                    icon = Icons.Default.Book,
                    onClick = {
                        screenNav.value = ScreenNavEvent(BrandedLookbookScreenV2::class.java)
                    }
                ),
                SettingItem.IconSetting(
                    name = "FourSquare Debug",
                    icon = Icons.Default.Place,
                    onClick = {
                        screenNav.value = ScreenNavEvent(FourSquareDebugScreen::class.java)
                    }
                ),
                SettingItem.SwitchButtonSetting(
                    name = "New lookbook switch",
                    icon = Icons.Default.Book,
                    checked = settings.newLookbookEnabled,
                    onCheckedChange = {
                        viewModelScope.launch(Dispatchers.IO) {
                            // Writes through SKApp, the same object whose newLookbookEnabledFlow
                            // feeds index 0 of secondSettingsFlow.
                            SKApp.getInstance().setNewLookbookVisibility(it)
                        }
                    }
                ),
                SettingItem.SwitchButtonSetting(
                    name = "New Product Details Screen",
                    icon = Icons.Default.ShoppingCart,
                    checked = settings.newProductDetailsEnabled,
                    onCheckedChange = {
                        viewModelScope.launch(Dispatchers.IO) {
                            // Writes the product details flag, which reaches the list through
                            // index 1 of secondSettingsFlow.
                            dataStore.setNewProductDetailsVisibility(it)
                        }
                    }
                ),
                SettingItem.SwitchButtonSetting(
                    name = "New Discover Tab (Requires Restart)",
                    icon = Icons.Default.Explore,
                    checked = settings.newDiscoverTabEnabled,
                    onCheckedChange = {
                        viewModelScope.launch(Dispatchers.IO) {
                            // Only the stored flag changes here; this code does nothing to restart
                            // the app or rebuild the discover tab.
                            dataStore.setNewDiscoverTabVisibility(it)
                        }
                    }
                ),
                SettingItem.IconSetting(
                    name = "Blink Account Linking",
                    icon = Icons.Default.AccountCircle,
                    onClick = {
                        screenNav.value = ScreenNavEvent(BlinkAccountLinkingDebugScreen::class.java)
                    }
                ),
                SettingItem.IconSetting(
                    name = "SceneSDK Shelf Image Test",
                    icon = Icons.Default.Image,
                    onClick = {
                        screenNav.value = ScreenNavEvent(SceneSdkDebugScreen::class.java)
                    }
                ),


        )
        // The collector in init assigns this to settingsList, replacing the previous list.
        return DebugSettingsList(items)
    }
}

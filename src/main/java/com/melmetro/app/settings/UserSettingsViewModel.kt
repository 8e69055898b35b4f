/*
 * Builds the rows of a three-section settings screen from four stored preferences, and turns row
 * taps into preference writes, navigation requests and analytics records. The init block combines
 * four data store flows, and each time one of them emits, createSettingsItems rebuilds the whole
 * list and publishes it on settingsList. Row callbacks write preference changes back to the data
 * store, which makes the flows emit again and the list rebuild, or they post a SettingsNavEvent on
 * navEvents. Both loggers start as null and are filled in only by setLoggers; until then the
 * logging helpers only write a warning to Logcat.
 */
package com.melmetro.app.settings

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import com.melmetro.app.R
import com.melmetro.app.account.UserProfileScreen
import com.melmetro.app.application.AppConfig
import com.melmetro.app.application.EventLogger
import com.melmetro.app.logging.ScreenLogger
import com.melmetro.app.remoteconfig.MelmetroRemoteConfig
import com.melmetro.app.screens.AppScreen
import com.melmetro.compose.settings.SettingItem
import com.melmetro.datastore.MelmetroDataStore
import com.melmetro.datastore.stores.autoPlayOnCellular
import com.melmetro.datastore.stores.autoPlayOnWifiFlow
import com.melmetro.datastore.stores.geofencingNotificationsEnabledFlow
import com.melmetro.datastore.stores.setAutoPlayOnCellular
import com.melmetro.datastore.stores.setAutoPlayOnWifi
import com.melmetro.datastore.stores.setGeofencingNotificationsEnabled
import com.melmetro.datastore.stores.setSoundsEnabled
import com.melmetro.datastore.stores.soundsEnabledFlow
import app.device.NotificationStatusChecker
import analytics.EventData
import java.util.HashMap
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import app.util.ResourceProvider
import app.webview.WalkInScreen

/**
 * Hilt supplies all four constructor dependencies, but the two loggers are not injected and stay
 * null until setLoggers is called.
 */
@HiltViewModel
class UserSettingsViewModel @Inject constructor(
    val dataStore: MelmetroDataStore,
    val stringResources: ResourceProvider,
    val permissions: NotificationStatusChecker,
    val remoteConfig: MelmetroRemoteConfig
) : ViewModel() {

    /**
     * Receives named row-tap events through logRowTapped.
     */
    var logger: EventLogger? = null
    /**
     * Receives EventData records through logAction.
     */
    var eventLogger: ScreenLogger? = null

    /**
     * Holds the latest navigation request and is null until the first tap. StateFlow drops a value
     * equal to the current one, so each event class carries a random eventId, which lets a
     * repeated tap on the same row emit again.
     */
    private val _navEvents = MutableStateFlow<SettingsNavEvent?>(null)
    val navEvents: StateFlow<SettingsNavEvent?>
        get() = _navEvents

    /**
     * Starts as three empty sections, so an observer sees empty lists until all four preference
     * flows have produced a value.
     */
    private val _settingsList = MutableStateFlow(UserSettingsList())
    val settingsList: StateFlow<UserSettingsList>
        get() = _settingsList

    /**
     * Each emission replaces all three sections at once; no single row is ever edited in place.
     */
    data class UserSettingsList(
        val myAccount: List<SettingItem> = listOf(),
        val settings: List<SettingItem> = listOf(),
        val help: List<SettingItem> = listOf()
    )

    init {
        /**
         * Runs on Dispatchers.Default and is cancelled together with viewModelScope. combine emits
         * nothing until every one of the four flows has emitted at least once, then emits again
         * whenever any of them changes.
         */
        viewModelScope.launch(Dispatchers.Default) {
            combine(
                dataStore.soundsEnabledFlow,
                dataStore.geofencingNotificationsEnabledFlow,
                dataStore.autoPlayOnWifiFlow,
                dataStore.autoPlayOnCellular,
            ) { isSoundsEnabled, isGeoNotificationsEnabled, autoPlayOnWifi, autoPlayOnCellular ->
                createSettingsItems(
                    soundsEnabled = isSoundsEnabled,
                    geofencingNotificationsEnabled = isGeoNotificationsEnabled,
                    autoPlayOnWifi = autoPlayOnWifi,
                    autoPlayOnCellular = autoPlayOnCellular
                )
            }.collect {
                // Replaces the whole list; the row lambdas capture this ViewModel, so the rows in
                // a new list keep working.
                _settingsList.value = it
            }
        }
    }

    /**
     * Called on every preference change, so it rebuilds every row and re-reads every string each
     * time. For example, turning sounds on writes true to the store, soundsEnabledFlow emits, and
     * this runs again with soundsEnabled = true, giving a switch with checked = true.
     */
    fun createSettingsItems(
        soundsEnabled: Boolean,
        geofencingNotificationsEnabled: Boolean,
        autoPlayOnWifi: Boolean,
        autoPlayOnCellular: Boolean
    ): UserSettingsList {
        val myAccount = mutableListOf<SettingItem>(
            SettingItem.IconSetting(
                name = stringResources.getString(R.string.settings_screen_account_settings),
                onClick = {
                    _navEvents.value = SettingsNavEvent.ScreenNavEvent(UserProfileScreen::class.java)
                    logRowTapped("YourProfile")
                    logAction(1)
                }
            )
        )

        val settings = mutableListOf<SettingItem>(
            SettingItem.SwitchButtonSetting(
                name = stringResources.getString(R.string.settings_screen_sounds_toggle),
                checked = soundsEnabled,
                onCheckedChange = {
                    viewModelScope.launch(Dispatchers.Default) {
                        // The write runs in a separate coroutine, so the switch shows its new
                        // state only after the store emits and the list is rebuilt, not when it is
                        // tapped.
                        dataStore.setSoundsEnabled(it)
                    }
                    logRowTapped("Sounds")
                    logAction(13)
                }
            ),
            SettingItem.SwitchButtonSetting(
                name = stringResources.getString(R.string.settings_screen_geo_notifications),
                checked = geofencingNotificationsEnabled,
                onCheckedChange = {
                    if (it && permissions.areNotificationsDisabled()) {
                        // Turning the switch on while OS notifications are disabled stores nothing
                        // and asks for the notification settings screen instead; turning it off,
                        // or on while notifications are allowed, stores the value at once.
                        _navEvents.value = SettingsNavEvent.NotificationsSettingsNavEvent()
                    } else {
                        setGeofencingNotificationsEnabled(it)
                    }
                    logRowTapped("Notifications Near/In Stores")
                }
            )
        )

        // Checked on every rebuild, so a change to the remote flag shows up only the next time a
        // preference emits.
        if (remoteConfig.isVideoAdAutoplayEnabled()) {
            // Folds the two booleans into one of three labels; for example Wi-Fi off with cellular
            // on maps to the "never" label.
            val autoplayText = autoPlayLabel(autoPlayOnWifi, autoPlayOnCellular)

            settings += SettingItem.DropdownSetting(
                name = stringResources.getString(R.string.settings_screen_video_autoplay_settings),
                menuItems = stringResources.getStringArray(R.array.settings_video_array).toList(),
                selectedItem = autoplayText,
                onSelected = {
                    when (it) {
                        // Matches the selection against the localized display strings, so a
                        // selected item equal to none of these three writes nothing, though the
                        // tap is still logged.
                        stringResources.getString(R.string.settings_screen_autoplay_video_wifi_and_cell_data) -> setAutoPlayOptions(autoPlayOnWifi = true, autoPlayOnCellular = true)
                        stringResources.getString(R.string.settings_screen_autoplay_video_wifi) -> setAutoPlayOptions(autoPlayOnWifi = true, autoPlayOnCellular = false)
                        stringResources.getString(R.string.settings_screen_autoplay_video_never) -> setAutoPlayOptions(autoPlayOnWifi = false, autoPlayOnCellular = false)
                    }
                    logRowTapped("Video settings")
                    logAction(15)
                }
            )
        }

        // Each help row either posts a navigation event, logs, or does both; the support row posts
        // its event only after logging.
        val help = mutableListOf<SettingItem>(
            SettingItem.IconSetting(
                name = stringResources.getString(R.string.settings_screen_questions_and_support),
                onClick = {
                    logAction(8)
                    _navEvents.value = SettingsNavEvent.SupportNavEvent()
                }
            ),
            SettingItem.IconSetting(
                name = stringResources.getString(R.string.settings_screen_rules),
                onClick = {
                    val params = HashMap<String, String>()
                    val howItWorksUrls = AppConfig.get().howItWorksUrls
                    if (howItWorksUrls != null && howItWorksUrls.isNotEmpty()) {
                        // Only the first how-it-works URL is used. When the list is null or empty
                        // the tap navigates nowhere but is still logged.
                        params["url"] = howItWorksUrls[0]
                        params["header_title"] = stringResources.getString(R.string.melmetro_rules_screen_title)
                        _navEvents.value = SettingsNavEvent.ScreenNavEvent(WalkInScreen::class.java, params)
                    }
                    logRowTapped("Rules")
                    logAction(9)
                }
            ),
            SettingItem.IconSetting(
                name = stringResources.getString(R.string.settings_screen_terms_of_service),
                onClick = {
                    val params = HashMap<String, String>()
                    params["url"] = "http://rewards.example/terms-of-service"
                    params["header_title"] = stringResources.getString(R.string.settings_screen_terms_of_service)
                    _navEvents.value = SettingsNavEvent.ScreenNavEvent(WalkInScreen::class.java, params)
                    logAction(10)
                }
            ),
            SettingItem.IconSetting(
                name = stringResources.getString(R.string.settings_screen_privacy_policy_title),
                onClick = {
                    val params = HashMap<String, String>()
                    params["url"] = "http://rewards.example/privacy-policy"
                    params["header_title"] = stringResources.getString(R.string.settings_screen_privacy_policy_title)
                    _navEvents.value = SettingsNavEvent.ScreenNavEvent(WalkInScreen::class.java, params)
                    logAction(11)
                }
            ),
            SettingItem.IconSetting(
                name = stringResources.getString(R.string.settings_screen_copyright),
                onClick = {
                    val params = HashMap<String, String>()
                    params["url"] = "https://www.rewards.example/copyright-policy"
                    params["header_title"] = stringResources.getString(R.string.settings_screen_copyright)
                    _navEvents.value = SettingsNavEvent.ScreenNavEvent(WalkInScreen::class.java, params)
                    logAction(12)
                }
            )
        )

        // The three mutable lists are handed out as read-only List values.
        return UserSettingsList(
            myAccount = myAccount,
            settings = settings,
            help = help
        )
    }

    /**
     * The read side of the dropdown: it must return the same strings that the onSelected branches
     * compare against, or the shown selection and the stored value drift apart.
     */
    private fun autoPlayLabel(autoPlayOnWifi: Boolean, autoPlayOnCellular: Boolean) =
        when {
            autoPlayOnWifi && autoPlayOnCellular -> stringResources.getString(R.string.settings_screen_autoplay_video_wifi_and_cell_data)
            autoPlayOnWifi && !autoPlayOnCellular -> stringResources.getString(R.string.settings_screen_autoplay_video_wifi)
            else -> stringResources.getString(R.string.settings_screen_autoplay_video_never)
        }

    /**
     * Replaces both loggers at once; passing null for either silences that channel, apart from the
     * Logcat warning.
     */
    fun setLoggers(logger: EventLogger?, eventLogger: ScreenLogger?) {
        this.logger = logger
        this.eventLogger = eventLogger
    }

    /**
     * Writes a warning when eventLogger is null but still builds the record, then drops it through
     * the safe call. Only actionOption changes between calls, for example 13 for the sounds switch
     * and 15 for the video dropdown.
     */
    fun logAction(actionOption: Int) {
        if (eventLogger == null) {
            Log.w("UserSettingsScreen", "EventLogger was null")
        }
        val eventData = EventData(428, 35)
        eventData.setAccountOptionType(actionOption)

        eventLogger?.logRecord(eventData)
    }

    /**
     * Logs under one fixed event name with the row in the RowName parameter; a null rowName is
     * sent as "Unknown".
     */
    fun logRowTapped(rowName: String?) {
        if (logger == null) {
            Log.w("UserSettingsScreen", "Logger was null")
        }

        val params = HashMap<String, String>()
        params.put("RowName", rowName ?: "Unknown")

        logger?.logEvent("UserSettings|RowTapped", params)
    }

    /**
     * Sets the stored value to match the OS notification state instead of flipping the current
     * value: false when notifications are disabled, otherwise true. Both paths log action 14
     * through setGeofencingNotificationsEnabled.
     */
    fun toggleGeofencingNotifications() {
        if (permissions.areNotificationsDisabled()) {
            setGeofencingNotificationsEnabled(false)
        } else {
            setGeofencingNotificationsEnabled(true)
        }
    }

    /**
     * The two writes run one after the other in a single coroutine, as two separate suspending
     * calls.
     */
    fun setAutoPlayOptions(autoPlayOnWifi: Boolean, autoPlayOnCellular: Boolean) {
        viewModelScope.launch(Dispatchers.Default) {
            dataStore.setAutoPlayOnWifi(autoPlayOnWifi)
            dataStore.setAutoPlayOnCellular(autoPlayOnCellular)
        }
    }

    /**
     * Logs action 14 on every call, including calls from the geofencing switch, which itself logs
     * only the row tap.
     */
    private fun setGeofencingNotificationsEnabled(enabled: Boolean) {
        viewModelScope.launch(Dispatchers.Default) {
            dataStore.setGeofencingNotificationsEnabled(enabled)
        }
        logAction(14)
    }

    /**
     * Every navigation request is one of these three subclasses.
     */
    sealed class SettingsNavEvent {
        /**
         * params defaults to null; the web rows pass url and header_title for WalkInScreen, while
         * the profile row passes none.
         */
        data class ScreenNavEvent(
            val screenClass: Class<out AppScreen>,
            val params: HashMap<String, String>? = null,
            val eventId: UUID = UUID.randomUUID()
        ) : SettingsNavEvent()

        /**
         * Posted only when the geofencing switch is turned on while OS notifications are disabled.
         */
        data class NotificationsSettingsNavEvent(
            val eventId: UUID = UUID.randomUUID()
        ) : SettingsNavEvent()

        /**
         * Same reason as ScreenNavEvent: the random eventId makes every request a new value so
         * StateFlow re-emits it when the support row is tapped again.
         */
        data class SupportNavEvent(
            val eventId: UUID = UUID.randomUUID()
        ) : SettingsNavEvent()
    }
}

/*
 * Converts ClientAppUiFlagsDto to and from a JSON object with seventeen snake_case keys. Delegate
 * adapters for Boolean, String, Int, List<String> and Map<String, String> are fetched once from
 * the Moshi instance when the adapter is built, and each is reused for every field of its type.
 * fromJson walks the object key by key and matches each name against a precomputed options table,
 * whose positions select the when branches. It then requires that every key was seen before it
 * builds the DTO. toJson writes the same keys in the same order, so its output carries every key
 * that fromJson requires.
 */
package com.melmetro.network.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class ClientAppUiFlagsDtoJsonAdapter(moshi: Moshi) : JsonAdapter<ClientAppUiFlagsDto>() {
    /**
     * Key table used by selectName. Each key's position is its branch number in fromJson, so
     * inserting, removing or reordering an entry means renumbering those branches, or values land
     * in the wrong variable. Example: "allowed_invite_media" sits at position 3, and branch 3
     * reads it with the string adapter.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "aggregate_deals_enabled",
        "tab_navigation_enabled",
        "preselect_all_recommended_friends",
        "allowed_invite_media",
        "disable_microphone_permission",
        "show_kicks_center",
        "disable_action_button_android",
        "dont_use_walkin_button",
        "use_combined_store_and_deals_tab",
        "max_number_invalid_email_logs",
        "saving_deals_enabled",
        "default_tab_context_override",
        "show_new_card_linking_screen",
        "tab_context_order_override",
        "enable_left_nav_drawer_ux",
        "number_of_recommendations",
        "tab_context_to_title_map_override",
    )
    /**
     * One Boolean delegate serves all eleven boolean fields. The name argument labels the lookup
     * rather than tying the adapter to that one field.
     */
    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.java, emptySet(), "aggregateDealsEnabled")
    /**
     * Shared by the two string fields, allowed_invite_media and default_tab_context_override.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "allowedInviteMedia")
    /**
     * Shared by the two integer fields, max_number_invalid_email_logs and
     * number_of_recommendations.
     */
    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.java, emptySet(), "maxNumberInvalidEmailLogs")
    /**
     * Built as java.util.List<String>, the Java type behind Kotlin's MutableList, so Moshi
     * resolves its collection adapter with a String element adapter. Used only for
     * tab_context_order_override.
     */
    private val listOfStringAdapter: JsonAdapter<List<String>> = moshi.adapter(
        Types.newParameterizedType(
            MutableList::class.java,
            String::class.java,
        ),
        emptySet(),
        "tabContextOrderOverride",
    )
    /**
     * Map delegate with String keys and String values, built from the Java Map type behind
     * MutableMap. Used only for tab_context_to_title_map_override.
     */
    private val mapOfStringStringAdapter: JsonAdapter<Map<String, String>> = moshi.adapter(
        Types.newParameterizedType(
            MutableMap::class.java,
            String::class.java,
            String::class.java,
        ),
        emptySet(),
        "tabContextToTitleMapOverride",
    )

    /**
     * Reads one JSON object into a ClientAppUiFlagsDto. Each local starts as null, meaning its key
     * has not been seen yet. The loop fills the locals as keys arrive in any order, and after the
     * closing brace any local that is still null aborts with a missing-property error. If a key
     * repeats, the later value overwrites the earlier one. Example:
     * {"aggregate_deals_enabled":true,"extra":1} stores true, skips extra, and then fails on
     * tab_navigation_enabled, the first absent key in check order.
     */
    override fun fromJson(reader: JsonReader): ClientAppUiFlagsDto {
        var aggregateDealsEnabled: Boolean? = null
        var tabNavigationEnabled: Boolean? = null
        var preselectAllRecommendedFriends: Boolean? = null
        var allowedInviteMedia: String? = null
        var disableMicrophonePermission: Boolean? = null
        var showMivaNia: Boolean? = null
        var disableActionButtonAndroid: Boolean? = null
        var dontUseWalkinButton: Boolean? = null
        var useCombinedStoreAndDealsTab: Boolean? = null
        var maxNumberInvalidEmailLogs: Int? = null
        var savingDealsEnabled: Boolean? = null
        var defaultTabContextOverride: String? = null
        var showNewCardLinkingScreen: Boolean? = null
        var tabContextOrderOverride: List<String>? = null
        var enableLeftNavDrawerUx: Boolean? = null
        var numberOfRecommendations: Int? = null
        var tabContextToTitleMapOverride: Map<String, String>? = null
        // Fails unless the next token opens an object, so a JSON array or a bare value here throws
        // from the reader before any field is read.
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the matched key's position in options. For a key not in the table
            // it returns -1 and leaves that name unread.
            when (reader.selectName(options)) {
                -1 -> {
                    // An unknown key needs both its name and its value consumed. Otherwise the
                    // next selectName would meet the leftover value instead of a name.
                    reader.skipName()
                    reader.skipValue()
                }

                // Each branch hands the value to the typed delegate and rejects a null result at
                // once, naming both the Kotlin property and its JSON key in the error. A key that
                // is present but null therefore fails here, not at the missing-key checks below.
                0 -> {
                    aggregateDealsEnabled = booleanAdapter.fromJson(reader)
                    if (aggregateDealsEnabled == null) {
                        throw Util.unexpectedNull(
                            "aggregateDealsEnabled",
                            "aggregate_deals_enabled",
                            reader,
                        )
                    }
                }

                1 -> {
                    tabNavigationEnabled = booleanAdapter.fromJson(reader)
                    if (tabNavigationEnabled == null) {
                        throw Util.unexpectedNull(
                            "tabNavigationEnabled",
                            "tab_navigation_enabled",
                            reader,
                        )
                    }
                }

                2 -> {
                    preselectAllRecommendedFriends = booleanAdapter.fromJson(reader)
                    if (preselectAllRecommendedFriends == null) {
                        throw Util.unexpectedNull(
                            "preselectAllRecommendedFriends",
                            "preselect_all_recommended_friends",
                            reader,
                        )
                    }
                }

                3 -> {
                    allowedInviteMedia = stringAdapter.fromJson(reader)
                    if (allowedInviteMedia == null) {
                        throw Util.unexpectedNull(
                            "allowedInviteMedia",
                            "allowed_invite_media",
                            reader,
                        )
                    }
                }

                4 -> {
                    disableMicrophonePermission = booleanAdapter.fromJson(reader)
                    if (disableMicrophonePermission == null) {
                        throw Util.unexpectedNull(
                            "disableMicrophonePermission",
                            "disable_microphone_permission",
                            reader,
                        )
                    }
                }

                5 -> {
                    // Position 5 is the "show_kicks_center" key. Its value is stored in
                    // showMivaNia, and the errors name both.
                    showMivaNia = booleanAdapter.fromJson(reader)
                    if (showMivaNia == null) {
                        throw Util.unexpectedNull(
                            "showMivaNia",
                            "show_kicks_center",
                            reader,
                        )
                    }
                }

                6 -> {
                    disableActionButtonAndroid = booleanAdapter.fromJson(reader)
                    if (disableActionButtonAndroid == null) {
                        throw Util.unexpectedNull(
                            "disableActionButtonAndroid",
                            "disable_action_button_android",
                            reader,
                        )
                    }
                }

                7 -> {
                    dontUseWalkinButton = booleanAdapter.fromJson(reader)
                    if (dontUseWalkinButton == null) {
                        throw Util.unexpectedNull(
                            "dontUseWalkinButton",
                            "dont_use_walkin_button",
                            reader,
                        )
                    }
                }

                8 -> {
                    useCombinedStoreAndDealsTab = booleanAdapter.fromJson(reader)
                    if (useCombinedStoreAndDealsTab == null) {
                        throw Util.unexpectedNull(
                            "useCombinedStoreAndDealsTab",
                            "use_combined_store_and_deals_tab",
                            reader,
                        )
                    }
                }

                9 -> {
                    // Integer keys go through intAdapter, so a fractional number is rejected by
                    // that delegate rather than truncated.
                    maxNumberInvalidEmailLogs = intAdapter.fromJson(reader)
                    if (maxNumberInvalidEmailLogs == null) {
                        throw Util.unexpectedNull(
                            "maxNumberInvalidEmailLogs",
                            "max_number_invalid_email_logs",
                            reader,
                        )
                    }
                }

                10 -> {
                    savingDealsEnabled = booleanAdapter.fromJson(reader)
                    if (savingDealsEnabled == null) {
                        throw Util.unexpectedNull(
                            "savingDealsEnabled",
                            "saving_deals_enabled",
                            reader,
                        )
                    }
                }

                11 -> {
                    defaultTabContextOverride = stringAdapter.fromJson(reader)
                    if (defaultTabContextOverride == null) {
                        throw Util.unexpectedNull(
                            "defaultTabContextOverride",
                            "default_tab_context_override",
                            reader,
                        )
                    }
                }

                12 -> {
                    showNewCardLinkingScreen = booleanAdapter.fromJson(reader)
                    if (showNewCardLinkingScreen == null) {
                        throw Util.unexpectedNull(
                            "showNewCardLinkingScreen",
                            "show_new_card_linking_screen",
                            reader,
                        )
                    }
                }

                13 -> {
                    // The list delegate reads the whole array. An empty array yields an empty
                    // list, which passes the null check.
                    tabContextOrderOverride = listOfStringAdapter.fromJson(reader)
                    if (tabContextOrderOverride == null) {
                        throw Util.unexpectedNull(
                            "tabContextOrderOverride",
                            "tab_context_order_override",
                            reader,
                        )
                    }
                }

                14 -> {
                    enableLeftNavDrawerUx = booleanAdapter.fromJson(reader)
                    if (enableLeftNavDrawerUx == null) {
                        throw Util.unexpectedNull(
                            "enableLeftNavDrawerUx",
                            "enable_left_nav_drawer_ux",
                            reader,
                        )
                    }
                }

                15 -> {
                    numberOfRecommendations = intAdapter.fromJson(reader)
                    if (numberOfRecommendations == null) {
                        throw Util.unexpectedNull(
                            "numberOfRecommendations",
                            "number_of_recommendations",
                            reader,
                        )
                    }
                }

                16 -> {
                    // An empty JSON object yields an empty map, which passes the null check. Only
                    // a null result is rejected.
                    tabContextToTitleMapOverride = mapOfStringStringAdapter.fromJson(reader)
                    if (tabContextToTitleMapOverride == null) {
                        throw Util.unexpectedNull(
                            "tabContextToTitleMapOverride",
                            "tab_context_to_title_map_override",
                            reader,
                        )
                    }
                }
            }
        }
        // Consumes the closing brace. The required-key checks below run only after the whole
        // object has been read, so the reader sits past this object when a missing key is
        // reported.
        reader.endObject()
        // All seventeen keys are required. The checks run in a fixed order, so when several keys
        // are absent the error names the first one in this sequence, not the first one missing
        // from the input. The checks also let each local be smart-cast to non-null for the
        // constructor call.
        if (aggregateDealsEnabled == null) {
            throw Util.missingProperty("aggregateDealsEnabled", "aggregate_deals_enabled", reader)
        }
        if (tabNavigationEnabled == null) {
            throw Util.missingProperty("tabNavigationEnabled", "tab_navigation_enabled", reader)
        }
        if (preselectAllRecommendedFriends == null) {
            throw Util.missingProperty("preselectAllRecommendedFriends", "preselect_all_recommended_friends", reader)
        }
        if (allowedInviteMedia == null) {
            throw Util.missingProperty("allowedInviteMedia", "allowed_invite_media", reader)
        }
        if (disableMicrophonePermission == null) {
            throw Util.missingProperty("disableMicrophonePermission", "disable_microphone_permission", reader)
        }
        if (showMivaNia == null) {
            throw Util.missingProperty("showMivaNia", "show_kicks_center", reader)
        }
        if (disableActionButtonAndroid == null) {
            throw Util.missingProperty("disableActionButtonAndroid", "disable_action_button_android", reader)
        }
        if (dontUseWalkinButton == null) {
            throw Util.missingProperty("dontUseWalkinButton", "dont_use_walkin_button", reader)
        }
        if (useCombinedStoreAndDealsTab == null) {
            throw Util.missingProperty(
                "useCombinedStoreAndDealsTab",
                "use_combined_store_and_deals_tab",
                reader,
            )
        }
        if (maxNumberInvalidEmailLogs == null) {
            throw Util.missingProperty(
                "maxNumberInvalidEmailLogs",
                "max_number_invalid_email_logs",
                reader,
            )
        }
        if (savingDealsEnabled == null) {
            throw Util.missingProperty("savingDealsEnabled", "saving_deals_enabled", reader)
        }
        if (defaultTabContextOverride == null) {
            throw Util.missingProperty(
                "defaultTabContextOverride",
                "default_tab_context_override",
                reader,
            )
        }
        if (showNewCardLinkingScreen == null) {
            throw Util.missingProperty(
                "showNewCardLinkingScreen",
                "show_new_card_linking_screen",
                reader,
            )
        }
        if (tabContextOrderOverride == null) {
            throw Util.missingProperty("tabContextOrderOverride", "tab_context_order_override", reader)
        }
        if (enableLeftNavDrawerUx == null) {
            throw Util.missingProperty("enableLeftNavDrawerUx", "enable_left_nav_drawer_ux", reader)
        }
        if (numberOfRecommendations == null) {
            throw Util.missingProperty("numberOfRecommendations", "number_of_recommendations", reader)
        }
        if (tabContextToTitleMapOverride == null) {
            throw Util.missingProperty(
                "tabContextToTitleMapOverride",
                "tab_context_to_title_map_override",
                reader,
            )
        }
        // Every argument is non-null by this point, so construction just maps each local onto the
        // DTO parameter of the same name.
        return ClientAppUiFlagsDto(
            aggregateDealsEnabled = aggregateDealsEnabled,
            tabNavigationEnabled = tabNavigationEnabled,
            preselectAllRecommendedFriends = preselectAllRecommendedFriends,
            allowedInviteMedia = allowedInviteMedia,
            disableMicrophonePermission = disableMicrophonePermission,
            showMivaNia = showMivaNia,
            disableActionButtonAndroid = disableActionButtonAndroid,
            dontUseWalkinButton = dontUseWalkinButton,
            useCombinedStoreAndDealsTab = useCombinedStoreAndDealsTab,
            maxNumberInvalidEmailLogs = maxNumberInvalidEmailLogs,
            savingDealsEnabled = savingDealsEnabled,
            defaultTabContextOverride = defaultTabContextOverride,
            showNewCardLinkingScreen = showNewCardLinkingScreen,
            tabContextOrderOverride = tabContextOrderOverride,
            enableLeftNavDrawerUx = enableLeftNavDrawerUx,
            numberOfRecommendations = numberOfRecommendations,
            tabContextToTitleMapOverride = tabContextToTitleMapOverride,
        )
    }

    /**
     * Writes the DTO as one JSON object. A null value is refused with NullPointerException, so
     * callers that need nullable output wrap the adapter with nullSafe, as the message says.
     */
    override fun toJson(writer: JsonWriter, value_: ClientAppUiFlagsDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys are written in the same order as the options table, and each name is followed
        // immediately by its value through the shared delegate for its type. All seventeen keys
        // are always written, matching the full set that fromJson requires.
        writer.beginObject()
        writer.name("aggregate_deals_enabled")
        booleanAdapter.toJson(writer, value_.aggregateDealsEnabled)
        writer.name("tab_navigation_enabled")
        booleanAdapter.toJson(writer, value_.tabNavigationEnabled)
        writer.name("preselect_all_recommended_friends")
        booleanAdapter.toJson(writer, value_.preselectAllRecommendedFriends)
        writer.name("allowed_invite_media")
        stringAdapter.toJson(writer, value_.allowedInviteMedia)
        writer.name("disable_microphone_permission")
        booleanAdapter.toJson(writer, value_.disableMicrophonePermission)
        writer.name("show_kicks_center")
        // showMivaNia is written back under "show_kicks_center", the same key that fromJson reads
        // it from.
        booleanAdapter.toJson(writer, value_.showMivaNia)
        writer.name("disable_action_button_android")
        booleanAdapter.toJson(writer, value_.disableActionButtonAndroid)
        writer.name("dont_use_walkin_button")
        booleanAdapter.toJson(writer, value_.dontUseWalkinButton)
        writer.name("use_combined_store_and_deals_tab")
        booleanAdapter.toJson(writer, value_.useCombinedStoreAndDealsTab)
        writer.name("max_number_invalid_email_logs")
        intAdapter.toJson(writer, value_.maxNumberInvalidEmailLogs)
        writer.name("saving_deals_enabled")
        booleanAdapter.toJson(writer, value_.savingDealsEnabled)
        writer.name("default_tab_context_override")
        stringAdapter.toJson(writer, value_.defaultTabContextOverride)
        writer.name("show_new_card_linking_screen")
        booleanAdapter.toJson(writer, value_.showNewCardLinkingScreen)
        writer.name("tab_context_order_override")
        listOfStringAdapter.toJson(writer, value_.tabContextOrderOverride)
        writer.name("enable_left_nav_drawer_ux")
        booleanAdapter.toJson(writer, value_.enableLeftNavDrawerUx)
        writer.name("number_of_recommendations")
        intAdapter.toJson(writer, value_.numberOfRecommendations)
        writer.name("tab_context_to_title_map_override")
        mapOfStringStringAdapter.toJson(writer, value_.tabContextToTitleMapOverride)
        // Closes the object opened by beginObject above; the two calls must stay paired.
        writer.endObject()
    }

    /**
     * Fixed label shown when the adapter is printed, naming the type it handles.
     */
    override fun toString(): String = "GeneratedJsonAdapter(ClientAppUiFlagsDto)"
}

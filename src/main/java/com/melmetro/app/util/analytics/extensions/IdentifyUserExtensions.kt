/*
 * Builds the trait map used to identify a user for analytics. profileTraits starts a new map from
 * the profile response's birthday, gender and signup day. identifyUserProperties then adds the
 * account's name, email and phone, plus the device id and platform.
 */
package com.melmetro.app.util.analytics.extensions

import com.melmetro.app.account.UserAccountDataSource
import com.melmetro.app.fetchers.api.skapi.ProfilesInfoV3Response
import com.melmetro.network.DeviceInfo2
import java.util.HashMap

fun identifyUserProperties(
    profilesResponse: ProfilesInfoV3Response,
    userAccountDataSource: UserAccountDataSource,
    deviceInfo: DeviceInfo2
): HashMap<String, Any?> {
    // None of the keys added here overlap the profile keys, so the result has nine entries.
    return profilesResponse.profileTraits().also {
        it["first_name"] = userAccountDataSource.firstName
        it["last_name"] = userAccountDataSource.lastName
        it["email"] = userAccountDataSource.email
        it["phone_number"] = userAccountDataSource.phoneNumber
        it["device_id"] = deviceInfo.deviceId
        it["platform"] = deviceInfo.platform
    }
}

fun ProfilesInfoV3Response.profileTraits(): HashMap<String, Any?> =
    hashMapOf<String, Any?>(
        "birthday" to birthdate,
        "gender" to gender,
        "signup_day" to registeredTimestamp,
    )

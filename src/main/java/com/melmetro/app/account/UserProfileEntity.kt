/*
 * Holds one user's profile as a data class, so equals, hashCode, toString and copy compare and
 * duplicate all listed fields.
 */
package com.melmetro.app.account

/**
 * Only the five Boolean flags have defaults; any caller that skips a flag must pass the fields
 * after it by name.
 */
data class UserProfileEntity(
    var firstName: String?,
    val lastName: String,
    val isGooglePlusConnected: Boolean = false,
    val isFacebookConnected: Boolean = false,
    val email: String?,
    val phoneNumber: String?,
    val country: Int?,
    val phoneNumberFormatted: String?,
    val phoneNumberHint: String?,
    val birthday: String?,
    val birthdayFormatted: String?,
    val birthdayYear: Int?,
    val birthdayMonth: Int?,
    val birthdayDay: Int?,
    val birthdayInMillis: Long?,
    val gender: Int?,
    val hasPassword: Boolean = false,
    val enableMultipleLoginTypes: Boolean = false,
    val displayPasswordLabel2: Boolean = false
)

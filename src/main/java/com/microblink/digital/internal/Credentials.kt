/*
 * Helpers that validate, look up, serialize and encrypt PasswordCredentials, and that build them
 * from Google sign-in accounts or token credentials. Both encrypt helpers log any failure and
 * return null instead of throwing, so callers must handle a missing result.
 */
@file:JvmName("Credentials")

package com.microblink.digital.internal

import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.microblink.core.AESCrypt
import com.microblink.core.Timberland
import com.microblink.core.internal.SerializationUtils
import com.microblink.digital.PasswordCredentials
import com.microblink.digital.Provider
import com.microblink.digital.TokenCredentials
import okio.ByteString.Companion.encodeUtf8

/**
 * Keeps only the entries for which Provider.checkIfImapProvider returns true when it is passed
 * false as its second argument.
 */
internal fun List<PasswordCredentials>.filterNonImap(): List<PasswordCredentials> = filter {
    Provider.checkIfImapProvider(it.provider(), false)
}

internal fun List<PasswordCredentials>.toJson(): String =
    SerializationUtils.gson.toJson(this)

/**
 * Returns the first entry equal to credentials, or null when none matches.
 */
internal fun List<PasswordCredentials>.account(credentials: PasswordCredentials): PasswordCredentials? =
    find { it == credentials }

/**
 * The username is checked before the password, so an entry with both empty reports the username.
 */
internal fun PasswordCredentials.validate() {
    if (username().isEmpty()) throw IllegalStateException("username can not be empty")
    if (password().isEmpty()) throw IllegalStateException("password can not be empty")
}

internal fun PasswordCredentials.encrypt(token: String): String? {
    return try {
        AESCrypt.encrypt(token, "${username()}:${password()}")
    } catch (t: Throwable) {
        Timberland.e(t)
        null
    }
}

/**
 * Throws if email is null. The password becomes the 64-character hex SHA-256 of the email's UTF-8
 * bytes.
 */
internal fun GoogleSignInAccount.toCredentials(): PasswordCredentials =
    PasswordCredentials.newBuilder(
        Provider.GMAIL,
        email!!,
        email!!.encodeUtf8().sha256().hex()
    ).build()

internal fun TokenCredentials.toCredentials(): PasswordCredentials =
    toCredentials(Provider.OUTLOOK_SDK)

/**
 * The access token is used as the password.
 */
internal fun TokenCredentials.toCredentials(provider: Provider): PasswordCredentials =
    PasswordCredentials.newBuilder(
        provider,
        email(),
        accessToken()
    ).build()

internal fun TokenCredentials.encrypt(token: String): String? {
    return try {
        AESCrypt.encrypt(token, accessToken())
    } catch (t: Throwable) {
        Timberland.e(t)
        null
    }
}

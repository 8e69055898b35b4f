/*
 * Resolves one installation id per instance and caches it in installationId; the constructor calls
 * getId once through runBlocking, so later calls return the cached value. getId uses a fixed id
 * when the build fingerprint contains "generic", and otherwise reads the stored id from the data
 * store.
 */
package com.melmetro.common.device

import android.os.Build
import com.melmetro.app.util.Crypto
import com.melmetro.datastore.MelmetroDataStore
import com.melmetro.datastore.stores.installationIdFlow
import com.melmetro.datastore.stores.setInstallationId
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

class GetInstallationIdUseCase @Inject constructor(
    val dataStore: MelmetroDataStore
) {

    val tag = "GetInstallationIdUseCase"
    var installationId: String? = null

    private val hmacKey = "HMAC_KEY_PLACEHOLDER"
    private val idPrefix = "SKAID"

    init {
        runBlocking {
            getId()
        }
    }

    fun generateId(): String {
        return "$idPrefix${Crypto.hmac(UUID.randomUUID().toString(), hmacKey)}"
    }

    suspend fun getId(): String {
        if (installationId != null) return installationId!!
        if (Build.FINGERPRINT.contains("generic")) {
            // Emulator builds share one fixed id instead of a stored one
            installationId = "SKAID000000000000000"
        } else {
            installationId = dataStore.installationIdFlow().first()
        }
        // Only a missing stored id triggers generation, and persisting the new id means later
        // instances read the same value back.
        if(installationId == null) {
            installationId = generateId().also {
                dataStore.setInstallationId(it)
            }
        }
        return installationId ?: "SKAIDUnknown"
    }
}

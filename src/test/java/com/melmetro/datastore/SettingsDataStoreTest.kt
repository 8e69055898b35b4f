package com.melmetro.datastore

import com.melmetro.app.application.SKApp
import com.melmetro.datastore.stores.getAuthoritySync
import com.melmetro.datastore.stores.getBaseUrlSync
import com.melmetro.datastore.stores.setAuthoritySync
import com.melmetro.standin.ApiStandInServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SettingsDataStoreTest {
    /** The setting that points the program at another API host: NetworkModule builds its services from base_url. */
    @Test
    fun settingTheAuthorityPointsTheApiBaseUrlAtTheStandIn() {
        val server = ApiStandInServer(ByteArray(16) { it.toByte() })
        server.start()
        try {
            val store = (RuntimeEnvironment.getApplication() as SKApp).dataStore
            store.setAuthoritySync(server.authority())
            assertEquals(server.authority(), store.getAuthoritySync())
            assertEquals(server.baseUrl(), store.getBaseUrlSync())
        } finally {
            server.stop()
        }
    }
}

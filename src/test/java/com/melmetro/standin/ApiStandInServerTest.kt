package com.melmetro.standin

import com.melmetro.network.api.MelmetroLegacyServiceV2
import com.squareup.moshi.Moshi
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/** The program's own Retrofit service against the backend stand-in, built as NetworkModule builds it. */
class ApiStandInServerTest {
    private val server = ApiStandInServer(ByteArray(16) { it.toByte() })
    private lateinit var service: MelmetroLegacyServiceV2

    @Before
    fun start() {
        server.start()
        service = Retrofit.Builder()
            .baseUrl(server.baseUrl())
            .addConverterFactory(MoshiConverterFactory.create(Moshi.Builder().build()))
            .build()
            .create(MelmetroLegacyServiceV2::class.java)
    }

    @After
    fun stop() = server.stop()

    private suspend fun guest(deviceId: String) = service.userCreateGuest(
        deviceId, "robolectric", null, null, null, null, null, null, null, null, null, "US", 1
    ).body()!!

    @Test
    fun guestAccountsAreKeptPerDevice() = runBlocking {
        val first = guest("device-a")
        assertEquals(1, server.accountCount())
        assertTrue(first.sessionKeyBase64Enc.isNotEmpty())
        assertEquals(first.userId, guest("device-a").userId)
        assertEquals(1, server.accountCount())
        assertNotEquals(first.userId, guest("device-b").userId)
        assertEquals(2, server.accountCount())
    }
}

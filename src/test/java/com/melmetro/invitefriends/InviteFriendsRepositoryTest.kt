package com.melmetro.invitefriends

import com.melmetro.app.application.SKApp
import app.di2.DatabaseModule
import app.di3.DataRepositoryModule
import app.injection2.NetworkModule
import com.melmetro.datastore.stores.promoCodeFlow
import com.melmetro.network.Resource2
import com.melmetro.network.api.MelmetroLegacyServiceV2
import com.melmetro.network.api.MelmetroServiceV2
import com.melmetro.standin.ApiStandInServer
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.Retrofit

/** Invite friends: the promo code and the invited friends, from the backend stand-in through the provided repository. */
@RunWith(RobolectricTestRunner::class)
class InviteFriendsRepositoryTest {
    private val server = ApiStandInServer(ByteArray(16) { it.toByte() }).apply { start() }
    private val converter = NetworkModule.provideMoshiConverterFactory(NetworkModule.provideMoshi())
    private val database = DatabaseModule().let { it.provideDatabase(RuntimeEnvironment.getApplication()) }

    @After
    fun stop() {
        database.close()
        server.stop()
    }

    /** A client signed in as userId (the stand-in finds the session from X-User-Id). */
    private fun client(userId: String) = OkHttpClient.Builder()
        .addInterceptor { it.proceed(it.request().newBuilder().header("X-User-Id", userId).build()) }.build()

    private fun guest(deviceId: String) = runBlocking {
        Retrofit.Builder().baseUrl(server.baseUrl()).addConverterFactory(converter).build()
            .create(MelmetroLegacyServiceV2::class.java)
            .userCreateGuest(deviceId, "robolectric", null, null, null, null, null, null, null, null, null, "US", 1)
            .body()!!.userId
    }

    /** Collects as the view models do, until a value passes, then cancels the collection. */
    private suspend fun <T> Flow<T>.await(test: (T) -> Boolean): T = coroutineScope {
        val found = CompletableDeferred<T>()
        val collecting = launch { collect { if (test(it)) found.complete(it) } }
        found.await().also { collecting.cancel() }
    }

    @Test
    fun aFriendWhoRedeemsThePromoCodeShowsUpAsInvited() = runBlocking(Dispatchers.IO) {
        val inviter = guest("device-a")
        val friend = guest("device-b")
        val api = Retrofit.Builder().baseUrl(server.baseUrl()).client(client(inviter))
            .addConverterFactory(converter).build().create(MelmetroServiceV2::class.java)
        val dataStore = (RuntimeEnvironment.getApplication() as SKApp).dataStore
        val repository = DataRepositoryModule.provideInviteFriendsRepository(
            api, dataStore, DatabaseModule().provideInvitedFriendDao(database)
        )

        val code = (repository.getPromoCode().await { it is Resource2.Success } as Resource2.Success).data
        assertEquals(code, dataStore.promoCodeFlow.first())

        // the friend redeems the code, as the legacy client posts it
        val redeemed = client(friend).newCall(
            Request.Builder().url(server.baseUrl() + "/melmetro/v1/promo_code/redeem_promo_code")
                .post("{\"promo_code\":\"$code\"}".toRequestBody("application/json".toMediaType())).build()
        ).execute().use { it.body!!.string() }
        assertTrue(redeemed, redeemed.contains("\"redemption_status\":0"))

        val friends = repository.getInvitedFriends()
            .await { it is Resource2.Success && it.data.isNotEmpty() } as Resource2.Success
        assertEquals(listOf(friend), friends.data.map { it.userId })
        assertFalse(friends.data[0].kicksAwarded)
        assertEquals(1, repository.getInvitedFriendsCount().await { true })
    }
}

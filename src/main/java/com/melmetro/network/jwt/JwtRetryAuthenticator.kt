/*
 * Supplies an OkHttp interceptor that retries a request once with a new bearer token when the
 * server answers 400 or 401. A background coroutine mirrors the stored access token into a
 * volatile field. Under a lock, the interceptor compares the token it read with the current one,
 * so concurrent failures should lead to one refresh.
 */
package com.melmetro.network.jwt

import com.newrelic.agent.android.instrumentation.Instrumented
import com.newrelic.agent.android.instrumentation.okhttp3.OkHttp3Instrumentation
import com.melmetro.datastore.MelmetroDataStore
import com.melmetro.datastore.stores.jwtAccessTokenFlow
import com.melmetro.network.headers.proceedWithHeaders
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.Response

@Instrumented
@Singleton
class JwtRetryAuthenticator @Inject constructor(
    val authRepository: JwtAuthRepository,
    val dataStore: MelmetroDataStore
) {
    @Volatile
    private var accessToken: String? = null
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    init {
        scope.launch {
            dataStore.jwtAccessTokenFlow().collect {
                accessToken = it
            }
        }
    }

    val interceptor = Interceptor { chain ->
        var response = chain.proceedWithHeaders()
        val oldToken = accessToken
        if (response.code == 400 || response.code == 401) {
            response.close()
            // Threads that failed with the same token queue here; the first one refreshes, and
            // later ones see a changed token and skip.
            synchronized(this) {
                // Only refresh when no other request has already replaced the token
                if (oldToken == accessToken) {
                    // Blocks the OkHttp thread until the refresh finishes, then reads the store
                    // directly instead of waiting for the collector.
                    runBlocking {
                        authRepository.refreshAuthTokens()
                        accessToken = dataStore.jwtAccessTokenFlow().first()
                    }
                }
            }

            val newRequest = chain.request().newBuilder()
            val bearerHeader = "Bearer $accessToken"
            // Removing first leaves exactly one Authorization header on the retry.
            newRequest.removeHeader("Authorization")
            newRequest.addHeader("Authorization", bearerHeader)
            // Only one retry happens; its response is returned whatever its code.
            response = chain.proceedWithHeaders(OkHttp3Instrumentation.build(newRequest))
        }
        return@Interceptor response
    }
}

/*
 * Adds identity, signing and device headers to outgoing OkHttp requests through three interceptors
 * that share cached credentials. The init block starts one coroutine per DataStore flow, each
 * copying the latest replay key, session key, user id or JWT access token into a private field.
 * The interceptors only read those fields, so until a flow emits, the matching header is left out
 * or a null key reaches the signer. authInterceptor sends a bearer token with location,
 * advertising and device headers. deviceInterceptor uses the token when present and otherwise a
 * MAC signature, while legacyInterceptor always signs and then stores the tokens found in the
 * response.
 */
package com.melmetro.network.headers

import com.newrelic.agent.android.instrumentation.Instrumented
import com.newrelic.agent.android.instrumentation.okhttp3.OkHttp3Instrumentation
import com.melmetro.datastore.MelmetroDataStore
import com.melmetro.datastore.stores.jwtAccessTokenFlow
import com.melmetro.datastore.stores.replayKeyFlow
import com.melmetro.datastore.stores.sessionKeyFlow
import com.melmetro.datastore.stores.userIdFlow
import location.LocationInfo2
import location.LocationUtils
import com.melmetro.network.DeviceInfo2
import com.melmetro.network.SessionCredentials
import com.melmetro.network.TokenSource
import com.melmetro.network.dto.splashscreen.CreateGuestDto
import com.melmetro.network.jwt.AuthTokenHandler
import mac.MacSigner
import com.squareup.moshi.Moshi
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.Request

/**
 * Scoped as a singleton, so the collectors start once and all three interceptors read the same
 * cached values.
 */
@Singleton
@Instrumented
class MelmetroAuthentication @Inject constructor(
    val dataStore: MelmetroDataStore,
    val deviceInfo: DeviceInfo2,
    val appInfo: SessionCredentials,
    val locationInfo: LocationInfo2,
    val advertisingInfo: TokenSource,
    val legacyAuthRepository: AuthTokenHandler
) {
    /**
     * Written only by the collectors below and read on OkHttp threads; null until the matching
     * flow first emits.
     */
    private var clientKey: String? = null
    private var macKey: ByteArray? = null
    private var userId: String? = null
    private var authToken: String? = null

    /**
     * The SupervisorJob keeps a failing collector from cancelling the others; nothing here cancels
     * this scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    // Moshi to parse legacy JSON
    private val moshi: Moshi = Moshi.Builder().build()
    /**
     * Maps the legacy response body to CreateGuestDto, whose common field holds the tokens that
     * legacyInterceptor saves.
     */
    private val guestDtoAdapter = moshi.adapter(CreateGuestDto::class.java)

    // Upper bound on how much of the legacy response body is peeked for JSON
    private val legacyBodyPeekLimit = 1098304L

    init {
        // Pre-warm keys from DataStore
        scope.launch(Dispatchers.IO) {
            // collect does not return while its flow stays open, so each flow needs its own
            // launch; a single coroutine would stop at its first collect.
            dataStore.replayKeyFlow().collect { setClientKey(it) }
        }
        scope.launch(Dispatchers.IO) {
            dataStore.sessionKeyFlow().collect { setMacKey(it) }
        }
        scope.launch(Dispatchers.IO) {
            dataStore.userIdFlow().collect { setUserId(it) }
        }
        scope.launch(Dispatchers.IO) {
            dataStore.jwtAccessTokenFlow().collect { setAuthToken(it) }
        }
    }

    private fun setAuthToken(newAuthToken: String?) {
        authToken = newAuthToken
    }

    private fun setUserId(newUserId: String?) {
        userId = newUserId
    }

    private fun setMacKey(key: ByteArray?) {
        macKey = key
    }

    private fun setClientKey(newKey: String?) {
        clientKey = newKey
    }

    /**
     * Header order is bearer token, user id, advertising token, location, then device and app
     * headers; addHeader appends, so a header already on the request is kept alongside the new
     * one.
     */
    val authInterceptor: Interceptor = Interceptor { chain: Interceptor.Chain ->
        var request = chain.request()
        val newRequest: Request.Builder = request.newBuilder()
        // With no token yet no Authorization header is added.
        authToken?.let { token ->
            newRequest.addHeader(HeaderNames.headerAuthorization, "Bearer $token")
        }

        addUserIdHeader(newRequest)

        // An empty token type means no X-Adv-Id header.
        if (advertisingInfo.getTokenType().isNotEmpty()) {
            newRequest.addHeader(HeaderNames.headerAdvId, advertisingInfo.getTokenType())
        }

        // With no known location, no X-Geo-Location header is sent.
        val location = locationInfo.getLocationState().getLocation()
        if (location != null) {
            val locationHeaderValue = LocationUtils.getHeaderValue(location)
            newRequest.addHeader(HeaderNames.headerGeoLocation, locationHeaderValue)
        }

        // Add other device/app headers
        addDeviceHeaders(newRequest)

        // Built through OkHttp3Instrumentation instead of newRequest.build().
        request = OkHttp3Instrumentation.build(newRequest)
        return@Interceptor chain.proceed(request)
    }

    val deviceInterceptor: Interceptor = Interceptor { chain: Interceptor.Chain ->
        val request = chain.request()
        val newRequest: Request.Builder = request.newBuilder()

        // With a token, X-Mac and X-K are never added; the signature is only the fallback.
        if (authToken != null) {
            newRequest.addHeader(HeaderNames.headerAuthorization, "Bearer $authToken")
        } else {
            // Without a token, sign the request with the stored replay keys
            val mac = MacSigner.sign(
                request,
                macKey,
                clientKey
            )
            // A null signature adds no X-Mac, but X-K can still be sent below.
            if (mac != null) {
                newRequest.addHeader(HeaderNames.headerMac, mac)
            }
            // The field is read once, so the header uses the value that was checked.
            clientKey?.let { currentClientKey ->
                newRequest.addHeader(HeaderNames.headerClientKey, currentClientKey)
            }
        }

        addUserIdHeader(newRequest)

        // Add device identifier header
        newRequest.addHeader(HeaderNames.headerDeviceId, deviceInfo.deviceId)

        // Of the device headers, only X-Device-Id is sent here.
        return@Interceptor chain.proceed(OkHttp3Instrumentation.build(newRequest))
    }

    val legacyInterceptor: Interceptor = Interceptor { chain ->
        val request = chain.request()
        // Key choice: a stored but zero-length session key is replaced by appInfo.getSecret(),
        // while a null key reaches the signer as null, so a missing key gets no fallback.
        val newRequest: Request.Builder = request.newBuilder()

        // An empty session key falls back to the app secret
        val key = if (macKey?.isEmpty() == true) appInfo.getSecret() else macKey
        addUserIdHeader(newRequest)

        // add mac headers...
        val mac = MacSigner.sign(
            request,
            key,
            clientKey
        )
        if (mac != null) {
            newRequest.addHeader(HeaderNames.headerMac, mac)
        }

        // X-K goes out even when signing produced nothing.
        clientKey?.let { currentClientKey ->
            newRequest.addHeader(HeaderNames.headerClientKey, currentClientKey)
        }

        // other headers
        addDeviceHeaders(newRequest)

        val response = chain.proceed(OkHttp3Instrumentation.build(newRequest))

        // Store legacy X-Token
        val respToken = response.headers[HeaderNames.headerToken]
        // Any X-Token response header is saved before the body is examined.
        if (respToken != null) {
            legacyAuthRepository.saveToken(respToken)
        }

        // Parse JWT tokens from the legacy response body
        val bodyStringForParse = response.peekBody(legacyBodyPeekLimit).string()
        // peekBody copies at most legacyBodyPeekLimit bytes without consuming the body, so the
        // caller can still read the full response; a longer body is truncated before parsing.
        try {
            val dto = guestDtoAdapter.fromJson(bodyStringForParse)
            val tokens = dto?.common
            if (tokens != null) {
                // runBlocking holds this OkHttp thread until the suspend save finishes, so the
                // tokens are stored before the response is returned.
                runBlocking {
                    legacyAuthRepository.saveAuthResponse(tokens)
                }
            }
        } catch (_: Throwable) {
            // Not JSON or missing tokens; ignore.
        }

        // The response is returned even when parsing or saving failed, since the catch swallows
        // every Throwable.
        return@Interceptor response
    }

    // Reusable add headers
    private fun addDeviceHeaders(
        request: Request.Builder
    ) {
        // Pairings follow the code, not the names: X-Device carries osVersion, X-Sys the locale,
        // X-Screen the manufacturer, X-Heap the screen width and X-Client-Capabilities the app
        // version code.
        request.addHeader(HeaderNames.headerDeviceId, deviceInfo.deviceId)
        request.addHeader(HeaderNames.headerDevice, deviceInfo.osVersion)
        request.addHeader(HeaderNames.headerSys, deviceInfo.locale)
        request.addHeader(HeaderNames.headerScreen, deviceInfo.manufacturer)
        request.addHeader(HeaderNames.headerHeap, deviceInfo.screenWidth.toString())
        request.addHeader(HeaderNames.headerClientCapabilities, deviceInfo.appVersionCode.toString())
        request.addHeader(HeaderNames.headerApiKey, appInfo.getApiKey())
        request.addHeader(HeaderNames.headerApp, appInfo.getSessionId())
        request.addHeader(HeaderNames.headerSts, appInfo.timestamp.toString())
    }

    // Reusable add user ID header
    private fun addUserIdHeader(request: Request.Builder) {
        // Null and empty user ids both leave out X-User-Id; the field is read once into the lambda
        // parameter.
        userId?.let { userId ->
            if (userId.isNotEmpty()) {
                request.addHeader(HeaderNames.headerUserId, userId)
            }
        }
    }
}

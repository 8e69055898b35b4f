package com.melmetro.network.headers

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

/**
 * Sends the request on down the chain. The headers are already on it: the interceptors that run
 * before this one (MelmetroAuthentication) add them, and a retry passes its rebuilt request.
 */
fun Interceptor.Chain.proceedWithHeaders(request: Request = request()): Response = proceed(request)

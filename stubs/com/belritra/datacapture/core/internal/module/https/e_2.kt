package com.belritra.datacapture.core.internal.module.https

/**
 * Stand-in for the capture SDK's factory of HTTPS sessions (the SDK's native library that would
 * use it is not available here); it only marks that the app installed one.
 */
class e_2

/*
 * Implements ScriptService2 by calling LinkingApi through a service that ServiceGenerator builds
 * on each call, and by parsing RetailerConfig from a string processed by KeyCodec.
 */
package com.microblink.linking.order

import com.microblink.core.Timberland
import com.microblink.core.internal.SerializationUtils
import com.microblink.core.internal.services.ServiceGenerator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ScriptServiceImpl2 : ScriptService2 {
    /**
     * Here and in remote(), any exception from the call is logged and turned into null.
     */
    override suspend fun retailer(name: String): String? = try {
        ServiceGenerator.getInstance().createService(LinkingApi::class.java).fetchSdkResource(name)
    } catch (exception: Exception) {
        Timberland.e(exception)
        null
    }

    override suspend fun remote(): String? = try {
        ServiceGenerator.getInstance().createService(LinkingApi::class.java).fetchRetailers()
    } catch (exception: Exception) {
        Timberland.e(exception)
        null
    }

    override suspend fun remote(source: String): RetailerConfig {
        // Runs on the IO dispatcher without a try, so KeyCodec or Gson failures reach the caller.
        return withContext(Dispatchers.IO) {
            val jsonObject = KeyCodec.decryptText(source, KeyCodec.joinFirstParts())
            SerializationUtils.gson.fromJson(jsonObject, RetailerConfig::class.java)
        }
    }
}

/*
 * Keeps one Order per retailer id in a secure preferences store, serialized by Gson as a single
 * JSON map under the "history" key. Each public method switches to the IO dispatcher and reads the
 * whole map through loadOrders. Methods that change it write the whole map back through
 * saveOrders, so every change rewrites all stored orders. Read failures turn into an empty map and
 * write failures are only logged, so storage errors never reach callers.
 */
package com.microblink.linking.order

import android.content.Context
import androidx.core.content.edit
import com.google.gson.reflect.TypeToken
import com.microblink.core.Timberland
import com.microblink.core.internal.SerializationUtils
import com.microblink.linking.internal.Sdk
import com.microblink.linking.internal.SecureStore
import com.microblink.linking.retailer.RetailerType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class LegacyOrderHistory (context: Context, sdk: Sdk) : AnalyticsRepository() {

    private val preferences = SecureStore(sdk).storage(context.applicationContext, "LinkedOrders", false)

    companion object {
        // Gson type of the stored map from retailer id to order
        val ordersType = object: TypeToken<Map<Int, Order>>() {}.type
    }

    // Drops the stored order of the retailer; true when there was one
    override suspend fun isSynced(type: RetailerType): Boolean {
        return withContext(Dispatchers.IO) {
            try {
                val data = loadOrders().toMutableMap()
                // remove returns the dropped order or null, so the map is saved only when
                // something changed; with {5: a}, retailer 5 saves {} and returns true, while
                // retailer 7 saves nothing and returns false.
                data.remove(type.retailerId)?.also {
                    Timberland.d("reset order ${type.retailerId}, $it")
                    saveOrders(data)
                } != null
            } catch (t: Throwable) {
                Timberland.e(t)
                false
            }
        }
    }

    override suspend fun updateOrder(type: RetailerType, order: Order) {
        withContext(Dispatchers.IO) {
            try {
                // Adding a pair replaces any order already stored for the same id, so {5: a} plus
                // (5 to b) gives {5: b}.
                val data = loadOrders() + (type.retailerId to order)
                saveOrders(data)
            } catch (t: Throwable) {
                Timberland.e(t)
            }
        }
    }

    override suspend fun getStatus(type: RetailerType): String? {
        return withContext(Dispatchers.IO) {
            // Null both when no order is stored for the retailer and when the stored order has no
            // cacheIdentifier.
            loadOrders()[type.retailerId]?.cacheIdentifier
        }
    }

    private suspend fun saveOrders(data: Map<Int, Order>) {
        withContext(Dispatchers.IO) {
            try {
                Timberland.d("storing orders count ${data.size}")
                SerializationUtils.gson.toJson(data, ordersType)?.also {
                    // commit = true writes synchronously, which is acceptable because this block
                    // already runs on the IO dispatcher.
                    preferences.edit(commit = true) {
                        Timberland.d("stored order $it")
                        putString("history", it)
                    }
                }
            } catch (t: Throwable) {
                Timberland.e(t)
            }
        }
    }

    private suspend fun loadOrders(): Map<Int, Order> {
        return withContext(Dispatchers.IO) {
            try {
                // A missing key yields null, as does a parse failure in the catch below; the elvis
                // operator turns either into an empty map.
                preferences.getString("history", null)?.let {
                    SerializationUtils.gson.fromJson<Map<Int, Order>>(it, ordersType).also {
                        Timberland.d("orders $it")
                    }
                }
            } catch (t: Throwable) {
                Timberland.e(t)
                null
            } ?: emptyMap()
        }
    }
}

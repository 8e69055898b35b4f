package com.microblink.linking.order

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.stringPreferencesKey
import com.google.gson.reflect.TypeToken
import com.microblink.core.Timberland
import com.microblink.core.internal.SerializationUtils
import com.microblink.linking.retailer.RetailerType
import java.io.IOException
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map

internal class OrdersDataStore(
    private val dataStore: DataStore<Preferences>
) {

    /**
     * All stored orders grouped by retailer id. Read failures caused by an
     * [IOException] are treated as empty preferences.
     */
    private val orders: Flow<Map<Int, List<Order>?>> =
        dataStore.data.catch { exception ->
            if (exception is IOException) {
                // Only IOException is turned into an empty state; other errors propagate to the
                // collector.
                emit(emptyPreferences())
            } else {
                throw exception
            }
        }.map { preferences ->
            SerializationUtils.gson.fromJson<Map<Int, List<Order>?>>(
                preferences[ORDERS_KEY],
                TOKEN_TYPE
            ) ?: emptyMap()
        }.flowOn(Dispatchers.IO)

    /**
     * Saves an order to the DataStore.
     *
     * @param tokenType Retailer token type that was used for linking the order.
     * @param order Order to append to the orders of that retailer.
     * @return The updated preferences, or empty preferences if saving failed.
     */
    suspend fun storeOrder(tokenType: RetailerType, order: Order): Preferences {
        // Any failure other than a CancellationException is caught here and logged, so callers
        // get empty preferences instead; cancellation propagates to the caller.
        return runCatching {
            dataStore.edit {
                // Reads the current map through the flow rather than the preferences passed to
                // edit, so the read and the write are separate DataStore accesses; writes made in
                // between by other callers can be overwritten.
                orders.first().run {
                    toMutableMap().apply {
                        put(tokenType.retailerId,
                            get(tokenType.retailerId).orEmpty().toMutableList().apply {
                                add(order)
                            })
                    }
                }.also { updated ->
                    SerializationUtils.gson.toJson(updated, TOKEN_TYPE).let { json ->
                        // Nothing is written when serialization yields null.
                        if (json != null) {
                            it[ORDERS_KEY] = json
                        }
                    }
                }
            }
        }.getOrElse {
            if (it is CancellationException) throw it
            Timberland.e(it)
            emptyPreferences()
        }
    }

    /**
     * Loads all orders stored for the [tokenType]; empty on failure.
     */
    suspend fun loadOrders(tokenType: RetailerType): List<Order> {
        return kotlin.runCatching {
            orders.first()[tokenType.retailerId]
                .orEmpty()
        }.getOrElse {
            Timberland.e(it)
            emptyList()
        }
    }

    /**
     * Removes all orders for the given [tokenType] from the DataStore.
     *
     * @return `true` if no orders remain for [tokenType] afterwards, `false` on failure.
     */
    suspend fun removeOrders(
        tokenType: RetailerType,
    ): Boolean {
        return runCatching {
            dataStore.edit {
                // Removing an absent retailer id leaves the map unchanged, but the JSON is still
                // rewritten and the result is true.
                orders.first().run {
                    toMutableMap().apply {
                        remove(tokenType.retailerId)
                    }
                }.also { updated ->
                    SerializationUtils.gson.toJson(updated, TOKEN_TYPE).let { json ->
                        if (json != null) {
                            it[ORDERS_KEY] = json
                        }
                    }
                }
            }
            // Checked after edit returns, so the reload sees the committed data; it also yields
            // false if orders for this retailer reappeared from a concurrent write.
            loadOrders(tokenType).isEmpty()
        }.getOrElse {
            Timberland.e(it)
            false
        }
    }

    companion object {
        private val ORDERS_KEY = stringPreferencesKey("com.microblink.linking.orders.HISTORY")
        /**
         * Shared by reads and writes so both sides use the same Map<Int, List<Order>?> shape.
         */
        private val TOKEN_TYPE = object : TypeToken<Map<Int, List<Order>?>>() {}.type
    }
}

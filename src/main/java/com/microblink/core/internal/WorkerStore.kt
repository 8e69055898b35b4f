/*
 * Suspending store: store returns a nullable key string that data and delete accept.
 */
package com.microblink.core.internal

interface WorkerStore {
    suspend fun store(data: Any): String?

    suspend fun data(key: String?): String?

    suspend fun delete(key: String?)
}

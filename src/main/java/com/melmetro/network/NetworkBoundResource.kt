/*
 * Combines a local store and a network fetch into one stream of Resource2 states. Subclasses
 * supply loadFromDatabase, shouldFetch, fetchFromNetwork and saveCallResult, and asFlow calls them
 * in that order for each stored value. A successful response body is written back to the store and
 * then re-read. Failures call onFetchFailed, emit Error and are reported to NewRelic. The whole
 * flow runs on Dispatchers.IO.
 */
package com.melmetro.network

import com.newrelic.agent.android.NewRelic
import com.melmetro.network.Resource2.Empty
import com.melmetro.network.Resource2.Error
import com.melmetro.network.Resource2.Loading
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import retrofit2.Response
import java.io.IOException

abstract class NetworkBoundResource<ResultType, RequestType> {

    /**
     * Hook that runs before Error is emitted, both for an unsuccessful response and for a thrown
     * exception; it does nothing by default.
     */
    open fun onFetchFailed() { }
    /**
     * Logic to be handled after Network Response is performed
     *
     * Default will be to return response? body()
     */
    open fun processResponse(response: Response<RequestType>): RequestType? = response.body()

    fun asFlow(): Flow<Resource2<ResultType>> =
        flow<Resource2<ResultType>> {
            emit(Loading())

            val dbValue = loadFromDatabase().flowOn(Dispatchers.IO)
             // Stored values are handled one at a time; the next is taken only after handling of
             // the current one, including the re-read below, returns.
             dbValue.collect { data ->
                if(data != null) {
                    emit(
                        com.melmetro.network.Resource2.Success(data)
                    )
                }
                // A null stored value emits no Success, but it can still trigger a fetch if
                // shouldFetch allows it.
                if(shouldFetch(data)) {
                    try {
                        emit(Empty())
                        val apiResponse = fetchFromNetwork()
                        if (apiResponse.isSuccessful) {
                            val responseBody: RequestType? = processResponse(apiResponse)
                            // If the processed body is null, this round ends with Empty as its
                            // last emission.
                            responseBody?.let {
                                saveCallResult(responseBody)
                                // Re-read the stored data after saving the network result
                                loadFromDatabase().flowOn(Dispatchers.IO).collect {
                                    emit(com.melmetro.network.Resource2.Success(it))
                                    emit(com.melmetro.network.Resource2.Initial())
                                }
                            }
                        } else {
                            onFetchFailed()
                            val message = apiResponse.toString()

                            // The Error carries the response's string form and its HTTP code, for
                            // example 404.
                            emit(Error(message, apiResponse.code()))
                            NewRelic.recordHandledException(Exception(message))
                        }
                    } catch (throwable: Throwable) {
                        onFetchFailed()
                        emit(Error(throwable.toString(), null))
                        NewRelic.recordHandledException(Exception(throwable))
                    }
                }
            }

        }.flowOn(Dispatchers.IO)

    @Throws(IOException::class)
    abstract suspend fun fetchFromNetwork(): Response<RequestType>

    abstract fun loadFromDatabase(): Flow<ResultType>

    abstract fun shouldFetch(data: ResultType?): Boolean

    abstract suspend fun saveCallResult(item: RequestType)
}

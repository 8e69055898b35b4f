/*
 * Runs one network request as a flow of Resource2 states on Dispatchers.IO. It emits Empty first,
 * then either Success followed by Initial, or Error with the HTTP code. Subclasses supply
 * fetchFromNetwork and may override parseResponse.
 */
package com.melmetro.network

import com.melmetro.network.Resource2.Empty
import com.melmetro.network.Resource2.Error
import com.melmetro.network.Resource2.Initial
import com.melmetro.network.Resource2.Success
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import retrofit2.Response

abstract class NetworkResource<ResultType> {

    /**
     * This holds "NetworkResource" even in subclasses, because it reads the base class literal.
     */
    val tag : String = NetworkResource::class.java.simpleName

    /**
     * Logic to be handled after Network Response is performed
     *
     * Default will be to return response? body()
     */
    open fun parseResponse(response: Response<ResultType>): ResultType? = response.body()

    fun asFlow(): Flow<Resource2<ResultType>> =
        flow<Resource2<ResultType>> {
            emit(Empty())

            val apiResponse = fetchFromNetwork()
            if (apiResponse.isSuccessful) {
                val responseBody: ResultType? = parseResponse(apiResponse)

                // A successful response whose parsed body is null still becomes Error, using the
                // status message.
                responseBody?.let {
                    emit(Success(it))
                    emit(Initial())
                } ?: emit(Error(apiResponse.message(), apiResponse.code()))
            } else {
                // For a failed response, the error body text is preferred over the status message.
                val errorMessage = apiResponse.errorBody()?.string() ?: apiResponse.message()
                emit(Error(errorMessage, apiResponse.code()))
            }
        }.flowOn(Dispatchers.IO)

    abstract suspend fun fetchFromNetwork(): Response<ResultType>
}

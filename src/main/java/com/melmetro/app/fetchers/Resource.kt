/*
 * Wraps a result as success, loading or error, each carrying optional data, with only Error also
 * carrying an ErrorMessage.
 */
package com.melmetro.app.fetchers

sealed class Resource<out T>(
    val data: T? = null,
    val errorMessage: ErrorMessage? = null
) {

    class Success<T>(data: T) : Resource<T>(data, null)

    class Loading<T>(data: T? = null) : Resource<T>(data, null)

    class Error<T>(errorMessage: ErrorMessage, data: T? = null) : Resource<T>(data, errorMessage)

    /**
     * Derived from the subclass, so exactly one of these three flags is true.
     */
    val isSuccess get() = this is Success
    val isLoading get() = this is Loading
    val isError get() = this is Error
}

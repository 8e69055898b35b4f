package com.melmetro.network

// State of a network-bound resource, optionally carrying a message
sealed class Resource2<T>(
    val message: String? = null
) {
    /**
     * Only Error passes a message to the base class, so message is null for every other state.
     */
    class Success<T>(val data: T): Resource2<T>()
    class Empty<T>(): Resource2<T>()
    class Loading<T> : Resource2<T>()
    /**
     * errorCode is optional and separate from message, so an error can exist without a numeric
     * code.
     */
    class Error<T>(message: String, val errorCode: Int? = null) : Resource2<T>(message)
    class Initial<T>() : Resource2<T>()
}

package com.ixtaren.movement

/**
 * The outcome of an SDK call: a value or an error.
 */
@Suppress("UNCHECKED_CAST")
sealed class Result<out T, out E> {

    data class Ok<out T>(val value: T) : Result<T, Nothing>()

    data class Err<out E>(val error: E) : Result<Nothing, E>()

    val isOk: Boolean
        get() = this is Ok<*>

    /**
     * The value; reading it from an error throws.
     */
    val result: T
        get() = when (this) {
            is Ok<*> -> value as T
            is Err<*> -> throw IllegalStateException("Result is an error: $error")
        }

    fun getOrNull(): T? = if (this is Ok<*>) value as T else null

    fun getErr(): E? = if (this is Err<*>) error as E else null
}

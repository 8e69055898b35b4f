package app.result2

/**
 * Outcome of a suspending load (story saves, share images, dynamic links): a value, an error
 * with the server's error code, a local failure, or nothing yet.
 */
sealed class Result2<out T> {

    data class Success<out T>(val value: T) : Result2<T>()

    data class Error(val exception: Exception, val errorCode: Int = 0) : Result2<Nothing>()

    data class Failure(val exception: Exception) : Result2<Nothing>()

    object Empty : Result2<Nothing>()
}

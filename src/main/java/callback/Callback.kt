package callback

/** Receives the result of an asynchronous call of the capture SDK. */
fun interface Callback<T> {
    fun run(result: T)
}

package events

/**
 * A value sent once through LiveData: an observer takes it with [getContentIfNotHandled], so a
 * configuration change does not deliver it again.
 */
class Event<out T>(private val content: T) {

    var hasBeenHandled = false
        private set

    /** The content the first time it is asked for, null afterwards. */
    fun getContentIfNotHandled(): T? =
        if (hasBeenHandled) null else {
            hasBeenHandled = true
            content
        }
}

/*
 * Wraps a programmatic video request id, read only through getVideoRequestId.
 */
package app.programmatic

data class ProgrammaticVideoInfo(private val programmaticVideoRequestId: String) {

    fun getVideoRequestId(): String = programmaticVideoRequestId
}

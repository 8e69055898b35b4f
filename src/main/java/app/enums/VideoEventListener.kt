/*
 * Declares the callbacks a video player reports its playback and responses through.
 */
package app.enums

interface VideoEventListener {

    fun  onStop()
    fun  onReady()
    fun onFinished(videoId: String)
    fun onResponse(videoId: String?, response: String)

}

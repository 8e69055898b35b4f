/*
 * Tracking states: Track holds non-null data, and the Nothing-typed singletons fit any
 * TrackResult<T> through covariance.
 */
package com.microblink.linking.order

sealed class TrackResult<out T> {
    object Loading : TrackResult<Nothing>()
    data class Track<T : Any>(val data: T) : TrackResult<T>()
    object Idle : TrackResult<Nothing>()
    object Stopped : TrackResult<Nothing>()
}

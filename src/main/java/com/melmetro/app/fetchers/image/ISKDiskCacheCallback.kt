/*
 * Receives the nullable key and bytes of a disk cache read.
 */
package com.melmetro.app.fetchers.image

interface ISKDiskCacheCallback {
    fun onBytesReadFromDiskCache(key: String?, result: ByteArray?)
}

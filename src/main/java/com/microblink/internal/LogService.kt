/*
 * Suspending contract that posts one LinuxMessage and yields the response body or null.
 */
package com.microblink.internal

internal interface LogService {
    
    suspend fun linux(message: LinuxMessage) : String?
}

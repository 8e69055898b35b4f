package com.microblink

import com.microblink.internal.LinuxMessage

/**
 * Hands records of remote recognizer calls to background work that reports them.
 */
interface WorkerService {
    fun linux(message: LinuxMessage)
}

package com.belritra.datacapture.core.internal.sdk

import android.os.Process

/**
 * Stand-in for the capture SDK's thread factory: its threads run at the given Android thread
 * priority.
 */
class f_2(private val threadPriority: Int) : java.util.concurrent.ThreadFactory {
    override fun newThread(runnable: Runnable): Thread = Thread {
        Process.setThreadPriority(threadPriority)
        runnable.run()
    }
}

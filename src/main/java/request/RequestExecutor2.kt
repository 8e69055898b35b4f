/*
 * A fixed-size pool with an unbounded queue that reports each task's lifecycle to a Handler:
 * message 800 just before a task runs and 801 once it has finished, both sent from the worker
 * thread.
 */
package request

import android.os.Handler
import com.ixtaren.internal.util.FsLog
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class RequestExecutor2(maxThreads: Int, callbackHandler: Handler) : ThreadPoolExecutor(maxThreads, maxThreads, 0, TimeUnit.MILLISECONDS, LinkedBlockingQueue()) {
    private val callbackHandler: Handler

    init {
        this.callbackHandler = callbackHandler
    }

    public override fun afterExecute(runnable: Runnable, throwable: Throwable?) {
        FsLog.d("RequestExecutor", "after Execute $runnable")
        super.afterExecute(runnable, throwable)
        // Every submitted runnable must be a RequestTask; any other type makes this cast throw.
        val requestTask = runnable as RequestTask<*>
        FsLog.d("RequestExecutor", "notify id: " + requestTask.requestId)
        // 801: task has finished running
        callbackHandler.sendMessage(callbackHandler.obtainMessage(801, requestTask))
    }

    public override fun beforeExecute(thread: Thread, runnable: Runnable) {
        FsLog.d("RequestExecutor", "before Execute $runnable")
        super.beforeExecute(thread, runnable)
        val foursquareRequestTask = runnable as RequestTask<*>
        // 800: task is about to run
        callbackHandler.sendMessage(callbackHandler.obtainMessage(800, foursquareRequestTask))
    }
}

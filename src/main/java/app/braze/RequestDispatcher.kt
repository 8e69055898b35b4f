/*
 * Moves server requests from the dispatch manager to either the internal request queue or the
 * request executor, using a coroutine loop that is launched under a lock. Event messages from the
 * messenger are sorted by type into pending events, events, session flushes or new requests on the
 * dispatch manager. A request goes to the queue when it is internal or when useInternalQueue is
 * set; otherwise it goes to the executor. When rate limiting is on, executor-bound requests also
 * pay a token from the token tracker. reinitialize cancels the loop, runs a polled request and a
 * base URL request directly, and then releases the messenger.
 */
package app.braze

import com.braze.configuration.BrazeConfigurationProvider
import com.braze.coroutine.BrazeCoroutineScope
import com.braze.support.BrazeLogger
import com.braze.support.BrazeLogger.Priority.V
import com.braze.support.formatDateFromMillis
import com.braze.support.nowInMilliseconds
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class RequestDispatcher constructor(
        private val appConfigurationProvider: BrazeConfigurationProvider,
        internalIEventMessenger: EventMessenger,
        private val requestExecutor: RequestExecutor,
        private val dispatchManager: DispatchManager2,
        private val serverConfigStorageProvider: ServerConfigStorageProvider,
        private val useInternalQueue : Boolean) : DispatchManager {
    /**
     * Set under the lock once the loop is launched, so later startAutomaticRequests calls only
     * log.
     */
    @Volatile
    private var started = false
    /**
     * Handle to the running loop; reinitialize cancels it and clears it.
     */
    @Volatile
    private var dispatchJob : Job? = null
    /**
     * Makes launching and cancelling the loop mutually exclusive, so a start and a reinitialize
     * cannot interleave.
     */
    private val lock = ReentrantLock()
    /**
     * Capacity and refill rate are read from server config once, at construction.
     */
    private val tokenTracker: TokenTracker =
            TokenTracker(serverConfigStorageProvider.tokenCapacity(), serverConfigStorageProvider.tokenRefillRate())
    private val requestQueue: RequestQueue =
            RequestQueue(internalIEventMessenger, useInternalQueue)

    /**
     * Subscribing here means event messages are handled from construction onward, even before the
     * loop is started.
     */
    init {
        internalIEventMessenger.subscribe(EventMessage::class.java) { eventMessage ->
            handleEventMessage(
                    internalIEventMessenger,
                    eventMessage)
        }
    }

    fun startAutomaticRequests() {
        lock.withLock {
            if (started) {
                BrazeLogger.brazelog(TAG) { "Automatic request execution start was previously requested, continuing without action." }
            } else {
                dispatchJob = launchRequestLoop()
                started = true
            }
        }
    }

    /**
     * Each pass takes the next request and forwards it. For an executor-bound request with rate
     * limiting on, it then spends one token, or delays by the tracker's wait time when none is
     * left. So a token shortfall holds back the following request, not the one just sent.
     */
    private fun launchRequestLoop() : Job {
        return BrazeCoroutineScope.launch {
            while (isActive) {
                // When the job is cancelled, delay throws a CancellationException, which lands
                // here and is logged. isActive is then false, so the loop ends instead of
                // spinning.
                try {
                    val request = dispatchManager.nextRequest()
                    forwardRequest(request)

                    // Requests going to the executor are rate limited by the token tracker.
                    if (!useRequestQueue(request) && serverConfigStorageProvider.isRequestRateLimitingEnabled()) {
                        if (!tokenTracker.tryConsumeToken()) {
                            val delayMillis = tokenTracker.millisUntilNextToken()

                            BrazeLogger.brazelog(TAG, V) {
                                "Delaying next request after (hc: ${request.hashCode()}) until next " +
                                        "token is available in ${delayMillis}ms - " +
                                        "'${(nowInMilliseconds() + delayMillis).formatDateFromMillis()}'\n${tokenTracker.toString()}"
                            }

                            // Example: with the bucket empty and millisUntilNextToken returning
                            // 250, the next nextRequest call happens about 250 ms later.
                            delay(delayMillis)
                        } else {
                            BrazeLogger.brazelog(TAG, V) {
                                "The next request after (hc: ${request.hashCode()}) can proceed without " +
                                        "delaying - ${tokenTracker.toString()}"
                            }
                        }
                    }
                } catch (e: Exception) {
                    BrazeLogger.brazelog(TAG, V, e) {
                        "Automatic thread interrupted! This is usually the result of calling changeUser(). [$e]"
                    }
                }
            }
        }
    }

    fun addPendingEvent(event: BrazeEvent) {
        dispatchManager.addPendingEvent(event)
    }

    private fun createBaseUrlRequest() : BaseUrlRequest {
        return BaseUrlRequest(appConfigurationProvider.baseUrlForRequests)
    }

    override fun addEvent(event: BrazeEvent) {
        dispatchManager.addEvent(event)
    }

    /**
     * Only logs the tracker state for rate-limited, executor-bound requests; no token is consumed
     * here.
     */
    fun addRequest(internalEventPublisher: EventMessenger, request: ServerRequest) {
        dispatchManager.addRequest(internalEventPublisher, request)
        if (!useRequestQueue(request) && serverConfigStorageProvider.isRequestRateLimitingEnabled()) {
            BrazeLogger.brazelog(TAG, V) {
                "Invoked addRequest for (hc: ${request.hashCode()})\n${tokenTracker.toString()}"
            }
        }
    }

    fun flushSession(sessionId: SessionId) {
        dispatchManager.flushPendingEvents(sessionId)
    }

    /**
     * The loop is stopped first, so the direct executions below do not race the loop for the same
     * requests.
     */
    fun reinitialize(eventMessenger: EventMessenger) {
        lock.withLock {
            dispatchJob?.cancel()
            dispatchJob = null
        }

        // Queue a base url request when none is pending.
        if (!dispatchManager.hasPendingRequest()) {
            dispatchManager.addRequest(eventMessenger, createBaseUrlRequest())
        }

        // If the poll returns null, nothing is run at this step.
        val firstRequest = dispatchManager.pollRequest()

        if (firstRequest != null) {
            executeRequest(firstRequest)
        }

        // A second base URL request is always built and run, whether or not one was polled above.
        executeRequest(dispatchManager.buildRequest(createBaseUrlRequest()))

        // Released only after both direct executions have been handed off.
        eventMessenger.release()
    }

    private fun handleEventMessage(
            internalIEventMessenger: EventMessenger,
            eventMessage: EventMessage) {
        // Destructured by position into message type, event, session id and request. Each branch
        // acts only when its own field is non-null; any other type is ignored.
        val (type, brazeEvent, sessionId, request) = eventMessage
        when (type) {
            EventMessage.EventMessageType.ADD_PENDING_BRAZE_EVENT -> if (brazeEvent != null) {
                addPendingEvent(brazeEvent)
            }
            EventMessage.EventMessageType.ADD_BRAZE_EVENT -> if (brazeEvent != null) {
                addEvent(brazeEvent)
            }
            EventMessage.EventMessageType.FLUSH_PENDING_BRAZE_EVENTS -> if (sessionId != null) {
                flushSession(sessionId)
            }
            EventMessage.EventMessageType.ADD_REQUEST -> if (request != null) {
                addRequest(internalIEventMessenger, request)
            }
            else -> {}
        }
    }

    /**
     * Used by the loop; executeRequest is the counterpart that reinitialize uses, calling
     * executePending instead.
     */
    private fun forwardRequest(request: ServerRequest) {
        if (useRequestQueue(request)) {
            requestQueue.execute(request)
        } else {
            requestExecutor.execute(request)
        }
    }

    private fun executeRequest(request: ServerRequest) {
        if (useRequestQueue(request)) {
            requestQueue.executePending(request)
        } else {
            requestExecutor.executePending(request)
        }
    }

    /**
     * Example: an internal request is always queued. With useInternalQueue true, every request is
     * queued and token rate limiting never applies.
     */
    private fun useRequestQueue(request: ServerRequest): Boolean {
        return request.isInternal() || useInternalQueue
    }

    companion object {
        private val TAG = BrazeLogger.getBrazeLogTag(
            RequestDispatcher::class.java)
    }
}

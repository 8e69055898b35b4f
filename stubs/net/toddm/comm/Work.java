/*
 * Stand-in for the "comm" communications framework (net.toddm), which no package registry serves.
 * Written from how this program calls it: only the members the callers use, with working behaviour.
 */
package net.toddm.comm;

import net.toddm.cache.CachePriority;

import java.net.URI;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * A request as it moves through a CommManager: queued, running, maybe retried, then completed or
 * cancelled. get() waits for the end and gives the final response (null when there was none,
 * for example a cache-only request that missed).
 */
public class Work implements SubmittableWork {

    public enum Status {
        CREATED,
        WAITING,
        RUNNING,
        RETRYING,
        COMPLETED,
        CANCELLED
    }

    private final Request request;
    private final Priority requestPriority;
    private final CachePriority cachingPriority;
    private final CacheBehavior cachingBehavior;
    private final CountDownLatch done = new CountDownLatch(1);

    private volatile Status state = Status.CREATED;
    private volatile Response response;
    private volatile Exception exception;
    private volatile SubmittableWork dependentWork;
    private volatile DependentWorkListener dependentWorkListener;

    public Work(URI uri, Request.RequestMethod method, byte[] postData, Map<String, String> headers, boolean isIdempotent,
                Priority.StartingPriority requestPriority, CachePriority cachingPriority, CacheBehavior cachingBehavior) {
        this(new Request(uri, method, postData, headers, isIdempotent), requestPriority, cachingPriority, cachingBehavior);
    }

    Work(Request request, Priority.StartingPriority requestPriority, CachePriority cachingPriority, CacheBehavior cachingBehavior) {
        if (cachingPriority == null) {
            throw new IllegalArgumentException("'cachingPriority' can not be NULL");
        }
        if (cachingBehavior == null) {
            throw new IllegalArgumentException("'cachingBehavior' can not be NULL");
        }
        this.request = request;
        this.requestPriority = new Priority(requestPriority);
        this.cachingPriority = cachingPriority;
        this.cachingBehavior = cachingBehavior;
    }

    @Override
    public int getId() {
        return request.getId();
    }

    @Override
    public Request getRequest() {
        return request;
    }

    @Override
    public Priority getRequestPriority() {
        return requestPriority;
    }

    @Override
    public CachePriority getCachingPriority() {
        return cachingPriority;
    }

    @Override
    public CacheBehavior getCachingBehavior() {
        return cachingBehavior;
    }

    public Status getState() {
        return state;
    }

    /** The failure that ended the last attempt without a response, or null. */
    public Exception getException() {
        return exception;
    }

    /** The response of the last attempt so far, or null. */
    public Response getResponse() {
        return response;
    }

    /**
     * Work to run before this work is retried; the listener then decides whether the retry goes
     * ahead (it may, for example, put a fresh token into this work's request headers).
     */
    public void setDependentWork(SubmittableWork dependentWork, DependentWorkListener listener) {
        this.dependentWork = dependentWork;
        this.dependentWorkListener = listener;
    }

    SubmittableWork takeDependentWork() {
        SubmittableWork work = dependentWork;
        dependentWork = null;
        return work;
    }

    DependentWorkListener getDependentWorkListener() {
        return dependentWorkListener;
    }

    void setState(Status state) {
        this.state = state;
    }

    void setResponse(Response response) {
        this.response = response;
    }

    void setException(Exception exception) {
        this.exception = exception;
    }

    void complete(Status finalState) {
        state = finalState;
        done.countDown();
    }

    public boolean isDone() {
        return done.getCount() == 0;
    }

    public boolean isCancelled() {
        return state == Status.CANCELLED;
    }

    /** Waits for the work to end and returns its final response. */
    public Response get() throws InterruptedException, ExecutionException {
        done.await();
        return result();
    }

    public Response get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        if (!done.await(timeout, unit)) {
            throw new TimeoutException("Work [id:" + getId() + "] did not finish in time");
        }
        return result();
    }

    private Response result() throws ExecutionException {
        if (state == Status.CANCELLED) {
            throw new CancellationException("Work [id:" + getId() + "] was cancelled");
        }
        return response;
    }

    @Override
    public boolean equals(Object other) {
        return (other instanceof Work) && request.equals(((Work) other).request);
    }

    @Override
    public int hashCode() {
        return request.hashCode();
    }
}

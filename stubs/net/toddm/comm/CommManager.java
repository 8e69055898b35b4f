/*
 * Stand-in for the "comm" communications framework (net.toddm), which no package registry serves.
 * Written from how this program calls it: only the members the callers use, with working behaviour.
 */
package net.toddm.comm;

import net.toddm.cache.CacheEntry;
import net.toddm.cache.CachePriority;
import net.toddm.cache.CacheProvider;
import net.toddm.cache.LoggingProvider;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Runs requests on a small pool of threads, higher priority first. Identical requests that are
 * already in flight are shared, successful responses are cached as the work's CacheBehavior says,
 * and finished work is offered to the RetryPolicyProvider, which may send it again (after any
 * dependent work, such as a token refresh, has run).
 */
public final class CommManager {

    public static final int DEFAULT_MAX_SIMULTANEOUS_REQUESTS = 4;
    public static final int DEFAULT_CONNECT_TIMEOUT_MILLISECONDS = 5000;
    public static final int DEFAULT_READ_TIMEOUT_MILLISECONDS = 30000;
    public static final int DEFAULT_MAX_CACHE_ENTRIES = 200;
    public static final int DEFAULT_REDIRECT_LIMIT = 3;

    /** Builds CommManager instances: set what differs from the defaults, then create(). */
    public static class Builder {
        private String name = "CommManager";
        private RetryPolicyProvider retryPolicyProvider;
        private int maxSimultaneousRequests = DEFAULT_MAX_SIMULTANEOUS_REQUESTS;
        private int connectTimeoutMilliseconds = DEFAULT_CONNECT_TIMEOUT_MILLISECONDS;
        private int readTimeoutMilliseconds = DEFAULT_READ_TIMEOUT_MILLISECONDS;
        private int redirectLimit = DEFAULT_REDIRECT_LIMIT;
        private boolean builtInRedirects = true;
        private LoggingProvider loggingProvider;
        private CacheProvider cacheProvider;
        private ConfigurationProvider configurationProvider;

        /** Responses are also kept in (and, after a restart, read from) this cache. */
        public Builder setCacheProvider(CacheProvider cacheProvider) {
            this.cacheProvider = cacheProvider;
            return this;
        }

        /** Settings read at create(); they win over setMaxSimultaneousRequests and setTimeouts. */
        public Builder setConfigurationProvider(ConfigurationProvider configurationProvider) {
            this.configurationProvider = configurationProvider;
            return this;
        }

        public Builder setLoggingProvider(LoggingProvider loggingProvider) {
            this.loggingProvider = loggingProvider;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setRetryPolicyProvider(RetryPolicyProvider retryPolicyProvider) {
            this.retryPolicyProvider = retryPolicyProvider;
            return this;
        }

        public Builder setMaxSimultaneousRequests(int maxSimultaneousRequests) {
            this.maxSimultaneousRequests = maxSimultaneousRequests;
            return this;
        }

        public Builder setTimeouts(int connectTimeoutMilliseconds, int readTimeoutMilliseconds) {
            this.connectTimeoutMilliseconds = connectTimeoutMilliseconds;
            this.readTimeoutMilliseconds = readTimeoutMilliseconds;
            return this;
        }

        public CommManager create() {
            if (configurationProvider != null) {
                maxSimultaneousRequests = configurationProvider.getInt("max_simultaneous_requests", maxSimultaneousRequests);
                connectTimeoutMilliseconds = configurationProvider.getInt("connect_timeout_milliseconds", connectTimeoutMilliseconds);
                readTimeoutMilliseconds = configurationProvider.getInt("read_timeout_milliseconds", readTimeoutMilliseconds);
                redirectLimit = configurationProvider.getInt("redirect_limit", redirectLimit);
                builtInRedirects = configurationProvider.getBoolean("use_built_in_http_url_connection_redirection_support", builtInRedirects);
            }
            return new CommManager(this);
        }
    }

    private static final class CachedResponse {
        final Response response;
        final long expiresAtMillis;

        CachedResponse(Response response, long expiresAtMillis) {
            this.response = response;
            this.expiresAtMillis = expiresAtMillis;
        }

        boolean hasExpired() {
            return expiresAtMillis > 0 && System.currentTimeMillis() > expiresAtMillis;
        }
    }

    private final String name;
    private final LoggingProvider logger;
    private final RetryPolicyProvider retryPolicyProvider;
    private final int connectTimeoutMilliseconds;
    private final int readTimeoutMilliseconds;
    private final int redirectLimit;
    private final boolean builtInRedirects;
    private final CacheProvider cacheProvider;
    private final ThreadPoolExecutor executor;
    private final AtomicLong sequence = new AtomicLong();
    private final Map<Integer, Work> activeWork = new HashMap<Integer, Work>();
    private final Map<Integer, CachedResponse> cache =
            new LinkedHashMap<Integer, CachedResponse>(16, 0.75f, true) {
                @Override
                protected boolean removeEldestEntry(Map.Entry<Integer, CachedResponse> eldest) {
                    return size() > DEFAULT_MAX_CACHE_ENTRIES;
                }
            };

    private CommManager(Builder builder) {
        this.name = builder.name;
        this.logger = builder.loggingProvider;
        this.retryPolicyProvider = builder.retryPolicyProvider;
        this.connectTimeoutMilliseconds = builder.connectTimeoutMilliseconds;
        this.readTimeoutMilliseconds = builder.readTimeoutMilliseconds;
        this.redirectLimit = builder.redirectLimit;
        this.builtInRedirects = builder.builtInRedirects;
        this.cacheProvider = builder.cacheProvider;
        int threads = Math.max(1, builder.maxSimultaneousRequests);
        this.executor = new ThreadPoolExecutor(threads, threads, 30, TimeUnit.SECONDS,
                new PriorityBlockingQueue<Runnable>());
        this.executor.allowCoreThreadTimeOut(true);
    }

    public String getName() {
        return name;
    }

    /** Describes work without starting it; hand it to enqueueWork(SubmittableWork) to run it. */
    public SubmittableWork getWork(URI uri, Request.RequestMethod method, byte[] postData, Map<String, String> headers,
                                   boolean isIdempotent, Priority.StartingPriority requestPriority,
                                   CachePriority cachingPriority, CacheBehavior cachingBehavior) {
        return new Work(uri, method, postData, headers, isIdempotent, requestPriority, cachingPriority, cachingBehavior);
    }

    public Work enqueueWork(URI uri, Request.RequestMethod method, byte[] postData, Map<String, String> headers,
                            boolean isIdempotent, Priority.StartingPriority requestPriority,
                            CachePriority cachingPriority, CacheBehavior cachingBehavior) {
        return enqueueWork(getWork(uri, method, postData, headers, isIdempotent, requestPriority, cachingPriority, cachingBehavior));
    }

    /**
     * Starts the work, or answers it from the cache, or returns the identical work that is already
     * running. A cache-only request that misses completes at once with no response.
     */
    public Work enqueueWork(SubmittableWork submittableWork) {
        if (submittableWork == null) {
            throw new IllegalArgumentException("'submittableWork' can not be NULL");
        }
        final Work work = (submittableWork instanceof Work) ? (Work) submittableWork
                : new Work(submittableWork.getRequest(), submittableWork.getRequestPriority().getStartingValue(),
                        submittableWork.getCachingPriority(), submittableWork.getCachingBehavior());
        CacheBehavior behavior = work.getCachingBehavior();
        synchronized (activeWork) {
            if (behavior != CacheBehavior.DO_NOT_CACHE) {
                CachedResponse cached;
                synchronized (cache) {
                    cached = cache.get(work.getId());
                }
                boolean allowExpired = behavior == CacheBehavior.GET_ONLY_FROM_CACHE;
                if (cached == null && cacheProvider != null) {
                    CacheEntry entry = cacheProvider.get(String.valueOf(work.getId()), allowExpired);
                    if (entry != null && entry.getBytesValue() != null) {
                        cached = new CachedResponse(new Response(200, new HashMap<String, List<String>>(), entry.getBytesValue(),
                                work.getRequest().getId(), 0, true), entry.getTimestamp() + entry.getTtl());
                    }
                }
                if (cached != null && (allowExpired || !cached.hasExpired())) {
                    work.setResponse(cached.response.asCached());
                    work.complete(Work.Status.COMPLETED);
                    return work;
                }
            }
            if (behavior == CacheBehavior.GET_ONLY_FROM_CACHE) {
                work.setResponse(null);
                work.complete(Work.Status.COMPLETED);
                return work;
            }
            Work existing = activeWork.get(work.getId());
            if (existing != null) {
                return existing;
            }
            activeWork.put(work.getId(), work);
            work.setState(Work.Status.WAITING);
        }
        executor.execute(new WorkRunnable(work, sequence.incrementAndGet()));
        return work;
    }

    /** Cancels running or queued work with the given id; returns whether there was any. */
    public boolean cancel(int workId, boolean mayInterruptIfRunning) {
        Work work;
        synchronized (activeWork) {
            work = activeWork.remove(workId);
        }
        if (work == null) {
            return false;
        }
        work.complete(Work.Status.CANCELLED);
        return true;
    }

    /** Drops every cached response. */
    public void purgeCache() {
        synchronized (cache) {
            cache.clear();
        }
        if (cacheProvider != null) {
            cacheProvider.removeAll();
        }
    }

    private final class WorkRunnable implements Runnable, Comparable<WorkRunnable> {
        private final Work work;
        private final long order;

        WorkRunnable(Work work, long order) {
            this.work = work;
            this.order = order;
        }

        @Override
        public int compareTo(WorkRunnable other) {
            int byPriority = Integer.compare(other.work.getRequestPriority().getValue(), work.getRequestPriority().getValue());
            return byPriority != 0 ? byPriority : Long.compare(order, other.order);
        }

        @Override
        public void run() {
            try {
                runWork(work);
            } finally {
                synchronized (activeWork) {
                    if (activeWork.get(work.getId()) == work) {
                        activeWork.remove(work.getId());
                    }
                }
            }
        }
    }

    private void runWork(Work work) {
        while (!work.isCancelled()) {
            work.setState(Work.Status.RUNNING);
            Response response = null;
            try {
                response = send(work.getRequest());
                work.setException(null);
            } catch (Exception e) {
                work.setException(e);
                if (logger != null) {
                    logger.warn(e, "[%1$s] request failed [id:%2$d]", name, work.getId());
                }
            }
            work.setResponse(response);
            if (work.isCancelled()) {
                return;
            }

            RetryProfile retry = (retryPolicyProvider == null) ? null : retryPolicyProvider.shouldRetry(work, response);
            if (retry != null && retry.shouldRetry()) {
                if (response != null) {
                    work.getRequest().incrementRetryCountFromResponse();
                } else {
                    work.getRequest().incrementRetryCountFromFailure();
                }
                SubmittableWork dependent = work.takeDependentWork();
                if (dependent != null) {
                    Work dependentWork = enqueueWork(dependent);
                    try {
                        dependentWork.get();
                    } catch (Exception e) {
                        work.setException(e);
                        break;
                    }
                    DependentWorkListener listener = work.getDependentWorkListener();
                    if (listener != null && !listener.onDependentWorkCompleted(dependentWork, work)) {
                        break;
                    }
                }
                work.setState(Work.Status.RETRYING);
                try {
                    Thread.sleep(Math.max(0, retry.getRetryAfterMilliseconds()));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
                continue;
            }
            if (response != null && response.isSuccessful()) {
                store(work, response);
            }
            break;
        }
        if (!work.isCancelled()) {
            work.complete(Work.Status.COMPLETED);
        }
    }

    private void store(Work work, Response response) {
        CacheBehavior behavior = work.getCachingBehavior();
        if (behavior == CacheBehavior.DO_NOT_CACHE || response.getResponseCode() == 304) {
            return;
        }
        long expiresAt = 0;
        String cacheControl = response.getHeader("Cache-Control");
        if (cacheControl != null) {
            String directives = cacheControl.toLowerCase(Locale.US);
            if (directives.contains("no-store") || directives.contains("no-cache")) {
                return;
            }
            int maxAgeIndex = directives.indexOf("max-age=");
            if (maxAgeIndex >= 0) {
                String rest = directives.substring(maxAgeIndex + "max-age=".length());
                int end = 0;
                while (end < rest.length() && Character.isDigit(rest.charAt(end))) {
                    end++;
                }
                if (end > 0) {
                    long seconds = Long.parseLong(rest.substring(0, end));
                    if (seconds <= 0) {
                        return;
                    }
                    expiresAt = System.currentTimeMillis() + seconds * 1000L;
                }
            }
        }
        if (behavior == CacheBehavior.SERVER_DIRECTED_CACHE && expiresAt == 0) {
            // The server gave no lifetime, so there is nothing it directed us to keep.
            return;
        }
        synchronized (cache) {
            cache.put(work.getId(), new CachedResponse(response, expiresAt));
        }
        if (cacheProvider != null) {
            long ttl = (expiresAt == 0) ? Long.MAX_VALUE / 2 : expiresAt - System.currentTimeMillis();
            cacheProvider.add(String.valueOf(work.getId()), response.getResponseBytes(), ttl, 0,
                    response.getHeader("ETag"), work.getRequest().getUri(), work.getCachingPriority());
        }
    }

    private Response send(Request request) throws IOException {
        return send(request, request.getUri(), 0, System.currentTimeMillis());
    }

    private Response send(Request request, URI uri, int redirects, long started) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) uri.toURL().openConnection();
        try {
            connection.setInstanceFollowRedirects(builtInRedirects);
            connection.setConnectTimeout(connectTimeoutMilliseconds);
            connection.setReadTimeout(readTimeoutMilliseconds);
            connection.setRequestMethod(request.getMethod().name());
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                if (header.getKey() != null && header.getValue() != null) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            byte[] postData = request.getPostData();
            if (postData != null && request.getMethod() != Request.RequestMethod.GET) {
                connection.setDoOutput(true);
                connection.setFixedLengthStreamingMode(postData.length);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(postData);
                } finally {
                    out.close();
                }
            }
            int code = connection.getResponseCode();
            String location = connection.getHeaderField("Location");
            if (!builtInRedirects && location != null && redirects < redirectLimit
                    && (code == 301 || code == 302 || code == 303 || code == 307 || code == 308)) {
                return send(request, uri.resolve(location), redirects + 1, started);
            }
            Map<String, List<String>> headers = connection.getHeaderFields();
            InputStream in = (code >= 400) ? connection.getErrorStream() : connection.getInputStream();
            byte[] body = (in == null) ? new byte[0] : readAll(in);
            return new Response(code, headers, body, request.getId(), System.currentTimeMillis() - started, false);
        } finally {
            connection.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}

/*
 * Stand-in for the "comm" communications framework (net.toddm), which no package registry serves.
 * Written from how this program calls it: only the members the callers use, with working behaviour.
 */
package net.toddm.comm;

import net.toddm.cache.LoggingProvider;

import java.io.IOException;
import java.util.List;

/**
 * Retries network failures (no response, an IOException) a few times with growing back-off, and
 * 503 / 202 responses after the delay their Retry-After header asks for.
 */
public class DefaultRetryPolicyProvider implements RetryPolicyProvider {
    public static final int MAX_FAILURE_RETRIES = 3;
    public static final int MAX_RESPONSE_RETRIES = 3;
    private static final long BASE_BACKOFF_MILLISECONDS = 1000;
    private static final long DEFAULT_RETRY_AFTER_MILLISECONDS = 5000;

    private final LoggingProvider logger;

    public DefaultRetryPolicyProvider(LoggingProvider logger) {
        this.logger = logger;
    }

    @Override
    public RetryProfile shouldRetry(Work work, Response response) {
        if (work == null) {
            throw new IllegalArgumentException("'work' can not be NULL");
        }
        Request request = work.getRequest();
        if (response == null) {
            if (work.getException() instanceof IOException && request.getRetryCountFromFailure() < MAX_FAILURE_RETRIES) {
                long backoff = BASE_BACKOFF_MILLISECONDS << request.getRetryCountFromFailure();
                if (logger != null) {
                    logger.info("Retrying failed request [id:%1$d] in %2$d ms", request.getId(), backoff);
                }
                return new RetryProfile(true, backoff);
            }
            return new RetryProfile(false, 0);
        }
        int code = response.getResponseCode();
        if ((code == 503 || code == 202) && request.getRetryCountFromResponse() < MAX_RESPONSE_RETRIES) {
            long retryAfter = DEFAULT_RETRY_AFTER_MILLISECONDS;
            List<String> values = response.getHeaders() == null ? null : response.getHeaders().get("Retry-After");
            if (values != null && !values.isEmpty()) {
                try {
                    retryAfter = Long.parseLong(values.get(0).trim()) * 1000L;
                } catch (NumberFormatException e) {
                    // Not a number of seconds (an HTTP date); keep the default delay.
                }
            }
            if (logger != null) {
                logger.info("Retrying request [id:%1$d] after response %2$d in %3$d ms", request.getId(), code, retryAfter);
            }
            return new RetryProfile(true, retryAfter);
        }
        return new RetryProfile(false, 0);
    }
}

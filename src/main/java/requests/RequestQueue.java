package requests;

import android.os.Handler;
import android.os.Looper;

import com.melmetro.app.fetchers.api.IAPIObject;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.fetch.CommManagerHolder;
import network.ApiCall;
import network.ApiResponse2;
import network.NetworkRequest2;
import network.PendingApiCall;

import net.toddm.comm.Response;
import net.toddm.comm.SubmittableWork;
import net.toddm.comm.Work;

/**
 * Sends NetworkRequest2s through the process-wide CommManager: signs them, runs them (waiting, or
 * in the background with the result handed to the listener on the main thread), turns each
 * response into an ApiResponse2 and cancels them on request.
 */
public class RequestQueue {

    /** Computes the signature header of a request of the given authentication type. */
    public interface RequestSigner {
        String sign(String sessionKey, String url, byte[] body, int signatureType);
    }

    public static final String HEADER_SESSION_KEY = "X-K";
    public static final String HEADER_MAC = "X-Mac";

    private final Map<NetworkRequest2, Work> inFlight = new HashMap<NetworkRequest2, Work>();
    private final ExecutorService waiters = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private RequestSigner requestSigner;
    private ResponseListener listener;

    public void setRequestSigner(RequestSigner requestSigner) {
        this.requestSigner = requestSigner;
    }

    public void setListener(ResponseListener listener) {
        this.listener = listener;
    }

    /**
     * The headers to send: the request's own, plus the signature when a signer is set and the
     * request's endpoint needs authentication (authType other than 0).
     */
    public Map<String, String> signRequest(NetworkRequest2 request) {
        Map<String, String> headers = new HashMap<String, String>(request.getHeaders());
        if (requestSigner != null && request.authType != 0) {
            String signature = requestSigner.sign(headers.get(HEADER_SESSION_KEY), request.urlString, request.getBody(),
                    request.authType);
            if (signature != null) {
                headers.put(HEADER_MAC, signature);
            }
        }
        return headers;
    }

    /** Runs the work and waits for it; the caller hands the result on itself. */
    public ApiResponse2 sendSync(NetworkRequest2 request, NetworkCallback parser, SubmittableWork commRequest) {
        Work work = CommManagerHolder.getInstance().enqueueWork(commRequest);
        synchronized (inFlight) {
            inFlight.put(request, work);
        }
        try {
            return buildResult(request, work, parser);
        } finally {
            synchronized (inFlight) {
                inFlight.remove(request);
            }
        }
    }

    /**
     * Runs the work in the background; its result goes to the given listener (or, when that is
     * null, the queue's listener) on the main thread, unless the request was cancelled first.
     */
    public ApiCall sendAsync(final NetworkRequest2 request, final ResponseListener responseListener,
                             final NetworkCallback parser, SubmittableWork commRequest) {
        final Work work = CommManagerHolder.getInstance().enqueueWork(commRequest);
        synchronized (inFlight) {
            inFlight.put(request, work);
        }
        waiters.execute(new Runnable() {
            @Override
            public void run() {
                final ApiResponse2 result = buildResult(request, work, parser);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (inFlight) {
                            if (inFlight.get(request) != work) {
                                return;
                            }
                            inFlight.remove(request);
                        }
                        ResponseListener target = (responseListener != null) ? responseListener : listener;
                        if (target != null && !work.isCancelled()) {
                            target.handleResult(request, result);
                        }
                    }
                });
            }
        });
        return new PendingApiCall(work);
    }

    private ApiResponse2 buildResult(NetworkRequest2 request, Work work, NetworkCallback parser) {
        int exceptionOccurred = 0;
        IAPIObject object = null;
        try {
            Response response = work.get();
            if (response != null && parser != null) {
                object = (response.getResponseCode() == 401) ? parser.parseAuthError(response.getResponseBytes())
                        : parser.parseResponse(request, response.getResponseBytes());
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            exceptionOccurred = 1;
        } catch (ExecutionException | RuntimeException e) {
            exceptionOccurred = 1;
        }
        return createResult(work, object, exceptionOccurred);
    }

    /**
     * The ApiResponse2 of finished work: success for a 2xx (or 304) response, the error code from
     * the failure (7 timeout, 2 offline, 1 other network error, 4 a response that could not be
     * read), the parsed object, the headers and whether it came from the cache.
     */
    public ApiResponse2 createResult(Work work, IAPIObject object, int exceptionOccurred) {
        Response response = work.isDone() && !work.isCancelled() ? work.getResponse() : null;
        int status = (response == null) ? 0 : response.getResponseCode();
        boolean success = exceptionOccurred == 0 && response != null && ((status >= 200 && status < 300) || status == 304);
        int errorCode = 0;
        if (response == null) {
            Exception e = work.getException();
            if (e instanceof SocketTimeoutException) {
                errorCode = 7;
            } else if (e instanceof UnknownHostException || e instanceof ConnectException) {
                errorCode = 2;
            } else {
                errorCode = 1;
            }
        } else if (exceptionOccurred != 0 || (success && object == null && status != 304)) {
            errorCode = 4;
        }
        ApiResponse2 result = new ApiResponse2(success, status, errorCode, object);
        result.commRequest = work;
        if (response != null) {
            result.headers = response.getHeaders();
            result.source = response.isFromCache() ? ApiResponse2.SOURCE_CACHE_VALID : ApiResponse2.SOURCE_NETWORK;
        }
        return result;
    }

    /** Cancels the request if it is still running; its result is then never delivered. */
    public void cancel(NetworkRequest2 request) {
        Work work;
        synchronized (inFlight) {
            work = inFlight.remove(request);
        }
        if (work != null) {
            CommManagerHolder.getInstance().cancel(work.getId(), true);
        }
    }
}

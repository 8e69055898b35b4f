/*
 * Wraps one APIManager request with retries. fetchWithRetryLimitAndInterval resets the count and
 * fetches. completedResponse either hands a successful reply to the caller or fetches the same
 * request again, immediately or after a delay posted on a Handler, until the limit is spent. The
 * caller is held weakly, so results for a caller that has been collected are dropped. cancel stops
 * a pending retry and the in-flight fetch but keeps the handler, while destroy also clears the
 * handler and the request.
 */
package com.melmetro.app.offline;

import android.os.Handler;

import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.APIManager;
import com.melmetro.app.fetchers.api.IAPICallback;
import com.melmetro.app.fetchers.api.IAPIObject;

import java.lang.ref.WeakReference;

/*
 * Retryable fetch support for APIManager.
 */
public class APIManagerFetchRetryHandler implements IAPICallback {
        private APIManager apiManager;
        private IAPIObject request;
        private WeakReference<IRetryHandlerCallback> callbackRef;
        private Runnable fetchRunnable;
        private Handler handler;
        /**
         * Counts failed replies since the last start. With a limit of 2, failures one and two
         * trigger retries and the third calls onRetriesFailed, giving at most three fetches.
         */
        private int retryCount;
        private int retryLimit;
        private long retryIntervalMs;
        
        public APIManagerFetchRetryHandler(APIManager apiManager, IAPIObject request, IRetryHandlerCallback callback) {
            this.apiManager = apiManager;
            this.request = request;
            this.callbackRef = new WeakReference<>(callback);
            
            // A Handler made with no arguments binds to the looper of the constructing thread, so
            // delayed retries run on that thread.
            this.handler = new Handler();
        }
        
        public void destroy() {
            handler.removeCallbacks(fetchRunnable);
            handler = null;
            apiManager.cancel(request, this);
            request = null;
            fetchRunnable = null;
        }
        
        public void fetchWithRetryLimitAndInterval(int retryLimit, long retryIntervalMs) {
            this.retryLimit = retryLimit;
            this.retryIntervalMs = retryIntervalMs;
            this.retryCount = 0;
            
            fetch();
        }
        
        private void fetch() {
            apiManager.fetch(request, this);
        }
        
        public void cancel() {
            // handler is null after destroy, so this check lets cancel still run after destroy.
            if (handler != null) {
                handler.removeCallbacks(fetchRunnable);
            }
            apiManager.cancel(request, this);
            retryCount = 0;
        }
        
        @Override
        public void receivedResponse(IAPIObject request, DataResponse response) {
        }

        @Override
        public void completedResponse(IAPIObject completedRequest, DataResponse completedResponse) {
            // A success needs both the success flag and non-null data; a successful reply with no
            // data is retried like a failure.
            if (completedResponse.success && completedResponse.responseData != null) {
                IRetryHandlerCallback callback = this.callbackRef.get();
                if (callback != null) {
                    callback.onReceivedResponseSuccess(completedRequest, completedResponse);
                }
            } else {
                if (retryCount < retryLimit) {
                    // Retry limit hasn't been reached, so retry
                    if (retryIntervalMs == 0) {
                        // If no retry interval, fetch immediately
                        fetch();
                    } else {
                        // Fetch after the specified interval
                        fetchRunnable = new Runnable() {
                            @Override
                            public void run() {
                                fetch();
                            }
                        };
                        
                        // A new Runnable is stored on each delayed retry, so cancel and destroy
                        // remove the latest pending one.
                        handler.postDelayed(fetchRunnable, retryIntervalMs);
                    }
                } else {
                    // Retry limit has been reached, so call back client listener
                    IRetryHandlerCallback callback = this.callbackRef.get();
                    if (callback != null) {
                        callback.onRetriesFailed(completedRequest);
                    }
                }
                
                // Incremented on both the retry and the give-up paths, so after retries fail the
                // count moves past the limit.
                retryCount++;
            }
        }
}

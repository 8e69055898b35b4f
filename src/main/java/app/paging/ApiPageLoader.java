package app.paging;

import androidx.annotation.NonNull;

import app.api.FetchResultListener;

import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPIRetrofit;
import com.melmetro.app.util.RetrofitUtils;

import java.lang.reflect.Field;

import network.ApiResponse2;

// Loads pages by performing API requests via the SK API stack. Each page request
// is a clone of the base request held in pendingRequest; if the request has a
// previous-page-key field, that field is set to the page key taken from the
// last successful response before the fetch is performed.

public class ApiPageLoader implements PageLoader, FetchResultListener {
    /**
     * Request cloned for every page, so the page key written into a clone never leaks back into
     * it.
     */
    public IAPIObject baseRequest;
    /**
     * Null when idle; doubles as the loading flag and as the identity check for stale responses.
     */
    public IAPIObject pendingRequest;
    /**
     * Null when the request type has no previous-page-key field, in which case every page is
     * fetched with the same request.
     */
    public Field pageKeyField;
    public PageListener callback;
    public String pageKey;
    /**
     * False until the first successful response, so hasMore reports true before anything has
     * loaded even though pageKey is null.
     */
    public boolean responded;

    /**
     * Creates an instance of this PageLoader using a given request and callback.
     *
     * @param baseRequest The base request.
     * @param listener    The callback listener.
     */
    public ApiPageLoader(@NonNull IAPIObject baseRequest, PageListener listener) {
        if (baseRequest == null) throw new IllegalArgumentException("'request' cannot be null");

        this.responded = false;
        this.baseRequest = baseRequest;
        this.callback = listener;

        // Determine if we need to handle the page key for this request.
        Field fields[] = baseRequest.getClass().getDeclaredFields();
        // Only the first matching field is used; names match case-insensitively and only fields
        // declared on the request's own class are searched.
        for (Field field : fields) {
            boolean isPrevPageKey = field.getName().equalsIgnoreCase("previousPageKey");
            boolean isPrevTilePageKey = field.getName().equalsIgnoreCase("previousKickbateTilesPageKey");
            if (isPrevPageKey || isPrevTilePageKey) {
                this.pageKeyField = field;
                break;
            }
        }

    }

    @Override
    public void onResponse(IAPIObject request, ApiResponse2 response) {
        // Only care about responses to our outstanding requests.
        if (request != pendingRequest) {
            // Responses to cancelled or superseded requests are compared by identity and dropped,
            // so they never overwrite the page key.
            return;
        }

        // Cleared before notifying, so a listener that calls loadNext from onPageLoaded can start
        // the next page.
        pendingRequest = null;

        // Try to grab the page key if it exists.
        if (response.success) {
            // A failed response leaves pageKey and responded unchanged, so the same page is
            // requested again on the next loadNext.
            responded = true;

            // Grab the page key.
            for (Field field : response.data.getClass().getDeclaredFields()) {
                boolean isCurrentPageKey = field.getName().equalsIgnoreCase("pageKey");
                boolean isCurrentTilePageKey = field.getName().equalsIgnoreCase("kickbateTilesPageKey");
                if (!isCurrentPageKey && !isCurrentTilePageKey) {
                    continue;
                }
                try {
                    // A null key here ends paging: hasMore becomes false once responded is true.
                    pageKey = (String) field.get(response.data);
                    break;
                } catch (IllegalAccessException ex) {
                    ex.printStackTrace();
                    break;
                }
            }
        }

        // Notify callback listener.
        if (callback != null) {
            callback.onPageLoaded(this, request, response);
        }
    }

    /**
     * Failures are not forwarded, so pendingRequest is never cleared here and isLoading stays
     * true.
     */
    @Override
    public void onFailure(IAPIObject request, ApiResponse2 response) {
        // Not used by this loader.
    }

    @Override
    public boolean isLoading() {
        return pendingRequest != null;
    }

    @Override
    public boolean hasMore() {
        // Example: before any response hasMore is true; after a response without a key it is
        // false.
        return !responded || pageKey != null;
    }

    @Override
    public void loadNext() {
        // Don't load if already loading.
        if (pendingRequest != null) {
            return;
        }

        // Clone the base request as the pending request.
        pendingRequest = baseRequest.cloneObject(true);

        // Set the page key if the request contains a field for it.
        if (pageKeyField != null) {
            try {
                // Field.set throws IllegalAccessException for non-public fields unless
                // setAccessible was called; that error is only printed and the request goes out
                // without a key.
                pageKeyField.set(pendingRequest, pageKey);
            } catch (IllegalAccessException ex) {
                ex.printStackTrace();
            }
        }

        // Notify callback listener.
        if (callback != null) {
            // Listeners are notified before the fetch, so they see the request before any
            // response.
            callback.onPageRequested(this, pendingRequest);
        }

        // Perform the request.
        SKAPIRetrofit.fetch(pendingRequest, this);
    }

    @Override
    public void cancel() {
        if (pendingRequest != null) {
            RetrofitUtils.cancelCallsFor(pendingRequest);
            // Cleared even if cancellation races a response; onResponse then ignores it by
            // identity.
            pendingRequest = null;
        }
    }

    @Override
    public void reset() {
        // Cancelling first keeps an in-flight response from setting pageKey after the reset.
        cancel();
        this.pageKey = null;
        this.responded = false;
    }

}

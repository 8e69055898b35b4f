/*
 * Fetches single products and handles save and unsave requests for them, posting results through
 * the NotificationCenter passed to SaveStateManager. fetchProduct sends a GetProductRequest and
 * records it by product id. onResponse posts an update or failure event and drops the record, and
 * cancelProductRequest drops and cancels it early. The remaining overrides give the save-state
 * base class the product-specific pieces: which requests it handles, how to build them, how to
 * read their id, how to detect a failed status and which event names to use.
 */
package com.melmetro.app.products;

import android.location.Location;

import com.melmetro.app.application.SaveStateManager;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPIRetrofit;
import com.melmetro.app.fetchers.api.skapi.GetProductRequest;
import com.melmetro.app.fetchers.api.skapi.GetProductResponse;
import com.melmetro.app.fetchers.api.skapi.Product;
import com.melmetro.app.fetchers.api.skapi.SaveProductRequest;
import com.melmetro.app.fetchers.api.skapi.SaveProductResponse;
import com.melmetro.app.fetchers.api.skapi.UnsaveProductRequest;
import com.melmetro.app.fetchers.api.skapi.UnsaveProductResponse;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.util.RetrofitUtils;

import network.ApiResponse2;

import java.util.HashMap;

/**
 * Manages the pending product requests and posts notifications
 * about product updates and saved states.
 */
public class ProductManager extends SaveStateManager {
    /**
     * The first two names are posted by onResponse; PRODUCT_SAVED_STATE_UPDATED is returned by
     * getSaveEventName and PRODUCT_SAVE_REQUEST_COMPLETED by getFailureEvent.
     */
    public static final String PRODUCT_UPDATED = "productUpdated";
    public static final String PRODUCT_UPDATE_FAILED = "productUpdateFailed";
    public static final String PRODUCT_SAVED_STATE_UPDATED = "productSavedStateUpdated";
    public static final String PRODUCT_SAVE_REQUEST_COMPLETED = "productSaveRequestCompleted";

    /* Event arg keys */
    public static final String PRODUCT_KEY = "productKey";
    public static final String PRODUCT_ID_KEY = "productIdKey";

    /**
     * Keyed by product id, this holds at most one in-flight fetch per id and is what fetchProduct
     * checks to skip duplicates.
     */
    public HashMap<String, GetProductRequest> pendingProductRequests = new HashMap<String, GetProductRequest>();
    /**
     * Read by getCachedProduct and emptied by clearAll.
     */
    public HashMap<String, Product> productCache = new HashMap<String, Product>();

    public ProductManager(NotificationCenter notificationCenter) {
        super(notificationCenter);
    }

    @Override
    public void onResponse(IAPIObject request, ApiResponse2 responseObject) {
        // The base class sees every response first; only product fetches are handled below.
        super.onResponse(request, responseObject);

        if (request instanceof GetProductRequest) {
            GetProductRequest productRequest = (GetProductRequest) request;

            HashMap<String, Object> eventArgs = new HashMap<String, Object>();
            // The product id goes into both outcomes so listeners can match the event to their
            // product; the product itself is added only on success.
            eventArgs.put(PRODUCT_ID_KEY, productRequest.productId);

            if (responseObject.success && responseObject.data != null) {
                eventArgs.put(PRODUCT_KEY, ((GetProductResponse)responseObject.data).product);
                notificationCenter.postNotificationWithParams(PRODUCT_UPDATED, eventArgs);
            } else {
                notificationCenter.postNotificationWithParams(PRODUCT_UPDATE_FAILED, eventArgs);
            }

            // remove it from the list of pending requests
            this.pendingProductRequests.remove(productRequest.productId);
        }
    }

    @Override
    public void clearAll() {
        super.clearAll();
        productCache.clear();
    }

    @Override
    public IAPIObject createRequest(String itemId, boolean saveRequest) {
        IAPIObject request;
        // true builds a SaveProductRequest and false an UnsaveProductRequest, each carrying only
        // the product id.
        if (saveRequest) {
            request = new SaveProductRequest();
            ((SaveProductRequest)request).productId = itemId;
        } else {
            request = new UnsaveProductRequest();
            ((UnsaveProductRequest)request).productId = itemId;
        }
        return request;
    }

    @Override
    public boolean hasResponseError(ApiResponse2 response) {
        // A status of 0 means success and anything else is an error; data of any other type,
        // including null, counts as no error.
        if (response.data instanceof SaveProductResponse) {
            return (((SaveProductResponse)response.data).status != 0) ;
        }
        if (response.data instanceof UnsaveProductResponse) {
            return (((UnsaveProductResponse)response.data).status != 0);
        }
        return false;
    }

    @Override
    public String getItemId(IAPIObject request) {
        if (request instanceof SaveProductRequest) {
            return ((SaveProductRequest)request).productId;
        } else if (request instanceof UnsaveProductRequest) {
            return ((UnsaveProductRequest)request).productId;
        }
        // Any request other than save or unsave has no item id here.
        return null;
    }

    @Override
    public String getFailureEvent() {
        return PRODUCT_SAVE_REQUEST_COMPLETED;
    }

    @Override
    public String getSaveEventName() {
        return PRODUCT_SAVED_STATE_UPDATED;
    }

    @Override
    public boolean isSaveRequest(IAPIObject request) {
        return (request instanceof SaveProductRequest);
    }

    @Override
    public boolean appliesTo(IAPIObject apiObject) {
        // Fetch requests are excluded here; onResponse handles them instead.
        return (apiObject instanceof SaveProductRequest ||
                apiObject instanceof UnsaveProductRequest);
    }

    /**
     * Cancel the pending product request for a given product id.
     *
     * @param productId product id to cancel the request for
     */
    public void cancelProductRequest(String productId) {
        // Removing first means a fetch for this id can be sent again right away.
        GetProductRequest request = pendingProductRequests.remove(productId);
        RetrofitUtils.cancelCallsFor(request);
    }

    /**
     * Create and manage a request for an individual product.
     *
     * @param productId product id to fetch
     * @param chainId   optional chain id, may be null
     * @param location  optional location for the request
     */
    public void fetchProduct(String productId, String chainId, Location location) {
        // don't create duplicate requests
        if (this.pendingProductRequests.containsKey(productId)) {
            return;
        }

        GetProductRequest request = new GetProductRequest();
        request.productId = productId;
        request.chainId = chainId;
        // Coordinates are set only when a location is given; otherwise they keep their defaults.
        if (location != null) {
            request.latitude = location.getLatitude();
            request.longitude = location.getLongitude();
        }

        SKAPIRetrofit.getProduct(request, this);
        // Recorded after dispatch; a second call with the same id returns early until onResponse
        // or cancelProductRequest removes it.
        this.pendingProductRequests.put(productId, request);
    }

    /**
     * Return the cached product for the given product id, or null if none is cached.
     *
     * @param productId product id to look up
     * @return Product Object
     */
    public Product getCachedProduct(String productId) {
        if (this.productCache.containsKey(productId)) {
            return this.productCache.get(productId);
        }
        return null;
    }
}

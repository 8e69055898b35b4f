/*
 * Tracks product fetch requests and fetched products, and plugs product save and unsave requests
 * into the saving flow of UserSavedStateDataSource. fetchProduct sends at most one request per
 * product id at a time; the id stays in productIdToRequestMap until completedResponse or
 * cancelProductFetch removes it. fetchProducts sends one request per id and keeps them in
 * getProductRequests so clear can cancel them. completedResponse posts a success or failure event
 * keyed by product id, caches successful products and then posts PRODUCTS_UPDATED_EVENT.
 */
package com.melmetro.app.products;

import android.location.Location;

import com.melmetro.app.application.UserSavedStateDataSource;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.APIManager;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.location.LocationNotifier;
import com.melmetro.app.util.NotificationCenter;

import java.util.ArrayList;
import java.util.HashMap;
import com.melmetro.app.fetchers.api.skapi.GetProductRequest;
import com.melmetro.app.fetchers.api.skapi.GetProductResponse;
import com.melmetro.app.fetchers.api.skapi.Product;
import com.melmetro.app.fetchers.api.skapi.SaveProductRequest;
import com.melmetro.app.fetchers.api.skapi.SaveProductResponse;
import com.melmetro.app.fetchers.api.skapi.UnsaveProductRequest;
import com.melmetro.app.fetchers.api.skapi.UnsaveProductResponse;

public class ProductsDataSource extends UserSavedStateDataSource
{
	public static final String PRODUCT_UPDATE_EVENT = "productUpdated";
	public static final String PRODUCT_SAVED_STATE_UPDATED_EVENT = "productSavedStateUpdated";
	public static final String PRODUCT_SAVE_REQUEST_COMPLETED_EVENT = "productSaveRequestCompleted";
	public static final String PRODUCT_UPDATE_FAILED_EVENT = "productUpdateFailed";
	public static final String PRODUCTS_UPDATED_EVENT = "productsUpdatedEvent";

	/**
	 * Keys in the map sent with the update and failure events; the failure event carries only the
	 * id.
	 */
	public static final String PRODUCT_KEY = "productKey";
	public static final String PRODUCT_ID_KEY = "productIdKey";

	/**
	 * Holds pending fetchProduct requests by id; an entry blocks repeat fetches for that id.
	 */
	private HashMap<String, GetProductRequest> productIdToRequestMap;
	// A map from product ids to their products
	private HashMap<String, Product> productIdsToProducts;
	/**
	 * Requests sent by fetchProducts, cancelled in bulk by clear.
	 */
	private ArrayList<GetProductRequest> getProductRequests;
	private LocationNotifier locationNotifier;

	public ProductsDataSource(APIManager apiManager, NotificationCenter notificationCenter, LocationNotifier locationNotifier)
	{
		super(apiManager, notificationCenter);
		productIdToRequestMap = new HashMap<>();
		productIdsToProducts = new HashMap<>();
		this.locationNotifier = locationNotifier;
		getProductRequests = new ArrayList<>();
	}

	@Override
	public void clear()
	{
		super.clear();
		productIdsToProducts.clear();

		for (GetProductRequest getProductRequest : getProductRequests)
		{
			apiManager.cancel(getProductRequest, this);
		}
		getProductRequests.clear();
	}

	@Override
	protected IAPIObject createSaveOrUnsaveRequest(String itemId, boolean isSaved)
	{
		IAPIObject request;
		// true builds a save request and false an unsave request, both carrying only the product
		// id.
		if (isSaved)
		{
			SaveProductRequest saveRequest = new SaveProductRequest();
			saveRequest.productId = itemId;
			request = saveRequest;
		}
		else
		{
			UnsaveProductRequest unsaveRequest = new UnsaveProductRequest();
			unsaveRequest.productId = itemId;
			request = unsaveRequest;
		}
		return request;
	}

	@Override
	protected boolean isSaveOrUnsaveRequest(IAPIObject request)
	{
		return request instanceof SaveProductRequest ||
				request instanceof UnsaveProductRequest;
	}

	@Override
	protected String getRequestItemId(IAPIObject request)
	{
		// Stays null for any other request type.
		String itemId = null;
		if (request instanceof SaveProductRequest)
		{
			itemId = ((SaveProductRequest) request).productId;
		}
		else if (request instanceof UnsaveProductRequest)
		{
			itemId = ((UnsaveProductRequest) request).productId;
		}
		return itemId;
	}

	@Override
	protected boolean isRequestSaving(IAPIObject request)
	{
		return request instanceof SaveProductRequest;
	}

	@Override
	protected String getSaveUpdatedNotificationEvent()
	{
		return PRODUCT_SAVED_STATE_UPDATED_EVENT;
	}

	@Override
	protected String getSaveRequestCompletedNotificationEvent()
	{
		return PRODUCT_SAVE_REQUEST_COMPLETED_EVENT;
	}

	@Override
	protected boolean didResponseFail(DataResponse response)
	{
		// A non-zero status counts as failure; any other response type is not treated as failed
		// here.
		boolean didFail = false;
		if (response.responseData instanceof SaveProductResponse)
		{
			SaveProductResponse saveResponse = (SaveProductResponse) response.responseData;
			didFail = (saveResponse.status != 0);
		}
		else if (response.responseData instanceof UnsaveProductResponse)
		{
			UnsaveProductResponse unsaveResponse = (UnsaveProductResponse) response.responseData;
			didFail = (unsaveResponse.status != 0);
		}
		return didFail;
	}

	public void fetchProduct(String productId, String chainId, Location location)
	{
		// A second call for a pending id does nothing, even with a different chain id or location.
		if (!productIdToRequestMap.containsKey(productId))
		{
			GetProductRequest getProductRequest = new GetProductRequest();
			getProductRequest.productId = productId;
			getProductRequest.chainId = chainId;

			// Without a location, the coordinates are left unset.
			if (location != null)
			{
				getProductRequest.latitude = location.getLatitude();
				getProductRequest.longitude = location.getLongitude();
			}

			apiManager.fetch(getProductRequest, this);

			productIdToRequestMap.put(productId, getProductRequest);
		}
	}

	public void cancelProductFetch(String productId)
	{
		// Removing the entry lets a later fetchProduct for this id send a new request.
		GetProductRequest getProductRequest = productIdToRequestMap.remove(productId);
		apiManager.cancel(getProductRequest, this);
	}

	public Product getProductForProductId(String productId)
	{
		Product product = null;
		// Null for ids never fetched successfully or dropped by clear.
		if (productIdsToProducts.containsKey(productId))
		{
			product = productIdsToProducts.get(productId);
		}
		return product;
	}

	// Fetches each of the given products
	public void fetchProducts(ArrayList<String> productIds)
	{
		if (productIds != null && !productIds.isEmpty())
		{
			for (String productId : productIds)
			{
				GetProductRequest getProductRequest = new GetProductRequest();
				getProductRequest.productId = productId;

				// The last location is read for each request in the loop.
				Location location = locationNotifier.getLastLocation();
				if (location != null)
				{
					getProductRequest.latitude = location.getLatitude();
					getProductRequest.longitude = location.getLongitude();
				}

				getProductRequests.add(getProductRequest);

				apiManager.fetch(getProductRequest, this);
			}
		}
	}

	/*
	* Override to respond to individual product requests
	* */
	@Override
	public void completedResponse(IAPIObject iapiObject, DataResponse response)
	{
		// The superclass handles save and unsave responses first; this adds handling for product
		// fetches.
		super.completedResponse(iapiObject, response);
		if (iapiObject instanceof GetProductRequest)
		{
			GetProductRequest getProductRequest = (GetProductRequest) iapiObject;
			HashMap<String, Object> params = new HashMap<>();
			params.put(PRODUCT_ID_KEY, getProductRequest.productId);

			if (response.success && response.responseData != null)
			{
				params.put(ProductsDataSource.PRODUCT_KEY, ((GetProductResponse) response.responseData).product);
				notificationCenter.notifyEvent(PRODUCT_UPDATE_EVENT, params);

				GetProductResponse getProductResponse = (GetProductResponse) response.responseData;
				// The cache is keyed by the returned product's id, not the requested id, and is
				// filled after PRODUCT_UPDATE_EVENT has been posted.
				productIdsToProducts.put(getProductResponse.product.productId, getProductResponse.product);
				notificationCenter.notifyEvent(PRODUCTS_UPDATED_EVENT);
			}
			else
			{
				notificationCenter.notifyEvent(PRODUCT_UPDATE_FAILED_EVENT, params);
			}
			// Runs on both success and failure, so the id can be fetched again; each request sits
			// in only one of the two collections, so one of these removals finds nothing.
			productIdToRequestMap.remove(getProductRequest.productId);
			getProductRequests.remove(iapiObject);
		}
	}
}

/*
 * Fetches certificates through a shared APICache and broadcasts the outcome on a
 * NotificationCenter. Callers pass certificate ids, which are matched to entity tokens from the
 * app config and handed to the cache in the CONFIG partition. The cache then calls back to build a
 * GetCertificateRequest and to parse the response into a token-to-certificate map. It then reports
 * success or failure, and either outcome clears the pending request and posts one of the two
 * notification names.
 */
package com.melmetro.app.fetchers.certificates;

import com.melmetro.app.SKPersistentCache.APICache;
import com.melmetro.app.SKPersistentCache.APICache.PartitionType;
import com.melmetro.app.SKPersistentCache.APICache.RequestCallback;
import com.melmetro.app.application.AppConfig;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.skapi.Certificate;
import com.melmetro.app.fetchers.api.skapi.EntityToken;
import com.melmetro.app.fetchers.api.skapi.GetCertificateRequest;
import com.melmetro.app.fetchers.api.skapi.GetCertificateResponse;
import com.melmetro.app.util.NotificationCenter;

import java.util.ArrayList;
import java.util.HashMap;

import network.ApiResponse2;

public class CertificatesManager implements RequestCallback
{
	public static final String CERTIFICATE_FETCH_SUCCESSFUL = "certificate fetch successful";
	public static final String CERTIFICATE_FETCH_FAILED = "certificate fetch failed";
	
	private APICache apiCache;
	private NotificationCenter notificationCenter;
	/**
	 * Set when the cache asks for a request object and cleared on success or failure; while it is
	 * set, new request calls are dropped rather than queued.
	 */
	private GetCertificateRequest request;
	
	public CertificatesManager(APICache apiCache, NotificationCenter notificationCenter)
	{
		this.apiCache = apiCache;
		this.notificationCenter = notificationCenter;
	}
	
	public void destroy()
	{
		if (this.apiCache != null)
		{
			// Cancels outstanding requests registered with this object as callback before the
			// references are dropped.
			this.apiCache.cancelRequests(this);
		}
		
		this.apiCache = null;
		this.notificationCenter = null;
	}

	@Override
	public void fetchFailed(IAPIObject request, ApiResponse2 response, PartitionType partitionType)
	{
		this.request = null;
		this.notificationCenter.postNotification(CERTIFICATE_FETCH_FAILED);
	}

	@Override
	public IAPIObject getRequestForCacheKeysAndPartitionType(ArrayList<String> cacheKeysToFetch,
			PartitionType partitionType)
	{
		GetCertificateRequest req = new GetCertificateRequest();
		req.cacheKeys = cacheKeysToFetch;
		this.request = req;
		return req;
	}

	@Override
	public HashMap<EntityToken, IAPIObject> parseResponse(Object response, PartitionType partitionType)
	{
		GetCertificateResponse response2 = (GetCertificateResponse)response;
		HashMap<EntityToken, IAPIObject> entities = new HashMap<EntityToken, IAPIObject>();
		if (response2 != null && response2.certificates != null)
		{
			for (Certificate certificate : response2.certificates)
			{
				// Keyed by each certificate's own token, so two certificates with the same token
				// leave only the later one.
				entities.put(certificate.certificateToken, certificate);
			}
		}
		
		return entities;
	}

	@Override
	public void receivedObjects(HashMap<String, IAPIObject> resultsMapByCacheKeys)
	{
		this.request = null;
		// Shallow copy, so listeners get their own String-to-Object map instead of the cache's
		// map.
		HashMap<String, Object> copy = new HashMap<String, Object>(resultsMapByCacheKeys);
		this.notificationCenter.postNotificationWithParams(CERTIFICATE_FETCH_SUCCESSFUL, copy);
	}

	public void requestCertificateWithId(final String certificateId)
	{
		ArrayList<String> ids = new ArrayList<String>();
		ids.add(certificateId);
		
		this.requestCertificatesWithIds(ids);
	}
	
	public void requestCertificatesWithIds(final ArrayList<String> certificateIds)
	{
		if (this.request != null)
		{
			return;
		}

		ArrayList<EntityToken> entityTokens = new ArrayList<EntityToken>();
		// Each id may match several configured tokens, and all of them are added; ids with no
		// match are skipped. For example, ids [a, b] with tokens configured for a only request one
		// token.
		for (final String certificateId : certificateIds)
		{
			if (AppConfig.getConfig().certificateTokens != null)
			{
				for (final EntityToken entityToken : AppConfig.getConfig().certificateTokens)
				{						
					if (certificateId.equals(entityToken.entityId))
					{
						entityTokens.add(entityToken);
					}
				}
			}
		}
		
		if (entityTokens.isEmpty())
		{
			return;
		}
		
		this.apiCache.requestObjects(this, entityTokens, PartitionType.CONFIG);
	}

}

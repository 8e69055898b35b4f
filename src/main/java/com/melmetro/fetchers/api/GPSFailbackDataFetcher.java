/*
 * Wraps three paged fetch tasks so a location request tries the network first and falls back to
 * cached data for a coarsened location. The first response to arrive settles the mode: Online on
 * success, Offline on failure. In Offline mode a cache-only fetch of the bucketed request runs.
 * After that, responses pass straight to the outer listener until reset().
 */
package com.melmetro.fetchers.api;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.util.GsonUtils;
import com.melmetro.utilities.GeoUtilities;

import network.ApiResponse2;

import app.api.APIManager;
import app.api.FetchTask;
import app.api.FetchTaskListener;
import app.api.PagedFetchTask;

import net.toddm.cache.CachePriority;
import net.toddm.comm.CacheBehavior;

@Instrumented
public class GPSFailbackDataFetcher implements FetchTask, FetchTaskListener
{
	public FetchTaskListener listener;
	public PagedFetchTask directedFetcher; 
	public PagedFetchTask fuzzyCacheFetcher;
	public PagedFetchTask pullCacheFetcher; 
	
	/**
	 * Starts as Undetermined, changes only on the first response, and goes back only through
	 * reset(). It selects which inner task execute, isInFlight and isReady use.
	 */
	public GPSFailbackDataFetcherMode mode;
	
	public enum GPSFailbackDataFetcherMode
	{
		Undetermined,
		Online,
		Offline
	}
	
	/**
	 * Throws IllegalArgumentException for a null domainId, apiRequest or apiManager. It also
	 * throws through fuzzLocation when the request lacks latitude or longitude. The listener may
	 * be null.
	 */
	public GPSFailbackDataFetcher (@NonNull RequestDomainId domainId, @NonNull IAPIObject apiRequest, FetchTaskListener listener, @NonNull APIManager apiManager, double GPSFuzziness)
	{
		if (null == domainId)
		{
			throw new IllegalArgumentException ("'domainId' must not be null");
		}
		else if (null == apiRequest)
		{
			throw new IllegalArgumentException ("'request' must not be null");
		}
		else if (null == apiManager)
		{
			throw new IllegalArgumentException ("'apiManager' must not be null");
		}

		this.listener = listener;
		mode = GPSFailbackDataFetcherMode.Undetermined;

		directedFetcher = new PagedFetchTask (domainId, apiRequest, this, apiManager, CacheBehavior.DO_NOT_CACHE, CachePriority.NORMAL);
		pullCacheFetcher = new PagedFetchTask (domainId, fuzzLocation (apiRequest, GPSFuzziness), this, apiManager, CacheBehavior.GET_ONLY_FROM_CACHE, CachePriority.NORMAL);
		// This task has no listener, so its responses never reach onTaskResponse or change the
		// mode; it only fetches the bucketed request with server-directed caching.
		fuzzyCacheFetcher = new PagedFetchTask (domainId, fuzzLocation (apiRequest, GPSFuzziness), null, apiManager, CacheBehavior.SERVER_DIRECTED_CACHE, CachePriority.NORMAL);
	}
	
	public static IAPIObject fuzzLocation (IAPIObject request, double GPSFuzziness)
	{
		JsonObject requestJson;
		IAPIObject fuzzyRequest = request;
		
		try
		{
			requestJson = request.toJsonTree();
			
			// A missing latitude or longitude makes get() return null and this call throw, which
			// the catch below turns into IllegalArgumentException.
			double[] bins = GeoUtilities.getBucketCenter (requestJson.get("latitude").getAsDouble(), requestJson.get("longitude").getAsDouble(), GPSFuzziness);
			requestJson.addProperty("latitude", bins[0]);
			requestJson.addProperty("longitude", bins[1]);

			// The exact user coordinates are dropped so the bucketed request carries no precise
			// position.
			if (requestJson.has("userLatitude")) requestJson.remove("userLatitude");
			if (requestJson.has("userLongitude")) requestJson.remove("userLongitude");

			fuzzyRequest = GsonInstrumentation.fromJson (GsonUtils.gson, requestJson, request.getClass());
		}
		catch(Exception e)
		{
			throw new IllegalArgumentException ("Bucketed request must have Latitude and Longitude");
		}
		
		return fuzzyRequest;
	}

	@Override
	public boolean isInFlight()
	{
		// The server-cached bucketed fetch is not counted, so it may still be running when this
		// returns false.
		if (	((mode == GPSFailbackDataFetcherMode.Online) ||
				(mode == GPSFailbackDataFetcherMode.Undetermined)) &&
				directedFetcher.isInFlight())
		{
			return true;
		}

		else if ((mode == GPSFailbackDataFetcherMode.Offline) && (pullCacheFetcher.isInFlight()))
		{
			return true;
		}
		
		return false;
	}

	@Override
	public boolean isReady()
	{
		boolean ready = false;
		
		switch (mode)
		{
			case Undetermined:
				ready = true;
				break;
			case Online:
				ready = directedFetcher.isReady();
				break;
			case Offline:
				ready = pullCacheFetcher.isReady();
				break;
			default: 
				ready = false;
				break;
		}
				
		return ready;
	}

	@Override
	public void execute()
	{
		// Skips starting again while the inner task for the current mode is still running.
		if (isInFlight())
		{
			return;
		}

		switch (mode)
		{
			case Undetermined:
			case Online:
				fuzzyCacheFetcher.execute();
				directedFetcher.execute();
				break;
			case Offline:
				pullCacheFetcher.execute();
				break;
			default: 
				break;
		}		
	}

	@Override
	public void cancel()
	{
		directedFetcher.cancel();
		pullCacheFetcher.cancel();
		fuzzyCacheFetcher.cancel();
	}

    @Override
    public void onTaskResponse (FetchTask task, IAPIObject request, ApiResponse2 apiResponse2)
    {
		switch (mode)
		{
			case Undetermined:
				// The first response decides whether to stay online or fall back to the cache
				if (apiResponse2.success)
				{
					mode = GPSFailbackDataFetcherMode.Online;
					if (null != listener) 
					{
						// The listener receives the inner task that answered, not this wrapper.
						listener.onTaskResponse (task, request, apiResponse2);
					}
				}
				else
				{
					mode = GPSFailbackDataFetcherMode.Offline;
					execute ();
				}
				break;
				
			case Online:
			case Offline:
				if (null != listener)
				{
					listener.onTaskResponse (task, request, apiResponse2);
				}
				break;
			default: 
				break;
		}
    }

	@Override
	public void onTaskStarted(FetchTask task, IAPIObject request)
	{
		// Only the direct fetch's start is reported, and under this wrapper's identity, so a later
		// cache pull adds no second start.
		if (task == directedFetcher && null != listener) 
		{
			listener.onTaskStarted(this, request);
		}
	}

	public GPSFailbackDataFetcherMode getMode()
	{
		return mode;
	}

	@Override
	public void reset()
	{
		directedFetcher.reset();
		pullCacheFetcher.reset();
		fuzzyCacheFetcher.reset();

		// Going back to Undetermined makes the next execute() try the network again.
		mode = GPSFailbackDataFetcherMode.Undetermined;
	}
}

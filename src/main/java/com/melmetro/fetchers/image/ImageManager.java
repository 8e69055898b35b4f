package com.melmetro.fetchers.image;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.melmetro.app.application.DeviceInfo;
import com.melmetro.app.application.SKLogger;
import com.melmetro.app.util.AsyncTaskUtils;
import app.fetch.CommManagerHolder;
import com.melmetro.fetchers.AsyncRequestDetails;
import com.melmetro.fetchers.ClientError;
import com.melmetro.fetchers.DataResponse;
import com.melmetro.fetchers.RequestDetails;
import com.melmetro.logging.dev.Area;
import com.melmetro.logging.dev.Logger;
import com.melmetro.utilities.DefaultCacheLoggingProvider;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.toddm.cache.CachePriority;
import net.toddm.comm.CacheBehavior;
import net.toddm.comm.DefaultRetryPolicyProvider;
import net.toddm.comm.Priority;
import net.toddm.comm.Request;
import net.toddm.comm.Response;
import net.toddm.comm.SubmittableWork;
import net.toddm.comm.Work;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageManager {
	
	// For every response to a network request for an image: log, with timing.
	public static final int EventTypeNetworkImageResponseReceived = 420002;
	
	/**
	 * Shared by all tasks. It picks which successful network responses get their timing logged.
	 */
	private static final Random ResponseTimeLoggingRandomSampler = new Random();
	
	private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * On a 4-core device this gives 5 core and 9 maximum threads. The queue is unbounded, so the
     * pool never grows past the 5 core threads.
     */
    private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
    private static final int KEEP_ALIVE = 1;
    private final ExecutorService threadpool;
    
    /**
     * The in memory cache of Bitmap objects.  Size values are determined by the
     * number of bytes consumed by the bitmap objects.
     */
    private final ImageCache inMemoryImageCache;
    private final BundleCache bundleCache;
	
	private static final String INDICATOR_1_5x = "1_5x";
	private static final String SCALING_FACTOR_1_5x = "@" + INDICATOR_1_5x;
	private static final String INDICATOR_2x = "2x";
	private static final String SCALING_FACTOR_2x = "@" + INDICATOR_2x;
	boolean shouldUse1_5xImages;
	boolean shouldUse2xImages;
	
	private static final String NO_DCACHE = "no-dcache";
	
	/**
	 * Keyed by the scaled URL, so requests that differ only in fragment but resolve to the same
	 * image share one state and one callback list. Both maps are plain HashMaps with no locking,
	 * so they must only be touched from the main thread, where fetch, cancel and onPostExecute
	 * run.
	 */
	HashMap<String, ImageRequestState> convertedUrlToRequestStateMap;
	HashMap<String, List<GetImageTask>> convertedUrlToTaskListMap;
	Pattern imageUrlPattern;
	
	private final DeviceInfo deviceInfo;
	private final SKLogger skLogger;
	private final ConfigurationProvider configurationProvider;
	
	/**
	 * Volatile so the double-checked lock in initialize publishes a fully built instance.
	 */
	private static volatile ImageManager Instance = null;
	private static final Object InstanceLock = new Object();
	
	/**
	 * Static method meant to provide access to the singleton instance of this
	 * class.  See {@link #initialize(Context, DeviceInfo, SKLogger, ImageCache, BundleCache, ConfigurationProvider)} for
	 * how to initialize the instance prior to use.
	 * @throws IllegalStateException If {@link #initialize(Context, DeviceInfo, SKLogger, ImageCache, BundleCache, ConfigurationProvider)}
	 * has not been called prior to calling this method.
	 * @return {@link ImageManager} - The singleton instance.
	 */
	public static ImageManager getInstance() {
		if (Instance == null) {
			throw new IllegalStateException("initialize() must be called before getInstance()");
		}
		return Instance;
	}
	
	/**
	 * Initializes the singleton instance of this class.
	 * @param context - A context, doesn't have to be Application specific
	 * @param deviceInfo - Device information 
	 * @param skLogger - a logging interface used for image response time events.
	 * @param inMemoryImageCache - The memory cache for images
	 * @param bundleCache - The cache of images bundled with the application
	 * @param configProvider - Provider of the image configuration settings
	 */
	public static void initialize(Context context, final DeviceInfo deviceInfo,
								  final SKLogger skLogger, final ImageCache inMemoryImageCache,
								  final BundleCache bundleCache, final ConfigurationProvider configProvider) {
		if (Instance == null) {
			synchronized (InstanceLock) {
				if (Instance == null) {
					Instance = new ImageManager(context, deviceInfo, skLogger, inMemoryImageCache, bundleCache, configProvider);
				}
			}
		}
	}
	
	private ImageManager(Context context, final DeviceInfo deviceInfo,
						 final SKLogger skLogger, final ImageCache inMemoryImageCache,
						 final BundleCache bundleCache, final ConfigurationProvider configProvider) {
		this.skLogger = skLogger;
		this.threadpool = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
		this.convertedUrlToRequestStateMap = new HashMap<String, ImageManager.ImageRequestState>();
		this.convertedUrlToTaskListMap = new HashMap<String, List<GetImageTask>>();
		this.imageUrlPattern = Pattern.compile("(.*)(\\.(?:png|gif|jpg|jpeg))");
		this.deviceInfo = deviceInfo;
		this.inMemoryImageCache = inMemoryImageCache;
		this.bundleCache = bundleCache;
		// A device can have both flags set. Then 2x is preferred when the URL and configuration
		// allow it, and 1.5x is the fallback.
		this.shouldUse1_5xImages = (Configuration.SCREENLAYOUT_SIZE_LARGE == deviceInfo.getScreenLayout())
									||
									(DisplayMetrics.DENSITY_HIGH == deviceInfo.getScreenDensity());
		this.shouldUse2xImages = (Configuration.SCREENLAYOUT_SIZE_XLARGE == deviceInfo.getScreenLayout())
									||
									(DisplayMetrics.DENSITY_XHIGH <= deviceInfo.getScreenDensity());
		this.configurationProvider = configProvider;
		
		// Make sure the comm manager is set up with a retry policy provider.
		CommManagerHolder.initialize(context, new DefaultRetryPolicyProvider(DefaultCacheLoggingProvider.getInstance()));
	}
	
	/**
	 * Fetch the image at the given URL and notify the callback with result. Application is given hints to use a certain priority 
	 * for the request and its caching. See javadocs for {@link Priority} and {@link CachePriority} for explanations of these
	 * hints. Executes request asynchronously. 
	 * @param urlString - The url for the fetch request
	 * @param callback - An object implementing the IImageCallback interface, which should conform to the interface
	 * contract.
	 * @param requestPriority - The priority to use for the HTTP request when taking it off the Comm Manager's queue.
	 * @param cachingPriority - The priority to use when storing the HTTP response in cache (for responses that make it that far).
	 */
	public RequestDetails fetch(String urlString, IImageCallback callback, Priority.StartingPriority requestPriority, CachePriority cachingPriority) {
		return this.fetch(urlString, callback, true, requestPriority, cachingPriority, CacheBehavior.NORMAL);
	}
	
	/**
	 * Fetch the image at the given URL and return the result. Application is given hints to use a certain priority
	 * for the request and its caching. See javadocs for {@link Priority} and {@link CachePriority} for explanations of these
	 * hints. Executes request synchronously.
	 * @param key - The key for the fetch request
	 * @param requestPriority - The priority to use for the HTTP request when taking it off the Comm Manager's queue.
	 * @param cachingPriority - The priority to use when storing the HTTP response in cache (for responses that make it that far).
	 */
	public RequestDetails fetchSynchronous(String key, Priority.StartingPriority requestPriority, CachePriority cachingPriority) {
		return fetch(key, null, false, requestPriority, cachingPriority, CacheBehavior.NORMAL);
	}
	
	/**
	 * This method attempts to fetch the image from local cached but should NOT make a network
	 * call if the image is not found in the local cache. If there is a cache miss a new
	 * task will be posted to asynchronously download the file from the server.
	 * If there is a cache hit, this method will return the image from cache.
	 * 
	 * @param urlString - the url for the fetch request
	 * @param callback - An object implementing the IImageCallback interface, which should conform to the interface
	 * contract.
	 * @param requestPriority - The priority to use for the HTTP request when taking it off the Comm Manager's queue.
	 * @param cachingPriority - The priority to use when storing the HTTP response in cache (for responses that make it that far).
	 */
	public RequestDetails fetchFromCache(String urlString, IImageCallback callback, Priority.StartingPriority requestPriority, CachePriority cachingPriority) {
		return this.fetch(urlString, callback, false, requestPriority, cachingPriority, CacheBehavior.GET_ONLY_FROM_CACHE);
	}
	
	/**
	 * Callbacks are registered before the request is made, so a second fetch for the same scaled
	 * URL joins the waiting list and is notified by whichever task finishes first.
	 */
	private RequestDetails fetch(String urlString, IImageCallback callback, boolean isAsynchronous, Priority.StartingPriority requestPriority, CachePriority cachingPriority, CacheBehavior cachingBehavior) {
		RequestDetails resultDetails = null;
		if (urlString == null) throw new IllegalArgumentException("'url' cannot be null");
		if (requestPriority == null) throw new IllegalArgumentException("'requestPriority' cannot be null");
		if (cachingPriority == null) throw new IllegalArgumentException("'cachingPriority' cannot be null");
		if (cachingBehavior == null) throw new IllegalArgumentException("'cachingBehavior' cannot be null");
		
		Logger.getInstance().v(Area.COMM.getValue() | Area.UI.getValue(), "PRE TRANSLATE: %1$s", urlString);
		String convertedUrlString = this.getUrlStringWithScalingFactor(urlString);
		Logger.getInstance().v(Area.COMM.getValue() | Area.UI.getValue(), "POST TRANSLATE: %1$s", convertedUrlString);
		
		if (callback != null) {
			ImageRequestState irs = this.convertedUrlToRequestStateMap.get(convertedUrlString);
			if (irs != null) {
				// Duplicate registrations of an equal callback are ignored so each callback is
				// notified only once.
				if (! irs.hasCallback(callback)) {
					irs.addCallback(callback);
				}
			} else {
				// Stores the URL as passed in, with its fragment, because callbacks get that
				// string back and not the scaled one.
				irs = new ImageRequestState(urlString);
				irs.addCallback(callback);
				this.convertedUrlToRequestStateMap.put(convertedUrlString, irs);
			}
		}
		
		URI uri = null;
		try {
			uri = new URI(convertedUrlString);
		} catch (URISyntaxException e) {
			throw new IllegalArgumentException(String.format(Locale.US, "Failed to parse URI [%1$s]", convertedUrlString));
		}
		
		// Checked on the original URL because the scaled URL has had its fragment removed.
		if (this.urlHasFragmentSuppressingCache(urlString)) {
			cachingBehavior = CacheBehavior.DO_NOT_CACHE;
		}
		SubmittableWork work = CommManagerHolder.getInstance().getWork(uri, Request.RequestMethod.GET, null, null, true, requestPriority, cachingPriority, cachingBehavior);
		
		GetImageTask task = new GetImageTask(work, convertedUrlString);
		
		// handle synchronous fetch or asynchronous fetch
		if (isAsynchronous) {
			AsyncTaskUtils.executeOnExecutor(task, this.threadpool);
			resultDetails = new AsyncRequestDetails(work);
		} else {
			//handle synchronous fetch
			Bitmap result = null;
			// Runs the task body on the calling thread, so a synchronous fetch blocks on the
			// network when the image is in neither cache. onPostExecute never runs, so registered
			// callbacks are not notified from here.
			GetImageResult gir = task.doInBackground();
			if (gir != null) {
				result = gir.bitmap;
			}
			if (result == null) {
				resultDetails = new DataResponse(false, HttpURLConnection.HTTP_OK,
												 new ClientError(4, "Response bitmap did not load"), null, null, work);
			} else {
				resultDetails = new DataResponse(true, HttpURLConnection.HTTP_OK, null, result, null, work);
				if (callback != null) {
					ImageRequestState syncIrs = this.convertedUrlToRequestStateMap.get(convertedUrlString);
					if (syncIrs != null) {
						syncIrs.removeCallback(callback);
						if (syncIrs.callbackFetchStartTimePairs.isEmpty()) {
							this.convertedUrlToRequestStateMap.remove(convertedUrlString);
						}
					}
				}
			}
			// handle synchrnous "fetch from cache" because the image may not have been in the cache
			if (result == null && CacheBehavior.GET_ONLY_FROM_CACHE.equals(cachingBehavior)) {
				SubmittableWork newWork = CommManagerHolder.getInstance().getWork(uri, Request.RequestMethod.GET, null, 
																			null, true, requestPriority, cachingPriority, CacheBehavior.NORMAL);
				task = new GetImageTask(newWork, convertedUrlString);
				AsyncTaskUtils.executeOnExecutor(task, this.threadpool);
			}
		}
		
		// Every task is recorded so cancel can stop them all. Entries are removed by cancel or
		// when an asynchronous task finishes.
		if (this.convertedUrlToTaskListMap.containsKey(convertedUrlString)) {
			this.convertedUrlToTaskListMap.get(convertedUrlString).add(task);
		} else {
			ArrayList<GetImageTask> taskList = new ArrayList<ImageManager.GetImageTask>(1);
			taskList.add(task);
			this.convertedUrlToTaskListMap.put(convertedUrlString, taskList);
		}
		
		return resultDetails;
	}
	

	/**
	 * Cancels any {@link IImageCallback} equal to 'callback' registered for the same 'url'
	 * that was passed into the fetch method.
	 * <p>
	 * Cancels the media while it is being fetched. If media has already been fetched, cancel will not remove 
	 * fetched media from cache.  It is possible for cancel not to do anything.</p>
	 * @param urlString - The url that was passed into the fetch method
	 * @param callback - The callback that was passed into the fetch method.  This value may be <b>null</b>
	 * @see fetch
	 */
	public void cancel(String urlString, IImageCallback callback) {
		// A null callback removes nothing, but if no callbacks are left it still cancels all tasks
		// for the URL.
		if (urlString != null) {
			String convertedUrlString = this.getUrlStringWithScalingFactor(urlString);
			ImageRequestState irs = this.convertedUrlToRequestStateMap.get(convertedUrlString);
			if (irs != null) {
				if (callback != null) {
					irs.removeCallback(callback);
				}
				// Network work is only cancelled once no callback still wants the image.
				if (irs.callbackFetchStartTimePairs.isEmpty()) {
					this.convertedUrlToRequestStateMap.remove(convertedUrlString);
					if (this.convertedUrlToTaskListMap.containsKey(convertedUrlString)) {
						for (GetImageTask task : this.convertedUrlToTaskListMap.get(convertedUrlString)) {
							AsyncTaskUtils.cancelTask(task, true);
						    if(task.getWork() != null) {
							    CommManagerHolder.getInstance().cancel(task.getWork().getId(), true);
						    }
						}
						this.convertedUrlToTaskListMap.remove(convertedUrlString);
					}
				}
			}
		}
	}
	
	/**
	 * Cancels any {@link IImageCallback} equal to 'callback' that was
	 * passed into the fetch method.
	 * <p>
	 * Cancels the media while it is being fetched. If media has already been fetched, cancel will not remove
	 * fetched media from cache.  It is possible for cancel not to do anything.</p>
	 * @param callback - The callback that was passed into the fetch method.  This value may be <b>null</b>
	 * @see fetch
	 */
	public void cancel(IImageCallback callback) {
		if (null == callback) {
			return;
		}

        // Works on a copy because cancel(url, callback) removes entries from the map during the
        // loop. The copy's keys are already scaled, and scaling a URL with no fragment returns it
        // unchanged.
        HashMap<String, ImageRequestState> clonedMap = (HashMap<String, ImageRequestState>) this.convertedUrlToRequestStateMap.clone();
		Set<String> urlSet = clonedMap.keySet();
		for (String urlString : urlSet) {
			this.cancel(urlString, callback);
		}
	}
	
	private static class ImageRequestState {
		// callbacks are weakreferenced
		private final ArrayList<CallbackFetchStartTimePair> callbackFetchStartTimePairs;
		private final String originalUrl;
		public ImageRequestState(String url) {
			this.originalUrl = url;
			this.callbackFetchStartTimePairs = new ArrayList<ImageManager.CallbackFetchStartTimePair>();
		}
		private boolean hasCallback(IImageCallback callback) {
			boolean result = false;
			if (callback != null) {
				for (CallbackFetchStartTimePair callbackFetchStartTimePair : this.callbackFetchStartTimePairs) {
					// Entries whose callback has been collected return null here and never match.
					if (callback.equals(callbackFetchStartTimePair.callbackRef.get())) {
						result = true;
						break;
					}
				}
			}
			return result;
		}
		private void addCallback(IImageCallback callback) {
			if (callback != null) {
				this.callbackFetchStartTimePairs.add(new CallbackFetchStartTimePair(callback, System.currentTimeMillis()));
			}
		}
		public void removeCallback(IImageCallback callback) {
			for (int i = this.callbackFetchStartTimePairs.size() - 1; i >= 0; i--) {
				CallbackFetchStartTimePair callbackFetchStartTimePair = this.callbackFetchStartTimePairs.get(i);
				// Iterates backwards so removing index i does not skip the next element.
				if (callback.equals(callbackFetchStartTimePair.callbackRef.get())) {
					this.callbackFetchStartTimePairs.remove(i);
				}
			}
		}
	}
	
	private static class CallbackFetchStartTimePair {
		private WeakReference<IImageCallback> callbackRef;
		private long fetchStartTime;
		public CallbackFetchStartTimePair(IImageCallback callback, long fetchStartTime) {
			this.callbackRef = new WeakReference<IImageCallback>(callback);
			this.fetchStartTime = fetchStartTime;
		}
	}
	
	public String getUrlStringWithScalingFactor(String urlString) {
		String[] splitUrl = urlString.split("#");
		String convertedUrlString = splitUrl[0];
		String scalingFactor = this.getImageScalingFactor(splitUrl);
		if (scalingFactor != null) {
			Matcher imageUrlMatcher = this.imageUrlPattern.matcher(convertedUrlString);
			// The pattern is greedy and unanchored at the end, so the last png/gif/jpg/jpeg suffix
			// is used. A query string after it stays in the URL after the suffix.
			if (imageUrlMatcher.find() && (2 == imageUrlMatcher.groupCount())) {
				String baseFlightPlan = imageUrlMatcher.group(1);
				String postfix = imageUrlMatcher.group(2);
				convertedUrlString = baseFlightPlan + scalingFactor + postfix;
			}
		}
		return convertedUrlString;
	}
	
	private boolean urlHasFragmentSuppressingCache(String url) {
		boolean urlHasSuppressingFragment = false;
		// Only the text between the first and second '#' is searched for "no-dcache" among its
		// '&'-separated parts.
		String [] splitUrl = url.split("#");
		if(splitUrl.length > 1) {
			String fragment = splitUrl[1];
			if (!TextUtils.isEmpty(fragment)) {
				String [] split = fragment.split("&");
				for (String str: split) {
					if (!TextUtils.isEmpty(str) && (NO_DCACHE).equals(str.trim())) {
						urlHasSuppressingFragment = true;
						break;
					}
				}
			}		
		}
		return urlHasSuppressingFragment;
	}
	
	/**
	 * @return scaling indicator, or Null if the url is missing the fragment altogether or if the image scalar does not advise any convert.
	 */
	private String getImageScalingFactor(String[] splitUrl) {
		String intermediateFlightPlanFactor = null;
		// Returns null when 1x is forced, when the device wants neither scale, or when there is no
		// fragment.
		if ((! this.configurationProvider.getForce1XImages()) && (this.shouldUse1_5xImages || this.shouldUse2xImages) && (splitUrl.length >= 2)) {
			String fragment = splitUrl[1];
			boolean has1_5xIndicator = false;
			boolean has2xIndicator = false;
			String[] splitFragment = fragment.split("&");
			for (String str : splitFragment) {
				if (INDICATOR_1_5x.equalsIgnoreCase(str)) {
					has1_5xIndicator = true;
				} else if (INDICATOR_2x.equalsIgnoreCase(str)) {
					has2xIndicator = true;
				}
			}
			// 2x needs the "2x" fragment token, a 2x-capable device and the configuration switch.
			// Otherwise a "1_5x" token gives 1.5x, even on 2x devices.
			if (has2xIndicator && this.shouldUse2xImages && this.configurationProvider.getAllow2XImageFetching()) {
				intermediateFlightPlanFactor = SCALING_FACTOR_2x;
			} else if (has1_5xIndicator && (this.shouldUse1_5xImages || this.shouldUse2xImages)) {
				intermediateFlightPlanFactor = SCALING_FACTOR_1_5x;
			}
        }
		return intermediateFlightPlanFactor;
	}
	
	private class GetImageTask extends AsyncTask<Object, Void, GetImageResult> {		
		
		private SubmittableWork work;
		private final String convertedUrl;
		
		public GetImageTask(SubmittableWork work, String convertedUrlString) {
			this.work = work;
			this.convertedUrl = convertedUrlString;
		}
		
		protected SubmittableWork getWork() {
			return this.work;
		}
		
		@Override
		protected GetImageResult doInBackground(Object... arg0) {
			GetImageResult result = null;
			try {
				if (! AsyncTaskUtils.isTaskCancelled(this)) {
					Bitmap convertedImage = null; 
					// Try to get the image from the memory cache
					if (inMemoryImageCache != null) {
						convertedImage = inMemoryImageCache.imageForKey(this.convertedUrl);
					}
					
					// check the images bundled with the application
					if (convertedImage == null) {
						if (bundleCache != null) {
							convertedImage = bundleCache.imageForKey(convertedUrl);
						}
					}
					
					// If the image is not in either cache, retrieve it.
					if (convertedImage == null) {
					    Work enqueuedWork = CommManagerHolder.getInstance().enqueueWork(this.work);
					    // Kept so cancel targets the enqueued work's id.
					    this.work = enqueuedWork;
						Response httpResponse = enqueuedWork.get();
						byte[] responseBytes = httpResponse.getResponseBytes();
						// decodeByteArray returns null for bytes it cannot decode. That failure is
						// passed on in the result instead of being thrown.
						convertedImage = BitmapFactory.decodeByteArray(responseBytes, 0, responseBytes.length);
						
						if (configurationProvider.getEnableImageResponseTimeLogging()) {
							if (! httpResponse.isFromCache()) {
								if (convertedImage != null) {
									float determinationValue = ResponseTimeLoggingRandomSampler.nextFloat();
									float percentageToUse = ((float) configurationProvider.getImageResponseTimeLoggingSamplePercentage()) / 100f;
									// With 5 percent configured, percentageToUse is 0.05, so about
									// one in twenty network decodes is logged.
									if (determinationValue <= percentageToUse) {
										ImageManager.this.logImageResponseTime(convertedUrl, ((int) httpResponse.getResponseTimeMilliseconds()));
									}
								}
							}
						}
					}
					result = new GetImageResult(convertedImage);
					// Now save the image to the cache
					if (convertedImage != null && inMemoryImageCache != null) {
						// Bitmaps from the bundle are also cached here under the scaled URL.
						inMemoryImageCache.setImage(convertedUrl, convertedImage);
					}
				}
			} catch (Exception e) {
				Logger.getInstance().e(Area.COMM.getValue() | Area.UI.getValue(), e, "Failed image");
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(GetImageResult result) {
			// Runs on the main thread, so the maps are only changed there.
			List<GetImageTask> taskList = ImageManager.this.convertedUrlToTaskListMap.get(this.convertedUrl);
			if (taskList != null) {
				taskList.remove(this);
				if (taskList.isEmpty()) {
					ImageManager.this.convertedUrlToTaskListMap.remove(this.convertedUrl);
				}
			}
			ImageManager.this.handleGetImageResult(this.convertedUrl, result);
		}
	}
	
	static class GetImageResult {
		private final Bitmap bitmap;
		
		public GetImageResult(Bitmap bitmap) {
			this.bitmap = bitmap;
		}
	}
	
	private void notifyCallbacks(String request, DataResponse fetchResponse) {
		// Removing the state means later fetches of this URL start a new callback list.
		ImageRequestState irs = this.convertedUrlToRequestStateMap.remove(request);
		if (irs != null) {
			String originalKey = irs.originalUrl;
			for (CallbackFetchStartTimePair callbackFetchStartTimePair : irs.callbackFetchStartTimePairs) {
				IImageCallback imageCallback = callbackFetchStartTimePair.callbackRef.get();
				if (imageCallback != null) {
					imageCallback.receivedResponse(originalKey, fetchResponse);
				}
			}
		}
	}
	
	private void logImageResponseTime(String flightPlanUrl, int durationMs) {
		JSONObject eventData = new JSONObject();
		try {
			eventData.put("event_type", ImageManager.EventTypeNetworkImageResponseReceived);
			eventData.put("duration_ms", durationMs);
			eventData.put("image_url", flightPlanUrl);
			this.skLogger.logPersistentEvent(eventData);
			
		} catch (JSONException e) {
			Logger.getInstance().w(Area.COMM.getValue() | Area.UI.getValue(), e, "logImageResponseTime() failed");
		}
	}
	
	private void handleGetImageResult(String request, GetImageResult result) {
		ImageRequestState irs = this.convertedUrlToRequestStateMap.get(request);
		if (irs != null) {
			DataResponse fetchResponse = null;
			// The status is HTTP_OK even on failure. Success is signalled by the first argument.
			if (result == null || result.bitmap == null) {
				fetchResponse = new DataResponse(false, HttpURLConnection.HTTP_OK,
												 new ClientError(4, "Response bitmap did not load"), null);
			} else {
				fetchResponse = new DataResponse(true, HttpURLConnection.HTTP_OK, null, result.bitmap);
			}
			this.notifyCallbacks(request, fetchResponse);
		}
	}
	
	public interface ConfigurationProvider {
		public boolean getAllow2XImageFetching();
		public boolean getForce1XImages();
		public boolean getEnableImageResponseTimeLogging();
		public int getImageResponseTimeLoggingSamplePercentage();
	}
}

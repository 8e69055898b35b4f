/*
 * Loads bitmaps for image URLs on Android. Each URL is first rewritten to a density-specific
 * variant based on its '#' fragment, then served from the in-memory image cache or bundle cache on
 * the main thread, or else by a background task that tries the pinned image store, the disk cache
 * and the network in turn. Requests are made on the main thread, and fetch keeps one
 * ImageRequestState per converted URL, so concurrent callers of the same URL share one
 * GetImageTask. The task runs on a private thread pool and hands its GetImageResult to
 * handleGetImageResult on the main thread. That method fills the caches, may pin or disk-cache the
 * bitmap, and notifies every still-reachable callback, while cancel removes callbacks and stops
 * the task once none remain.
 */
package com.melmetro.app.fetchers.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Looper;
import android.util.Log;

import com.melmetro.app.application.DeviceInfo;
import com.melmetro.app.application.SKLogger;
import com.melmetro.app.fetchers.ClientError;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.graphics.SKBitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URLStreamHandler;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageManager {
	private static final int KEEP_ALIVE = 1;
	/**
	 * Both timeouts are set on the first connection and again on each redirect hop.
	 */
	private static final int MILLIS_CONNECTION_TIMEOUT = 5000;
	private static final int MILLIS_SOCKET_TIMEOUT = 30000;
	private static final String TAG = ImageManager.class.getSimpleName();
	/**
	 * The indicators are matched as '&'-separated tokens in the URL fragment, and the matching
	 * scaling factor is inserted just before the file extension.
	 */
	private static final String SCALING_FACTOR_1_5x = "@1_5x";
	private static final String SCALING_FACTOR_2x = "@2x";
	private static final String INDICATOR_1_5x = "1_5x";
	private static final String INDICATOR_2x = "2x";
	/**
	 * This fragment token stops a network-loaded image from being written to the disk cache; it is
	 * matched case-sensitively, unlike the scale indicators.
	 */
	private static final String NO_DCACHE = "no-dcache";
	
	/**
	 * The pool is sized from the processor count; for example, 4 processors give 5 core and 9
	 * maximum threads.
	 */
	private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
	private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
	private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;	
	private final ExecutorService threadpool;
	
	/**
	 * One float is drawn per callback to decide whether that callback's response time is logged.
	 */
	private Random responseTimeLoggingRandomSampler;	
	
	/**
	 * This value is written as event_type in every response-time record.
	 */
	public static final int EventTypeNetworkImageResponseReceived = 420002;
	
	SKDiskCache diskCache;
	ImageCache imageCache;
	BundleCache bundleCache;
	DeviceInfo deviceInfo;
	SKBitmapFactory bitmapFactory;
	private PinnedImageStore pinnedImageStore;
	private ConfigurationProvider configurationProvider;
	private SKLogger skLogger;
	
	boolean shouldUse1_5xImages = false;
	boolean shouldUse2xImages = false;
	
	/**
	 * The map is keyed by converted URL and holds one entry per request in flight. It is used
	 * without locking, so fetch, cancel and onPostExecute all touch it on the main thread.
	 */
	HashMap<String,ImageRequestState> convertedUrlToRequestStateMap;
	boolean showUrls;
	/**
	 * Because the first group is greedy, the last image extension in the URL is the one split off;
	 * matching is case-sensitive, so '.PNG' is not rewritten.
	 */
	Pattern imageUrlPattern;

	public interface ConfigurationProvider {
		public boolean getEnableImageResponseTimeLogging();
		public boolean getForce1XImages();
		public boolean getAllow2XImageFetching();		
		public int getImageResponseTimeLoggingSamplePercentage();
	}
	
	public ImageManager( DeviceInfo deviceInfo, SKDiskCache diskCache, ImageCache imageCache, BundleCache bundleCache, SKBitmapFactory bitmapFactory, PinnedImageStore pinnedImageStore, SKLogger skLogger, ConfigurationProvider configurationProvider, boolean showUrls) {
		this.diskCache = diskCache;
		this.imageCache = imageCache;
		this.bundleCache = bundleCache;
		this.bitmapFactory = bitmapFactory;
		this.pinnedImageStore = pinnedImageStore;		
		this.skLogger = skLogger;		
		
		// Idle threads above the core count end after KEEP_ALIVE seconds; because the
		// LinkedBlockingQueue is unbounded, tasks wait in it once all core threads are busy
		// instead of adding threads.
		threadpool = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
		
		
		this.showUrls = showUrls;
		convertedUrlToRequestStateMap = new HashMap<String,ImageRequestState>();
		imageUrlPattern = Pattern.compile("(.*)(\\.(?:png|gif|jpg|jpeg))");		
		this.deviceInfo = deviceInfo;
		// screen layout 3 is large, 4 is xlarge
		shouldUse1_5xImages = (3 == deviceInfo.getScreenLayout()) ||
				(240 == deviceInfo.getScreenDensity());
		// Density 320 or more counts as 2x, while 1.5x needs density exactly 240 or the large
		// layout; a large-layout device at density 320 sets both flags.
		shouldUse2xImages = (4 == deviceInfo.getScreenLayout()) ||
				(320 <= deviceInfo.getScreenDensity());			
		responseTimeLoggingRandomSampler = new Random();
		this.configurationProvider = configurationProvider;		
	}
	

	// call this method to see if we can query the tables to get a bitmap with no work on a background thread
	public Bitmap findBitmapInCache(String url) {
		// Returns null while a request for the same converted URL is in flight, even if a cached
		// copy exists, so the caller then goes through fetch and joins that request.
		Bitmap bitmap = null;
		if( url != null ) {
			String convertedUrl = getUrlStringWithScalingFactor(url);
			ImageRequestState requestState = convertedUrlToRequestStateMap.get(convertedUrl);
			if( requestState == null ) {				
				bitmap = findImageInCache(convertedUrl);
			}
		}
		return bitmap;
	}
	
	
	/**
	 * The memory cache is checked first, then the bundle cache; a bundle hit is copied into the
	 * memory cache so later lookups stop at the first step.
	 */
	private Bitmap findImageInCache(String convertedUrl) {
		Bitmap bitmap = null;
		if ( imageCache != null ) {
			bitmap = imageCache.imageForKey(convertedUrl);
		}
		if( bitmap == null && bundleCache != null ) {
			bitmap = bundleCache.imageForKey(convertedUrl);
			imageCache.setImage(convertedUrl, bitmap);
		}
		return bitmap;
	}
	
	
	/**
	 * True only while a request exists and its task was started disk-only; a later full fetch
	 * replaces that task and makes this false.
	 */
	public boolean isFetchingFromDiskCacheOnly(String url) {
		String convertedUrl = getUrlStringWithScalingFactor(url);
		ImageRequestState requestState = convertedUrlToRequestStateMap.get(convertedUrl);
		return requestState != null && requestState.task != null && requestState.task.fromDiskCacheOnly;
	}
	
	
	public void fetch( String url, IImageCallback callback ) {
		fetch(url, callback, false, null);
	}
	
	public void fetchFromDiskCache( String url, IImageCallback callback ) {
		fetch(url, callback, true, null);
	}
	
	
	public void fetchAndPinForIdentifier(String url, IImageCallback callback, String identifier ) {
		fetchAndPinForIdentifier(url, callback, identifier, null );
	}
	
	
	/**
	 * The identifier is registered before fetching so that maybePinImage sees the converted URL as
	 * pinned when the bitmap arrives, including on an immediate memory-cache hit.
	 */
	public void fetchAndPinForIdentifier(String url, IImageCallback callback, String identifier, URLStreamHandler urlStreamHandler ) {
		String convertedUrl = getUrlStringWithScalingFactor(url);
		pinnedImageStore.addIdentifierForImage(convertedUrl, identifier);
		fetch(url, callback, false, urlStreamHandler );
	}
	
	// unpin image
	public void unpinForIdentifier(String url, String identifier ) {
		String convertedUrl = getUrlStringWithScalingFactor(url);
		pinnedImageStore.unpinImageWithIdentifier(convertedUrl, identifier);
	}
	
	public void unpinPrefixExcludingIdentifierSet( String prefix, Set<String> identifierSet ) {
		pinnedImageStore.unpinPrefixExcludingIdentifierSet(prefix, identifierSet);
	}
	
	public boolean hasPinnedImageForUrl( String url ) {
		String convertedUrl = getUrlStringWithScalingFactor(url);
		return pinnedImageStore.hasImageForPinnedUrl(convertedUrl);
	}

	private void fetch( String url, IImageCallback callback, boolean fromDiskCacheOnly, URLStreamHandler urlStreamHandler ) {
		assert( Looper.getMainLooper().getThread() == Thread.currentThread() );
		
		if( url != null && callback != null ) {
			if( showUrls ) {
				Log.v(ImageManager.class.getName(), String.format("PRE TRANSLATE: %1$s", url));
			}
			String convertedUrl = getUrlStringWithScalingFactor(url);
			if( showUrls ) {
				Log.v(ImageManager.class.getName(), String.format("POST TRANSLATE: %1$s", convertedUrl));
			}
			
			ImageRequestState requestState = convertedUrlToRequestStateMap.get(convertedUrl);
			// When joining an existing request, a callback is added only once, so it keeps its
			// first start time for response-time logging.
			if( requestState != null ) {
				// we are already working on this url
				
				// takes care of duplicate calls for the same url & callback
				if( !requestState.hasCallback(callback) ) {
					requestState.addCallback(callback);
				}
				
				// A full fetch that arrives while only a disk-only task runs replaces that task;
				// the request state and its callbacks stay in the map, so the new task's result
				// reaches all of them.
				if( !fromDiskCacheOnly && requestState.task.fromDiskCacheOnly ) {
					// we are changing the task from fromDiskCacheOnly to 
					// not fromDiskCacheOnly
					requestState.task.cancel(true);					
					requestState.task = new GetImageTask(convertedUrl, pinnedImageStore, diskCache, this, false, urlStreamHandler);
					executeTask(requestState.task);
				}
				
			} else {
				// A memory or bundle cache hit answers synchronously on the calling thread and
				// creates no request state.
				Bitmap cached = findImageInCache(convertedUrl);
				if ( cached != null ) {
					// if the image is already in the image cache then give it back
					DataResponse resp = new DataResponse(true,200,null,cached);
					callback.receivedResponse(url, resp);
					
					maybePinImage( convertedUrl, cached);
					
				} else {
					// kick off the async task and store it away
					GetImageTask task = new GetImageTask(convertedUrl, pinnedImageStore, diskCache, this, fromDiskCacheOnly, urlStreamHandler);
					ImageRequestState newRequestState = new ImageRequestState(url, task);
					newRequestState.addCallback(callback);
					// The state is stored before the task starts so calls arriving before it
					// finishes join this request.
					convertedUrlToRequestStateMap.put(convertedUrl, newRequestState);
					
					executeTask(task);
				}
			}
		}
	}
	
	/**
	 * Pins only when some identifier has pinned the converted URL and the store lacks its bitmap,
	 * and the write runs on the pool.
	 */
	private void maybePinImage(String convertedUrl, Bitmap image) {
		if( pinnedImageStore.isPinnedUrl(convertedUrl) ) {
			if( !pinnedImageStore.hasImageForPinnedUrl(convertedUrl) ) {
				PinImageTask task = new PinImageTask(pinnedImageStore, convertedUrl, image);
				executeTask(task);
			}
		}				
	}
	
	/**
	 * Removes every entry for this callback; the request is dropped and its task cancelled only
	 * when the list is empty, so other callers of the same URL still get the result.
	 */
	public void cancel( String url, IImageCallback callback ) {
		assert( Looper.getMainLooper().getThread() == Thread.currentThread() );
		if( url != null && callback != null ) {
			String convertedUrl = getUrlStringWithScalingFactor(url);
			ImageRequestState requestState = convertedUrlToRequestStateMap.get(convertedUrl);
			if( requestState != null ) {
				requestState.removeCallback(callback);
				if( requestState.callbackFetchStartTimePairs.isEmpty() ){
					convertedUrlToRequestStateMap.remove(convertedUrl);
					requestState.task.cancel(true);
				}
			}		
		}
	}
	
	public void cancel( IImageCallback callback ) {
		assert( Looper.getMainLooper().getThread() == Thread.currentThread() );
		if( callback != null ) {
			// clone the map to get a key set of the requests to cancel
			// because when calling cancel it could remove items from
			// the map when it is iterating over it
			HashMap<String,ImageRequestState> clone = (HashMap<String,ImageRequestState>)convertedUrlToRequestStateMap.clone();
			// The keys are already converted URLs with no '#' fragment, so converting them again
			// inside cancel(url, callback) leaves them unchanged and each lookup finds its entry.
			Set<String> urls = clone.keySet();
			for( String url : urls ) {
				cancel(url, callback);
			}
		}		
	}
	
	
	/** Whether the image fetched for the url is its 2x version (the url offers one and this device takes it). */
	public boolean fetch2xVersion( String urlString ) {
		return urlString != null && SCALING_FACTOR_2x.equals(getImageScalingFactor(urlString.split("#")));
	}

	public String getUrlStringWithScalingFactor( String urlString ) {		
		String[] pieces = urlString.split("#");
		String result = pieces[0];
		// figure out the correct scaling factor to use
		String scalingFactor = getImageScalingFactor(pieces);
		
		// build the full url		
		if( scalingFactor != null ) {
			
			// detect image file
			Matcher matcher = imageUrlPattern.matcher(result);
			
			if( matcher.find() && matcher.groupCount() == 2) {
				String pathAndName = matcher.group(1);
				String extension = matcher.group(2);
				
				result = String.format("%1$s%2$s%3$s",pathAndName,scalingFactor,extension);
			}
		}
		
		return result;
	}
	
	
	private String getImageScalingFactor(String[] pieces) {
		String scalingFactor = null;
		
		if( !configurationProvider.getForce1XImages() && 
				(shouldUse1_5xImages || shouldUse2xImages) && 
				pieces.length >= 2) {
			String hashFragment = pieces[1];
			boolean found1_5x = false;
			boolean found2x = false;
			String[] fragmentPieces = hashFragment.split("&");
			for( String piece : fragmentPieces ) {
				if( INDICATOR_1_5x.equalsIgnoreCase(piece) ) {
					found1_5x = true;
				} else if( INDICATOR_2x.equalsIgnoreCase(piece) ) {
					found2x = true;
				}
			}
			
			if( found2x && shouldUse2xImages && 
					configurationProvider.getAllow2XImageFetching() ) {
				scalingFactor = SCALING_FACTOR_2x;
			} else if( found1_5x && (shouldUse1_5xImages || shouldUse2xImages) ) {
				scalingFactor = SCALING_FACTOR_1_5x;
			}
		}		
		
		return scalingFactor;
	}
	
	
	private void notifyCallbacks( String convertedUrl, DataResponse resp, ReturnSource returnSource ) {
		// Removing the state before calling back means a callback that fetches the same URL again
		// starts a new request instead of joining the finished one; callbacks already
		// garbage-collected are skipped.
		ImageRequestState requestState = convertedUrlToRequestStateMap.remove(convertedUrl);
		if( requestState != null ) {

			for( CallbackFetchStartTimePair pair : requestState.callbackFetchStartTimePairs ) {
				IImageCallback imageCallback = pair.callbackRef.get();
				if( imageCallback != null ) {
					
					if ( returnSource != null &&
							returnSource == ReturnSource.NETWORK &&
							configurationProvider.getEnableImageResponseTimeLogging() ) {
						// Each callback is sampled on its own: a setting of 25 gives 0.25, so
						// about a quarter of network responses are logged, each timed from when
						// its callback was added.
						float random = responseTimeLoggingRandomSampler.nextFloat();
						float percentage = configurationProvider.getImageResponseTimeLoggingSamplePercentage() / 100.0f;
						if ( random <= percentage ) {
							long fetchStartTime = pair.fetchStartTime;
							int durationMs = (int)(System.currentTimeMillis() - fetchStartTime);
							logImageResponseTime(convertedUrl, durationMs);
						}
					}
					
					imageCallback
						.receivedResponse(requestState.originalUrl, resp);
				}
			}
		}
	}
	
	
	/**
	 * A JSONException leaves the event unlogged and is not reported.
	 */
	private void logImageResponseTime(String imageUrl, int durationMs) {
		JSONObject imageResponseRecord = new JSONObject();
		try {
			imageResponseRecord.put("event_type", EventTypeNetworkImageResponseReceived);
			imageResponseRecord.put("duration_ms", durationMs);
			imageResponseRecord.put("image_url", imageUrl);
			skLogger.logPersistentEvent(imageResponseRecord);
		} catch (JSONException e) {
		}
	}
	
	/**
	 * Image loads, pin writes and disk writes all compete for the threads of this one pool.
	 */
	private void executeTask( AsyncTask task ) {
		task.executeOnExecutor(threadpool);
	}
	
	/**
	 * Writes a bitmap to the pinned store off the main thread; it has no completion step.
	 */
	private static class PinImageTask extends AsyncTask<Object,Void,Void> {
		private String convertedUrl;
		private Bitmap bitmap;
		private PinnedImageStore pinnedImageStore;
		private PinImageTask( PinnedImageStore pinnedImageStore, String convertedUrl, Bitmap bitmap ) {
			this.pinnedImageStore = pinnedImageStore;
			this.convertedUrl = convertedUrl;
			this.bitmap = bitmap;
		}

		@Override
		protected Void doInBackground(Object... params) {			
			pinnedImageStore.pinImage(convertedUrl, bitmap);
			return null;
		}
	}
	
	/**
	 * Re-encodes the bitmap as PNG before storing, so the disk cache holds PNG bytes whatever
	 * format was downloaded; Android ignores the quality value for PNG.
	 */
	private static class AddBytesToDiskCacheTask extends AsyncTask<Object,Void,Void> {
		private SKDiskCache diskCache;
		private String convertedUrl;
		private Bitmap bitmap;
		private AddBytesToDiskCacheTask( SKDiskCache diskCache, String convertedUrl, Bitmap bitmap ) {
			this.diskCache = diskCache;
			this.convertedUrl = convertedUrl;
			this.bitmap = bitmap;
		}

		@Override
		protected Void doInBackground(Object... params) {			
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
			diskCache.addBytesToCacheInternal(convertedUrl, outputStream.toByteArray());
			return null;
		}
	}
	
	private static class GetImageTask extends AsyncTask<Object,Void, GetImageResult>{
		private String convertedUrl;
		private PinnedImageStore pinnedImageStore;
		private SKDiskCache skDiskCache;
		private ImageManager imageManager;
		public boolean fromDiskCacheOnly;
		private URLStreamHandler urlStreamHandler;
		
		public GetImageTask( String convertedUrl, 
				PinnedImageStore pinnedImageStore, 
				SKDiskCache skDiskCache, 
				ImageManager imageManager,
				boolean fromDiskCacheOnly,
				URLStreamHandler urlStreamHandler ) {
			this.convertedUrl = convertedUrl;
			this.pinnedImageStore = pinnedImageStore;
			this.skDiskCache = skDiskCache;
			this.imageManager = imageManager;
			this.fromDiskCacheOnly = fromDiskCacheOnly;
			this.urlStreamHandler = urlStreamHandler;
		}
		
		@Override
		protected GetImageResult doInBackground(Object... params) {
			Bitmap bitmap = null;
			GetImageResult result = null;
			// Cancellation is checked between slow steps so a cancelled task skips the remaining
			// sources; AsyncTask does not call onPostExecute once a task is cancelled, so no
			// result is delivered.
			if( !this.isCancelled() ) {
				
				// first check the pinned image store
				bitmap = pinnedImageStore.getImage(convertedUrl);
				
				if ( bitmap != null ) {
					result = new GetImageResult(ReturnSource.PINNED_IMAGE_STORE, bitmap );
				} else if( !this.isCancelled() ) {
				
					// now check the disk cache
					byte[] bitmapBytes = skDiskCache.getBytesFromCacheInternal(convertedUrl);
					if( !this.isCancelled() ) {
						if( bitmapBytes != null ) {
							try {
								// A decode that returns null or runs out of memory falls through
								// to the network step unless the task is disk-only.
								bitmap = BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length);
								if( bitmap != null ) {
									return new GetImageResult(ReturnSource.DISK_CACHE, bitmap);
								}
							} catch (OutOfMemoryError e) {								
								e.printStackTrace();
							}
						}

						if( !this.isCancelled() && !fromDiskCacheOnly ) {
							// if it is not in the disk cache then follow the url
							InputStream is = null;
							try {
								// When a stream handler is given, it is used to open this URL and
								// every redirect target.
								java.net.URL url = new java.net.URL(null, convertedUrl, urlStreamHandler);
								HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
								urlConnection.setConnectTimeout(MILLIS_CONNECTION_TIMEOUT);
								urlConnection.setReadTimeout(MILLIS_SOCKET_TIMEOUT);
								urlConnection.connect();
																										
								int statusCode = urlConnection.getResponseCode();
								
								// check to see if it is a redirect
								while(statusCode == HttpURLConnection.HTTP_MOVED_TEMP ||
										statusCode == HttpURLConnection.HTTP_MOVED_PERM) {
									urlConnection.disconnect();
									java.net.URL redirectURL;
									if ((null != urlConnection.getURL())
											&& !urlConnection.getURL().toString().equals(convertedUrl) ) {
										redirectURL = new java.net.URL(null, urlConnection.getURL().toString(), urlStreamHandler);
									} else {
										String headerLocation = urlConnection.getHeaderField("Location");
										if (headerLocation == null) {
											break; // no location!
										}
										redirectURL = new java.net.URL(null, headerLocation, urlStreamHandler);
									}
									urlConnection = (HttpURLConnection) redirectURL.openConnection();
									urlConnection.setConnectTimeout(MILLIS_CONNECTION_TIMEOUT);
									urlConnection.setReadTimeout(MILLIS_SOCKET_TIMEOUT);
									
									statusCode = urlConnection.getResponseCode();									
								}								
								
								is = urlConnection.getInputStream();
								// A stream that does not decode yields a NETWORK result with a
								// null bitmap, which handleGetImageResult treats as a failure.
								bitmap = BitmapFactory.decodeStream(is);
								return new GetImageResult( ReturnSource.NETWORK, bitmap );

							} catch (Exception e) {
								// Any exception leaves the result null, which is also reported as
								// a failure.
								Log.d(TAG,e.toString());
							} finally {

								if (is != null) {
									try {
										is.close();
									} catch (IOException e) {
										Log.d(TAG,e.toString());
									}
								}
							}
						}
					}
				}
				
			}
			return result;	
		}
		
		@Override
	    protected void onPostExecute(GetImageResult result) {
			// Runs on the main thread, where the request map may be touched.
			imageManager.handleGetImageResult(convertedUrl,result);	        
	    }			
	}
	
	/**
	 * Records where a task found its bitmap, which decides pinning, disk caching and whether
	 * response time is logged.
	 */
	private enum ReturnSource {
		PINNED_IMAGE_STORE,
		DISK_CACHE,
		NETWORK
	}
	
	private static class GetImageResult {
		public ReturnSource returnSource;
		public Bitmap bitmap;
		public GetImageResult( ReturnSource returnSource, Bitmap bitmap) {
			this.returnSource = returnSource;
			this.bitmap = bitmap;
		}
	}
	
	/**
	 * The bitmap goes into the memory cache even if every caller has cancelled, so a later fetch
	 * finds it at once; disk writes and callbacks happen only while the request state still
	 * exists.
	 */
	private void handleGetImageResult( String convertedUrl, GetImageResult result ) {
		Bitmap bitmap;
		if( result != null && result.bitmap != null ) {
			bitmap = result.bitmap;

			imageCache.setImage(convertedUrl, bitmap);
			
			// only store it if it didn't come from the PinnedImageStore
			if( result.returnSource != ReturnSource.PINNED_IMAGE_STORE ) {
				// if this url is a pinned url then store it in the pinned cache
				maybePinImage( convertedUrl, result.bitmap );
			}
			
			ImageRequestState requestState = convertedUrlToRequestStateMap.get(convertedUrl);
			if( requestState != null ) {
				// Check to see if it needs to get stored in the disk cache
				if( result.returnSource == ReturnSource.NETWORK ) {				
					// Pinned URLs are kept by the pinned store, so they are not also written to
					// the disk cache.
					if( !pinnedImageStore.isPinnedUrl(convertedUrl) ) {
					
						boolean noDCache = false;
						String[] pieces = requestState.originalUrl.split("#");
						if (pieces.length > 1) {
							String[] fragmentPieces = pieces[1].split("&");
							for (String fragment : fragmentPieces) {
								if (NO_DCACHE.equals(fragment)) {
									noDCache = true;
									break;
								}
							}
						}
	
						if (diskCache != null && noDCache == false) {
							AddBytesToDiskCacheTask task = new AddBytesToDiskCacheTask(diskCache, convertedUrl, bitmap);
							executeTask(task);
						}
					}
				}
			
				// at this point the bitmap is set in the imageCache so when we ask for the image again
				// it will get it
				DataResponse resp = new DataResponse(true,200,null,bitmap);				
				notifyCallbacks( convertedUrl, resp, result.returnSource );
			} 
		} else {
			// Failures still report status 200, with a ClientError attached. The return source is
			// null when the task threw or returned nothing, so no response time is logged.
			DataResponse dataResponse = new DataResponse(false,200,new ClientError(4, "Response bitmap did not load"),null);
			notifyCallbacks( convertedUrl, dataResponse, result == null ? null : result.returnSource );
		}    
	}
	
	public boolean isFetchingConvertedUrl( String convertedUrl ) {
		return convertedUrlToRequestStateMap.containsKey(convertedUrl);
	}
	
	public int numUrlsBeingFetched() {
		return convertedUrlToRequestStateMap.size();
	}
	
	public int numCallbacksForConvertedUrl( String convertedUrl ) {
		// The converted URL must be in the map, since the state it maps to is used without a null
		// check.
		return convertedUrlToRequestStateMap.get(convertedUrl).callbackFetchStartTimePairs.size();		
	}

    public void fetch(String url, IImageCallback callback, URLStreamHandler urlStreamHandler) {
        fetch(url, callback, false, urlStreamHandler);
    }
	
	private static class ImageRequestState {
		private String originalUrl;
		private ArrayList<CallbackFetchStartTimePair> callbackFetchStartTimePairs;
		private GetImageTask task;
		
		public ImageRequestState( String originalUrl, GetImageTask task ) {
			this.originalUrl = originalUrl;
			this.task = task;
			callbackFetchStartTimePairs = new ArrayList<CallbackFetchStartTimePair>();
		}
		
		// this should only be done on the main thread
		private boolean hasCallback( IImageCallback callback ) {
			boolean result = false;
			if( callback != null ) {
				for( CallbackFetchStartTimePair pair : callbackFetchStartTimePairs ) {
					// Compares by equals against each still-reachable weak referent; collected
					// entries never match.
					if ( callback.equals(pair.callbackRef.get()) ) {
						result = true;
						break;
					}
				}
			}
			return result;
		}
		
		private void addCallback( IImageCallback callback ) {
			if( callback != null ) {
				callbackFetchStartTimePairs.add(new CallbackFetchStartTimePair(callback,System.currentTimeMillis()));
			}
		}
		
		public void removeCallback( IImageCallback callback ) {
			// Iterating backwards lets matches be removed by index without skipping the next
			// element, and every match is removed.
			for(int i=callbackFetchStartTimePairs.size()-1;i>=0;i--) {
				if ( callback.equals(callbackFetchStartTimePairs.get(i).callbackRef.get()) ) {
					callbackFetchStartTimePairs.remove(i);
				}
			}
		}
	}
	
	/**
	 * The weak reference lets a callback's owner be collected while a request is pending. Its
	 * entry stays in the list and is ignored on notification, but it keeps the list non-empty, so
	 * cancel does not stop the task.
	 */
	private static class CallbackFetchStartTimePair {
		private WeakReference<IImageCallback> callbackRef;
		private long fetchStartTime;
		public CallbackFetchStartTimePair( IImageCallback callback, long fetchStartTime ) {
			this.callbackRef = new WeakReference<IImageCallback>(callback);
			this.fetchStartTime = fetchStartTime;
		}
	}
	
}

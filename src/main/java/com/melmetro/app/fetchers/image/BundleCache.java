package com.melmetro.app.fetchers.image;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles retrieving images from a bundle.
 */
public class BundleCache 
{
	/** The resources which to pull images from. */
	private Resources res;
	
	/** An integer identifier for a raw bundle file. */
	private int bundleFileResId;
	
	/** The base URL authority; matching URLs are reduced to their path to form the local key. */
	private String baseUrlString;
	
	/** The bundle data cache. */
	private JSONObject bundleData;

	/**
	 * Constructor.
	 * @param res The resources which to pull images from.
	 * @param resId An integer identifier for a raw bundle file.
	 * @param baseUrlString The base URL authority; matching URLs are reduced to their path to form the local key.
	 */
	public BundleCache(Resources res, int resId, String baseUrlString) 
	{
		this.res = res;
		this.bundleFileResId = resId;
		this.baseUrlString = baseUrlString;
	}

	/**
	 * Checks the cache for the given image and returns it. Returns null if not found.
	 * 
	 * @param key
	 * @return the bitmap for the given key
	 */
	public Bitmap imageForKey(String key) 
	{
		Bitmap bitmap = null;
		if (key != null) 
		{
			JSONObject bundleInfo = bundleData();
			if (bundleInfo != null)
			{
				String imageKey = key;
				Uri url = Uri.parse(key);
				// Only keys whose authority equals the base authority are reduced to their path;
				// all other keys are looked up as given.
				if (baseUrlString.equals(url.getAuthority())) 
				{
					String path = url.getPath();
					if (path == null) 
					{
						return bitmap;
					}
					imageKey = path;
				}

				// Strip off the v-tag between the last '@' and the extension
				int vMarker = imageKey.lastIndexOf('@');
				int dotMarker = imageKey.lastIndexOf('.');
				StringBuffer keyBuffer = new StringBuffer(imageKey);
				if (vMarker >= 0) 
				{
					int startStrippedFilename = vMarker;
					int endStrippedFilename = dotMarker > vMarker ? dotMarker : imageKey.length();
					keyBuffer.delete(startStrippedFilename, endStrippedFilename);
				}
				String bundleKey = keyBuffer.toString();

				String value = bundleInfo.optString(bundleKey, null);
				if (value != null) 
				{
					// The bundle maps each key to a drawable name, which is resolved to a resource
					// id at lookup time.
					int id = res.getIdentifier(value, "drawable", "com.melmetro.app");
					bitmap = BitmapFactory.decodeResource(res, id);
				}
			}
		}

		return bitmap;
	}

	/**
	 * Lazily get a JSONObject for the bundle data. Once loaded successfully, the data is reused.
	 */
	private JSONObject bundleData() 
	{
		// Null is returned when the resource is missing or unreadable or its content is not valid
		// JSON.
		JSONObject bundleInfo = null;
		if (bundleData != null) 
		{
			bundleInfo = bundleData;
		} 
		else 
		{
			StringBuilder temp = new StringBuilder();
			try 
			{
				// Load the bundle data
				InputStream is = res.openRawResource(bundleFileResId);
				BufferedReader reader = new BufferedReader(new InputStreamReader(is));
				String line;
				// Lines are joined without separators, which the JSON parser does not need.
				while ((line = reader.readLine()) != null)
				{
					temp.append(line);
				}
				reader.close();
				bundleInfo = new JSONObject(temp.toString());
			} 
			catch (Resources.NotFoundException e)
			{
				Log.e(getClass().getSimpleName(), e.toString());
			} 
			catch (FileNotFoundException e) 
			{
				Log.e(getClass().getSimpleName(), e.toString());
			} 
			catch (IOException e) 
			{
				Log.e(getClass().getSimpleName(), e.toString());
			} 
			catch (JSONException e) 
			{
				Log.e(getClass().getSimpleName(), e.toString());
			}
			// A failed load leaves the field null, so the next call tries to read the bundle
			// again.
			this.bundleData = bundleInfo;
		}
		return bundleInfo;
	}
}

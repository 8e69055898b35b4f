/*
 * Resolves image keys to bitmaps packaged with the app, using a JSON object read from a raw
 * resource that maps keys to drawable names. imageForKey normalizes the key, looks it up in that
 * object, then finds the named drawable and decodes it. The JSON is parsed on the first lookup and
 * kept in a field. If reading or parsing fails, null is stored, so the next lookup tries again.
 */
package com.melmetro.fetchers.image;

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
 * Cache for images accompanying an application distribution.
 */
public class BundleCache {

	private Resources res;
	private JSONObject bundleData;
	private int bundleFileResId;
	private String baseUrlString;
	
	public BundleCache(Resources res, int bundleFileResId, String baseUrlString) {
		this.res = res;
		this.bundleFileResId = bundleFileResId;
		this.baseUrlString =  baseUrlString;
	}
	
	public Bitmap imageForKey(String key) {
		Bitmap bitmap = null;
		if (key != null) {
			JSONObject data = bundleData();
			if (data != null) {
				Uri imageUri = Uri.parse(key);
				String realKey;
				if (baseUrlString.equals(imageUri.getAuthority())) {
					realKey = imageUri.getPath();
					if (realKey == null) return null;
				} else {
					realKey = key;
				}
				
				// Strip the scaling factor (e.g. "@2x") so every variant maps to the same bundled image
				int atPos = realKey.lastIndexOf('@');
				int dotPos = realKey.lastIndexOf('.');
				StringBuffer buffer = new StringBuffer(realKey);
				if (atPos >= 0) {
					buffer.delete(atPos, dotPos > atPos ? dotPos : realKey.length());
				}
				String resourceName = data.optString(buffer.toString(), null);
				if (resourceName != null) {
					// get ID
					int resourceId = res.getIdentifier(resourceName, "drawable", "com.melmetro.app");
					bitmap = BitmapFactory.decodeResource(res, resourceId);
				}
			}
		}
		return bitmap;
	}
	
	private JSONObject bundleData() {
		JSONObject jo = null;
		if (this.bundleData != null) {
			jo = this.bundleData;
		} else {
			StringBuilder json = new StringBuilder();
			try {
			    InputStream inputStream = res.openRawResource(this.bundleFileResId);
			    BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
			    String line; 
				while ((line = in.readLine()) != null) {
					json.append(line);
				}
				in.close();
				jo = new JSONObject(json.toString());
			} catch (Resources.NotFoundException e) {
				Log.e(this.getClass().getSimpleName(), e.toString());
			} catch (FileNotFoundException e) {
				Log.e(this.getClass().getSimpleName(), e.toString());
			} catch (IOException e) {
				Log.e(this.getClass().getSimpleName(), e.toString());
			} catch (JSONException e) {
				Log.e(this.getClass().getSimpleName(), e.toString());
			}
			this.bundleData = jo;
			jo = this.bundleData;
		}
		return jo;
	}
	
}

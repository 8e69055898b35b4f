package com.melmetro.app.util;

import android.content.res.Resources;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SKJSONUtils {

	/**
	 * Joins all lines into one string, dropping the line breaks. Returns null for a null stream or
	 * a read error.
	 */
	private static String readFile(InputStream in) {
		String input = null;
		if (in != null) { 
			StringBuilder builder = new StringBuilder();
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(in));
				String line = null;
				while ((line = reader.readLine()) != null) {
					builder.append(line);
				}
				// The reader is not closed if readLine throws.
				reader.close();
				input = builder.toString();
			} catch (Resources.NotFoundException e) {
				Log.e(SKJSONUtils.class.getName(), e.toString());
			} catch (FileNotFoundException e) {
				Log.e(SKJSONUtils.class.getName(), e.toString());
			} catch (IOException e) {
				Log.e(SKJSONUtils.class.getName(), e.toString());
			}
		} 
		return input;
	}
	
	/**
	 * Helper method for loading a JSON array from an input stream
	 * 
	 * @param in
	 * @return the parsed array, or null on failure
	 */
	public static JSONArray loadJSONArrayFromFile(InputStream in) {
		JSONArray input = null;
		try {
			String contents = readFile(in);
			// Null contents mean a read failure, and null is returned rather than an empty array.
			if( contents != null ) {
				input = new JSONArray(contents);
			}
		} catch (JSONException e) {
			Log.e(SKJSONUtils.class.getName(), e.toString());
		}
		return input;
	}
	
	/**
	 * Helper method for loading a JSON object from an input stream
	 * 
	 * @param in
	 * @return the parsed object, or null on failure
	 */
	public static JSONObject loadJSONObjectFromFile(InputStream in) {
		JSONObject input = null;
		try {
			String contents = readFile(in);
			if( contents != null ) {
				input = new JSONObject(contents);
			}
		} catch (JSONException e) {
			Log.e(SKJSONUtils.class.getName(), e.toString());
		}
		return input;
	}
	
	/**
	 * Helper method for details
	 * 
	 * @param inputStream
	 * @return the parsed object, or null on failure
	 */
	public static JSONObject loadDetailsFromFile(InputStream inputStream) {
		// Does the same as loadJSONObjectFromFile, but reads and parses the stream inline with one
		// combined try block.
		JSONObject details = null;
		if (inputStream != null) { 
			StringBuilder json = new StringBuilder();
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
				String line = null;
				while ((line = reader.readLine()) != null) {
					json.append(line);
				}
				reader.close();
				// A parse failure is caught below, so null is returned rather than an exception
				// thrown.
				details = new JSONObject(json.toString());
			} catch (Resources.NotFoundException e) {
				Log.e(SKJSONUtils.class.getName(), e.toString());
			} catch (FileNotFoundException e) {
				Log.e(SKJSONUtils.class.getName(), e.toString());
			} catch (IOException e) {
				Log.e(SKJSONUtils.class.getName(), e.toString());
			} catch (JSONException e) {
				Log.e(SKJSONUtils.class.getName(), e.toString());
			}
		} 
		return details;
	}


}

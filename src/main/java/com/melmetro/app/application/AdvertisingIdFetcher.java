package com.melmetro.app.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.ads.identifier.AdvertisingIdClient.Info;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.melmetro.app.util.ExecutorServiceUtils;

import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AdvertisingIdFetcher {
	
	public static final String PREFS_NAME = "com.melmetro.app.advertising";
	public static final String PREF_KEY_ADVERTISING_ID = "advertising_id";
	public static final int MAX_RETRIES = 5;
	
	/**
	 * One worker and a queue of one let at most one fetch run and one wait. Extra submissions are
	 * rejected.
	 */
	public static final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS,
			new ArrayBlockingQueue<Runnable>(1));
	
	public final Context context;
	public int retryCount = 0;
	public volatile String cachedAdvertisingId = null;
	public SharedPreferences prefs;
	public Future<Info> pendingFuture = null;
	
	public AdvertisingIdFetcher(Context context){
		this.context = context;
		this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
	
	public Future<Info> fetchAdvertisingIdAsync(){
		try {
			if(TextUtils.isEmpty(cachedAdvertisingId)){
				cachedAdvertisingId = prefs.getString(PREF_KEY_ADVERTISING_ID, null);
			}
			// This check and the submit are not atomic. A submission that slips through is either
			// queued or rejected, and a rejection is ignored.
			if(executor.getActiveCount() <= 0){
				//only fetch the advertising id if there is not an ongoing fetching
				Callable<Info> advertisingIdInfoTask = new Callable<Info>(){
					@Override
					public Info call() {
						Info info = fetchAdvertisingIdInfo();
						String fetchedId = info != null ? info.getId() : null;//info can be null
						// Preferences are written only when the id changes. A null id, for example
						// with ad tracking limited, is stored as well.
						if (!TextUtils.equals(cachedAdvertisingId, fetchedId)) {
		                    cachedAdvertisingId = fetchedId;
		                    SharedPreferences.Editor editor = prefs.edit();
		                    editor.putString(PREF_KEY_ADVERTISING_ID , fetchedId);
		                    editor.commit();
						}
						return info;
					}
				};
				try{
					pendingFuture = ExecutorServiceUtils.submit(advertisingIdInfoTask, executor);
				}catch(RejectedExecutionException e){
					//a rejected fetch is not fatal, the next call can start a new one.
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pendingFuture;
	}
	
	public Info fetchAdvertisingIdInfo() {
		Info info = null;
		try {
			info = AdvertisingIdClient.getAdvertisingIdInfo(context);
		} catch (IOException e) {
			return null;

		} catch (GooglePlayServicesRepairableException e) {
			// A repairable failure is retried recursively, at most MAX_RETRIES times in total for
			// this fetcher because retryCount is never reset.
			if (retryCount < MAX_RETRIES) {
				++retryCount;
				info = fetchAdvertisingIdInfo();
			}
			return info;

		} catch (GooglePlayServicesNotAvailableException e) {
			// Google Play Services are not available, nothing to do
			return null;
		}

		if(info.isLimitAdTrackingEnabled()){
			// the user opted out of ad tracking, so the identifier is not used
            return null;
		}
		return info;
	}

	
	/*
	 * returns the advertising id, which could be null when the user opted out of ad tracking or while it is being fetched;
	 */
	@org.jetbrains.annotations.Nullable
	public String getAdvertisingId(){
		// The value returned may be the one left by the previous fetch, since the new fetch runs
		// asynchronously.
		fetchAdvertisingIdAsync();//will not cause any extra fetching if there is currently one ongoing.
		return cachedAdvertisingId;
	}
}

package com.melmetro.app.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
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

public class AdvertisingIDCaller {
  private static final String PREFERENCES_NAME = "com.melmetro.app.advertising";
  private static final String ADVERTISING_ID = "advertising_id";
  private static final int RETRY_LIMIT = 5;

  /**
   * One worker and a queue of one: at most one fetch runs and one waits; a further submit is
   * rejected.
   */
  private static final ThreadPoolExecutor advertisingIdExecutor = new ThreadPoolExecutor(
      1,
      1,
      0L,
      TimeUnit.SECONDS,
      new ArrayBlockingQueue<Runnable>(1)
  );

  private final Context context;
  private int retries = 0;
  private SharedPreferences sharedPreferences;
  /**
   * Volatile because the background callable writes it while callers on other threads read it.
   */
  private volatile String advertisingId = null;
  private Future<AdvertisingIdClient.Info> advertisingIdFuture = null;

  public AdvertisingIDCaller(final Context context){
    this.context = context;
    this.sharedPreferences = context.getSharedPreferences(PREFERENCES_NAME,0);
  }

  /**
   * Gets the current advertising ID from the OS.
   * If the limit ad call returns true, return null.
   */
  public AdvertisingIdClient.Info getAdvertisingInfoFromOS(){
    AdvertisingIdClient.Info adinfo = null;
    try{
      adinfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
    } catch (IOException exception){
      //fails to connect to google play services. No retries.
    } catch (GooglePlayServicesRepairableException exception) {
      //Retry up to 5 times.
      if (retries < RETRY_LIMIT) {
        retries++;
        return getAdvertisingInfoFromOS();
      } else {
        return null;
      }
    } catch (GooglePlayServicesNotAvailableException exception){
      //Google Play services not available on the device. No retries.
    }
    // When the user limits ad tracking, the info is dropped, so the stored id becomes null on the
    // next change check.
    if (adinfo!=null && adinfo.isLimitAdTrackingEnabled()){
      adinfo = null;
    }
    return adinfo;
  }

  /**
   * Starts a background refresh if none is running and returns the currently known advertising id value.
   */
  public String getCurrentAdvertisingIdValue(){
    getAdvertisingIdFuture();
    // May still hold the persisted or earlier value; the refresh started above finishes later.
    String advertisingId = this.advertisingId;
    return advertisingId;

  }

  /**
   * Gets the advertising ID info future.
   * Updates the latest advertising ID in a persistant SharedPreference instance.
   * Only makes 1 concurrent call to Google... any calls that are made while serial advertising ID call is pending use the persisted ID.
   */
  public Future<AdvertisingIdClient.Info> getAdvertisingIdFuture(){
    try {

      // Seed from the persisted value so callers get an id before the first OS fetch completes.
      if (TextUtils.isEmpty(advertisingId)) {
        advertisingId = sharedPreferences.getString(ADVERTISING_ID, null);
      }

      // A fetch is already running; hand back its future instead of starting another.
      if (advertisingIdExecutor.getActiveCount()>0){
        return advertisingIdFuture;
      }
      Callable<AdvertisingIdClient.Info> advertisingIdCallable = new Callable<AdvertisingIdClient.Info>() {
        @Override
        public AdvertisingIdClient.Info call() {
          AdvertisingIdClient.Info advertisingIdInfo = getAdvertisingInfoFromOS();

          String advertisingValue = null;
          if (advertisingIdInfo!=null){
            advertisingValue = advertisingIdInfo.getId();
          }

          // Writes only on change, so a null result after a known id clears the stored id too.
          if (!TextUtils.equals(advertisingId, advertisingValue)){
            advertisingId = advertisingValue;
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(ADVERTISING_ID,advertisingId);
            // commit writes synchronously; this runs on the executor thread, not the caller's.
            editor.commit();
          }
          return advertisingIdInfo;
        }
      };
      try{
        advertisingIdFuture = ExecutorServiceUtils.submit(advertisingIdCallable, advertisingIdExecutor);
      }
      catch (RejectedExecutionException e) {
        //ignore this.. just means another advertising ID fetch is pending...
      }
    }
    catch (Exception e){
      // Any other failure is logged only; the caller still gets whatever future is held.
      e.printStackTrace();
    }
    return advertisingIdFuture;
  }

}

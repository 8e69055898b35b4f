/*
 * Manages merchant reference data. It schedules a background job, keeps the data's last-modified
 * time in SharedPreferences, fetches remote data and dates through MerchantService, and parses
 * merchant CSV text into raw rows plus a map of CsvMerchant keyed by display name, filtered by
 * country. The instance methods catch and log exceptions and return null or do nothing, rather
 * than throwing to the caller.
 */
package com.microblink;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.microblink.core.Retailer;
import com.microblink.core.Storage;
import com.microblink.core.Timberland;
import com.microblink.core.internal.StringUtils;
import com.microblink.internal.CsvParser;
import com.microblink.internal.CsvReader;
import com.microblink.internal.CsvRow;
import com.microblink.internal.services.merchants.MerchantService;
import com.microblink.internal.services.merchants.MerchantServiceImpl;


import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Only the application context is held, so a repository never keeps an Activity alive.
 */
final class MerchantRepository {
  
  public static final String ASSETS_PATH = "microblink/merchant-names-all.alp";
  public static final String FILE_NAME = "merchant-names-all.alp";
  
  private static final String BANNER_ID_KEY = "Banner ID";
  private static final String CA = "CA";
  private static final String CALL_MERCHANT_JOB = "CALL_MERCHANT";
  private static final String CHANNEL_KEY = "Channel";
  private static final String COUNTRY_KEY = "Country";
  private static final String FUEL_BANNER_ID_KEY = "banner_if_fuel_found";
  private static final String INTERNAL_DIRECTORY = "/microblink/internal/merchants/";
  private static final String LAST_MODIFIED = "LAST_MODIFIED";
  private static final String LOGO_TEXT_MERCHANT_NAME_KEY = "Logo-Text_Merchant_Name";
  private static final String MERCHANT_NAME_KEY = "Merchant Name";
  private static final String SHARED_PREFERENCES = "com.microblink.MERCHANTS";
  private static final String US = "US";
  
  @NonNull
  private final Context context;
  
  @NonNull
  private final MerchantService service;
  
  public MerchantRepository(@NonNull final Context context) {
    this.context = context.getApplicationContext();
    this.service = new MerchantServiceImpl();
  }
  
  /**
   * Queues unique periodic work named CALL_MERCHANT that runs CSVMerchantWorker every 8 hours, and
   * only while a network is connected. Because of REPLACE, calling this again cancels the existing
   * schedule and puts the new request in its place.
   */
  public static void callMerchants(@NonNull final Context context) {
    final Constraints merchantConstraints = new Constraints.Builder()
      .setRequiredNetworkType(NetworkType.CONNECTED)
      .build();
    final PeriodicWorkRequest request =
      new PeriodicWorkRequest.Builder(CSVMerchantWorker.class, 8L, TimeUnit.HOURS)
        .setConstraints(merchantConstraints)
        .build();
    WorkManager.getInstance(context).enqueueUniquePeriodicWork(CALL_MERCHANT_JOB, ExistingPeriodicWorkPolicy.REPLACE, request);
  }
  
  public static File directory(@NonNull final Context context) {
    return new File(context.getFilesDir(), INTERNAL_DIRECTORY);
  }
  
  /**
   * Points to the merchant file inside the folder that directory returns.
   */
  public static File file(@NonNull final Context context) {
    return new File(context.getFilesDir(), INTERNAL_DIRECTORY + FILE_NAME);
  }
  
  @NonNull
  private static SharedPreferences sharedPreferences(@NonNull final Context context) {
    return Storage.get(context, SHARED_PREFERENCES);
  }
  
  /**
   * commit writes synchronously, which is why the method is marked for worker threads and the lint
   * warning is suppressed. A failed write is only logged.
   */
  @SuppressLint("ApplySharedPref")
  @androidx.annotation.WorkerThread
  public void cacheLastModified(final long lastModified) {
    try {
      sharedPreferences(context)
        .edit()
        .putLong(LAST_MODIFIED, lastModified)
        .commit();
    } catch (final Exception exception) {
      Timberland.e(exception);
    }
  }
  
  @androidx.annotation.Nullable
  public Date cachedLastModified() {
    try {
      // -1 is the sentinel for "never stored", so a stored value of exactly -1 also comes back as
      // null.
      final long timestamp = sharedPreferences(context).getLong(LAST_MODIFIED, -1);
      return timestamp != -1 ? new Date(timestamp) : null;
    } catch (final Exception exception) {
      Timberland.e(exception);
    }
    
    return null;
  }
  
  public void clearLastModified() {
    try {
      // apply writes asynchronously, so the value may still be on disk for a short time after this
      // returns.
      sharedPreferences(context).edit().remove(LAST_MODIFIED).apply();
    } catch (final Exception exception) {
      Timberland.e(exception);
    }
  }
  
  /**
   * Returns the kept rows as field lists, paired with merchants keyed by display name. It returns
   * null if reading or parsing fails at any point.
   */
  @androidx.annotation.Nullable
  public Pair<List<List<String>>, Map<String, CsvMerchant>> csv(
    @NonNull final String country,
    @NonNull final String text
  ) {
    try {
      final CsvReader reader = new CsvReader();
      // Treats the first line as a header, so fields can be looked up by column name, as the
      // lookups below do.
      reader.containsHeader(true);
      
      final CsvParser parser = reader.parse(
        new ByteArrayInputStream(text.getBytes()),
        StandardCharsets.UTF_8
      );
      
      final List<List<String>> rows = new ArrayList<>();
      final Map<String, CsvMerchant> merchants = new HashMap<>();
      
      CsvRow row;
      try {
      while ((row = parser.nextRow()) != null) {
        // A row with no country counts as US.
        final String rowCountry = !StringUtils.isNullOrEmpty(row.field(COUNTRY_KEY))
          ? row.field(COUNTRY_KEY)
          : US;
        
        // A row is kept when it matches the requested country, or when the two countries are US
        // and CA in either direction. For example, a request for "ca" keeps rows marked "CA" and
        // "US" but skips one marked "MX".
        final boolean shouldRowIncluded = country.equalsIgnoreCase(rowCountry);
        final boolean canUseUSMerchants = US.equalsIgnoreCase(rowCountry) && CA.equalsIgnoreCase(country);
        final boolean canUseCanadianMerchants = CA.equalsIgnoreCase(rowCountry) && US.equalsIgnoreCase(country);
        
        if (!shouldRowIncluded && !canUseUSMerchants && !canUseCanadianMerchants) {
          continue;
        }
        
        // A row with no fields is left out of rows but still goes through the map logic below.
        final int fieldCount = row.fieldCount();
        if (fieldCount > 0) {
          final List<String> fields = new ArrayList<>();
          for (int i = 0; i < fieldCount; i ++) {
            fields.add(row.field(i));
          }
          
          rows.add(fields);
        }
        
        // The key is the Logo-Text name when it is non-empty, and otherwise the Merchant Name.
        String keyName = !StringUtils.isNullOrEmpty(row.field(MERCHANT_NAME_KEY))
          ? row.field(MERCHANT_NAME_KEY)
          : null;
        
        final String displayName = row.field(LOGO_TEXT_MERCHANT_NAME_KEY);
        if (!StringUtils.isNullOrEmpty(displayName)) {
          keyName = displayName;
        }
        
        final String merchantName = row.field(MERCHANT_NAME_KEY);
        // A row without a Merchant Name is never mapped. An existing key is overwritten only by a
        // row from the exact requested country. So for "CA", a CA row replaces an earlier US entry
        // with the same key, but a US row never replaces an entry that is already there.
        if (
          !StringUtils.isNullOrEmpty(keyName) &&
          !StringUtils.isNullOrEmpty(merchantName) &&
          (!merchants.containsKey(keyName) || shouldRowIncluded)
        ) {
          try {
            final String bannerIdString = row.field(BANNER_ID_KEY);
            final String channel = row.field(CHANNEL_KEY);
            final String fuelBannerId = row.field(FUEL_BANNER_ID_KEY);
            
            // Falls back to the unknown retailer's banner id. A banner value that cannot be parsed
            // is logged and the fallback is kept.
            int bannerId = Retailer.UNKNOWN.bannerId();
            if (!StringUtils.isNullOrEmpty(bannerIdString)) {
              try {
                bannerId = Integer.parseInt(bannerIdString);
              } catch (final Throwable throwable) {
                Timberland.e(throwable);
              }
            }
            
            merchants.put(keyName, new CsvMerchant(bannerId, merchantName, channel, fuelBannerId));
          } catch (final Exception exception) {
            Timberland.e(exception);
          }
        }
      }
      
      } finally {
        // Runs whether or not the loop throws, so the parser is always closed.
        parser.close();
      }
      return new Pair<>(rows, merchants);
    } catch (final Exception exception) {
      Timberland.e(exception);
    }
    
    return null;
  }
  
  /**
   * Passes straight through to the service. It may return null.
   */
  @androidx.annotation.Nullable
  public Date lastModified() {
    return service.lastModified();
  }
  
  @androidx.annotation.Nullable
  public String merchants() {
    return service.merchants();
  }
  
}

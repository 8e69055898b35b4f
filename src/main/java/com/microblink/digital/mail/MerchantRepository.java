/*
 * Supplies the set of merchants from two sources: a JSON copy kept in shared preferences and a
 * remote fetch that refreshes that copy. fetchAll starts both on the given executor and completes
 * once both finish, whatever their outcome, listing the cached task first and the remote task
 * second. Both paths fall back to the built-in defaults when they find nothing usable or hit an
 * exception.
 */
package com.microblink.digital.mail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.Gson;
import com.microblink.core.Storage;
import com.microblink.core.Timberland;
import com.microblink.core.internal.CollectionUtils;
import com.microblink.core.internal.SerializationUtils;
import com.microblink.core.internal.StringUtils;
import com.microblink.digital.Merchant;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;

import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Executor;

@Instrumented
public final class MerchantRepository implements MerchantSource2 {

  @NonNull
  public final Context appContext;

  /**
   * Fallback set returned by the fetcher and both cache paths; because storeMerchants caches any
   * non-empty set, a failed fetch writes these defaults into the cache too.
   */
  public static final Set<Merchant> DEFAULT_MERCHANTS = CollectionUtils.newHashSet(
      new Merchant("Instacart", "orders@instacart.com"),
      new Merchant("Walmart", "help@walmart.com"),
      new Merchant("Sam's Club", "transaction@samsclub.com"),
      new Merchant("Peapod", "yourfriends@peapod.com"),
      new Merchant("Jet", "orders@jet.com"),
      new Merchant("Costco", "orderstatus@costco.com"),
      new Merchant("Target", "orders@oe.target.com"),
      new Merchant("Walmart Grocery", "grocery-wmt@walmart.com")
  );

  @SuppressLint("ApplySharedPref")
  @NonNull
  public final Task<Set<Merchant>> fetchRemoteMerchants(@NonNull Executor executor) {
    // continueWith without an executor runs storeMerchants on the main thread, after the fetcher
    // has finished on the executor.
    return Tasks.call(executor, new MerchantFetcher()).continueWith(this::storeMerchants);
  }

  @NonNull
  @Override
  public Task<List<Task<?>>> fetchAll(@NonNull Executor executor) {
    // whenAllComplete succeeds even when a task fails, so callers must inspect each task in the
    // returned list.
    return Tasks.whenAllComplete(CollectionUtils.newArrayList(
        fetchCachedMerchants(executor),
        fetchRemoteMerchants(executor)
    ));
  }

  @NonNull
  public final Task<Set<Merchant>> fetchCachedMerchants(@NonNull Executor executor) {
    return Tasks.call(executor, this::readCachedMerchants);
  }

  /**
   * Writes a non-empty result to the MERCHANTS key with a synchronous commit and returns it; an
   * empty or failed result, or an exception while saving, yields the defaults without writing.
   */
  private Set<Merchant> storeMerchants(Task<Set<Merchant>> result) {
    try {
      Set<Merchant> merchants = result.getResult();
      if (!CollectionUtils.isNullOrEmpty(merchants)) {
        Gson gson = SerializationUtils.gson;
        java.lang.reflect.Type type = new CachedMerchantsType(this).getType();
        String cache;
        if (!(gson instanceof Gson)) {
          cache = gson.toJson(merchants, type);
        } else {
          cache = GsonInstrumentation.toJson(gson, merchants, type);
        }
        if (!StringUtils.isNullOrEmpty(cache)) {
          preferences().edit().putString("MERCHANTS", cache).commit();
        }

        return merchants;
      }
    } catch (Exception e) {
      Timberland.e(e);
    }

    return DEFAULT_MERCHANTS;
  }

  @SuppressWarnings("unchecked")
  private Set<Merchant> readCachedMerchants() {
    try {
      // A missing key yields null, which leads to the defaults; a stored value that Gson cannot
      // parse is logged and also yields the defaults.
      final String cache = preferences().getString("MERCHANTS", null);
      if (!StringUtils.isNullOrEmpty(cache)) {
        Gson gson = SerializationUtils.gson;
        java.lang.reflect.Type type = new StoredMerchantsType(this).getType();

        return (Set<Merchant>) (!(gson instanceof Gson) ? gson.fromJson(cache, type)
            : GsonInstrumentation.fromJson(gson, cache, type));
      }
    } catch (Exception e) {
      Timberland.e(e);
    }

    return DEFAULT_MERCHANTS;
  }

  public final SharedPreferences preferences() {
    return Storage.get(appContext, "com.microblink.digital.MERCHANTS");
  }

  public MerchantRepository(@NonNull Context context) {
    Objects.requireNonNull(context);
    // Keeps the application context rather than the caller's context, so the repository does not
    // hold on to a shorter-lived one.
    appContext = context.getApplicationContext();
  }

}

/*
 * Per-provider store of sync dates, each method marked for worker threads: reading takes an int
 * day count, writing takes a long millisecond value, clearing takes providers.
 */
package com.microblink.digital.mail;

import androidx.annotation.NonNull;

import com.microblink.digital.Provider;


import java.util.Date;

public interface ProviderSyncStore {

  @androidx.annotation.WorkerThread
  @NonNull
  Date getSyncDate(@NonNull Provider provider, int days);

  @androidx.annotation.WorkerThread
  void setSyncDate(@NonNull Provider provider, long milisSince);

  @androidx.annotation.WorkerThread
  void clearSyncDates(@NonNull Provider... providers);

}

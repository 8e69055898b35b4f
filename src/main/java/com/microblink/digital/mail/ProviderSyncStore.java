package com.microblink.digital.mail;

import androidx.annotation.NonNull;

import com.microblink.digital.Provider;

import annotations.WorkerThread;

import java.util.Date;

/**
 * Records the last sync time per provider; all methods block and must run off the main thread.
 */
public interface ProviderSyncStore {

  @WorkerThread
  @NonNull
  Date getSyncDate(@NonNull Provider provider, int days);

  @WorkerThread
  void setSyncDate(@NonNull Provider provider, long milisSince);

  @WorkerThread
  void clearSyncDates(@NonNull Provider... providers);

}

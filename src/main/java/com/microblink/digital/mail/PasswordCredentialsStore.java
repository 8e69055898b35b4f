package com.microblink.digital.mail;

import androidx.annotation.NonNull;

import com.microblink.digital.PasswordCredentials;
import com.microblink.digital.Provider;

import annotations.WorkerThread;

import java.util.List;

/**
 * Stores password credentials; every method does blocking work and must run off the main thread.
 */
public interface PasswordCredentialsStore {

  @WorkerThread
  @NonNull
  List<PasswordCredentials> getCredentials();

  @WorkerThread
  void deleteFor(@NonNull Provider... providers);

  @WorkerThread
  boolean save(@NonNull PasswordCredentials credentials);

  @WorkerThread
  boolean delete(@NonNull PasswordCredentials credentials);

}

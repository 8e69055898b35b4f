/*
 * Storage contract for saved password credentials, each method marked for worker threads: list
 * all, save or delete one with a boolean result, or delete by providers.
 */
package com.microblink.digital.mail;

import androidx.annotation.NonNull;

import com.microblink.digital.PasswordCredentials;
import com.microblink.digital.Provider;


import java.util.List;

public interface PasswordCredentialsStore {

  @androidx.annotation.WorkerThread
  @NonNull
  List<PasswordCredentials> getCredentials();

  @androidx.annotation.WorkerThread
  void deleteFor(@NonNull Provider... providers);

  @androidx.annotation.WorkerThread
  boolean save(@NonNull PasswordCredentials credentials);

  @androidx.annotation.WorkerThread
  boolean delete(@NonNull PasswordCredentials credentials);

}

/*
 * Contract for starting every merchant lookup on an executor and returning all their finished
 * tasks together.
 */
package com.microblink.digital.mail;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;

import java.util.List;
import java.util.concurrent.Executor;

public interface MerchantSource2 {

  @NonNull
  Task<List<Task<?>>> fetchAll(@NonNull Executor executor);

}

/*
 * Gson body for the offline reply: offline is read from the SDK when the object is built, and
 * message is then built from that same value.
 */
package com.microblink.core.internal.services;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.microblink.core.BlinkReceiptCoreSdk;

final class NetworkOffline {

  @SerializedName("offline")
  private boolean offline = BlinkReceiptCoreSdk.networkOffline();

  @NonNull
  @SerializedName("message")
  private String message = "Offline Status: " + offline;

  public NetworkOffline() {
  }

  @Override
  public String toString() {
    return "NetworkOffline{" +
        "offline=" + offline +
        ", message='" + message + '\'' +
        '}';
  }
}

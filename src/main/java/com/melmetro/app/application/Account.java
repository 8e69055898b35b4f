/*
 * Abstract base for an app account: subclasses supply user, experiment and session-key data, while
 * getAdvertisingId builds a new AdvertisingIDCaller on each call and returns its current value.
 */
package com.melmetro.app.application;

import android.content.Context;

public abstract  class Account {

  protected Account() {}

  public String getAdvertisingId(final Context context){
    final AdvertisingIDCaller advertisingIDCaller = new AdvertisingIDCaller(context);
    return advertisingIDCaller.getCurrentAdvertisingIdValue();
  }

  public abstract String getUserId();
  public abstract boolean accountExists();
  public abstract String getExperimentId();
  public abstract byte[] getSessionKey();
  public abstract boolean matchesEncryptedSessionKey(String input);
}

/*
 * Dagger factory for NotificationCenter. get builds a new NotificationCenter on every call, and
 * the Singleton scope named in ScopeMetadata is not applied here. create returns one shared
 * factory held by InstanceHolder, whose static field is set when that class is first used.
 */
package com.melmetro.app.util;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@DaggerGenerated
@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
public final class NotificationCenter_Factory implements Factory<NotificationCenter> {
  @Override
  public NotificationCenter get() {
    return newNotificationCenter();
  }

  public static NotificationCenter_Factory create() {
    return InstanceHolder.getInstance();
  }

  public static NotificationCenter newNotificationCenter() {
    return new NotificationCenter();
  }

  public static final class InstanceHolder {
    public static final NotificationCenter_Factory INSTANCE = new NotificationCenter_Factory();

    private InstanceHolder() {
    }

    public static NotificationCenter_Factory getInstance() {
      return INSTANCE;
    }
  }
}

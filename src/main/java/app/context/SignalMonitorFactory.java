/*
 * Dagger factory that creates the object only when asked: get() reads a Context from the stored
 * provider and hands it to newInstance, so each call to get() builds a new instance. create() and
 * the constructor only wrap the provider and do no construction work.
 */
package app.context;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

/**
 * Dagger factory that builds an AppsFlyerAttribution from the application context.
 */
@DaggerGenerated
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@ScopeMetadata("javax.inject.Singleton")
public final class SignalMonitorFactory implements Factory<AppsFlyerAttribution> {
  /**
   * Nothing is read from this provider until get() runs, and a Context is fetched again on every
   * call.
   */
  public final Provider<Context> contextProvider;

  public SignalMonitorFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AppsFlyerAttribution get() {
    return newInstance(contextProvider.get());
  }

  public static SignalMonitorFactory create(Provider<Context> contextProvider) {
    return new SignalMonitorFactory(contextProvider);
  }

  /**
   * The static path that get() uses; callers with a Context already in hand can call it directly
   * and skip the provider.
   */
  public static AppsFlyerAttribution newInstance(Context context) {
    return new AppsFlyerAttribution(context);
  }
}

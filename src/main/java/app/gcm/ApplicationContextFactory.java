/*
 * Supplies OverlayListener instances to Dagger: get() pulls a Context from the injected provider
 * on each call and passes it to the static provide(), which constructs a new listener. Because
 * nothing is cached, every request yields a fresh instance.
 */
package app.gcm;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

/**
 * The qualifier metadata marks the injected Context as the application-context binding.
 */
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@ScopeMetadata
@DaggerGenerated
public final class ApplicationContextFactory implements Factory<OverlayListener> {
  public final Provider<Context> contextProvider;

  public ApplicationContextFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public OverlayListener get(){
    return provide(contextProvider.get());
  }

  public static ApplicationContextFactory create(Provider<Context> contextProvider) {
    return new ApplicationContextFactory(contextProvider);
  }

  public static OverlayListener provide(Context context) {
    return new OverlayListener(context);
  }
}

/*
 * Produces a ChuckerInterceptor from the Android Context given by the provider, through
 * NetworkModule.provideChuckerInterceptor. The scope metadata is empty, so nothing here marks the
 * binding as shared. Each get() reads the context and calls the module again.
 */
package app.injection2;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import com.chuckerteam.chucker.api.ChuckerInterceptor;

@DaggerGenerated
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@ScopeMetadata
public final class ApplicationContextSessionFactory implements Factory<ChuckerInterceptor> {
  public final Provider<Context> contextProvider;

  public ApplicationContextSessionFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ChuckerInterceptor get() {
    return provideSession(contextProvider.get());
  }

  public static ApplicationContextSessionFactory create(Provider<Context> contextProvider) {
    return new ApplicationContextSessionFactory(contextProvider);
  }

  /**
   * A null from the module throws NullPointerException here, before it can reach the client and
   * service factories that take this interceptor.
   */
  public static ChuckerInterceptor provideSession(Context context) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideChuckerInterceptor(context));
  }
}

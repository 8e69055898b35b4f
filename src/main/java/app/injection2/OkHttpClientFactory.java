/*
 * Builds the OkHttpClient binding from four inputs: authentication headers, JwtRetryAuthenticator,
 * application Context and Chucker interceptor. get() resolves them and passes them in that order
 * to NetworkModule.provideOkHttpClient. The Context is the one qualified as the application
 * context in the metadata, and the interceptor matches the type ApplicationContextSessionFactory
 * produces. ServiceV2Factory takes this client as input, so the V2 service uses whatever client
 * the module returns here.
 */
package app.injection2;

import android.content.Context;

import com.melmetro.network.headers.MelmetroAuthentication;
import com.melmetro.network.jwt.JwtRetryAuthenticator;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import com.chuckerteam.chucker.api.ChuckerInterceptor;

@DaggerGenerated
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@ScopeMetadata("javax.inject.Singleton")
public final class OkHttpClientFactory implements Factory<OkHttpClient> {
  public final Provider<MelmetroAuthentication> authenticationProvider;

  public final Provider<JwtRetryAuthenticator> authenticatorProvider;

  public final Provider<Context> contextProvider;

  public final Provider<ChuckerInterceptor> sessionProvider;

  public OkHttpClientFactory(Provider<MelmetroAuthentication> authenticationProvider,
      Provider<JwtRetryAuthenticator> authenticatorProvider, Provider<Context> contextProvider,
      Provider<ChuckerInterceptor> sessionProvider) {
    this.authenticationProvider = authenticationProvider;
    this.authenticatorProvider = authenticatorProvider;
    this.contextProvider = contextProvider;
    this.sessionProvider = sessionProvider;
  }

  @Override
  public OkHttpClient get() {
    // Because providers are read only at this point, a dependency that fails to build surfaces
    // during get(), not at factory construction.
    return provideOkHttpClient(authenticationProvider.get(), authenticatorProvider.get(), contextProvider.get(), sessionProvider.get());
  }

  public static OkHttpClientFactory create(Provider<MelmetroAuthentication> authenticationProvider,
      Provider<JwtRetryAuthenticator> authenticatorProvider, Provider<Context> contextProvider,
      Provider<ChuckerInterceptor> sessionProvider) {
    return new OkHttpClientFactory(authenticationProvider, authenticatorProvider, contextProvider, sessionProvider);
  }

  /**
   * Static entry for callers that already hold the four values. A null client from the module
   * throws NullPointerException.
   */
  public static OkHttpClient provideOkHttpClient(MelmetroAuthentication authentication,
      JwtRetryAuthenticator authenticator, Context context, ChuckerInterceptor session) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideOkHttpClient(authentication, authenticator, context, session));
  }
}

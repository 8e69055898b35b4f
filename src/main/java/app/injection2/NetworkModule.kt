/*
 * Builds the app's networking graph for Hilt. One Moshi setup with date, enum and polymorphic
 * adapters is wrapped in a converter factory, and all three Retrofit services here share it. Each
 * service is built against the base URL read synchronously from the data store, and each runs on
 * its own OkHttp client. The JWT auth service carries only the device interceptor, the main
 * service uses the shared cached client with the auth and JWT retry interceptors, and the legacy
 * service carries only the legacy interceptor. Qualified String bindings supply the client id and
 * secret, and the secret feeds the signing key derivation.
 */
package app.injection2

import android.content.Context
import app.config.ClientConfig
import app.crypto.SigningKeyGenerator
import com.chuckerteam.chucker.api.ChuckerInterceptor
import com.melmetro.datastore.MelmetroDataStore
import com.melmetro.datastore.stores.getBaseUrlSync
import com.melmetro.models.receipts.AdType
import com.melmetro.models.receipts.ConstraintPeriod
import com.melmetro.models.receipts.EngagementStatus
import com.melmetro.models.receipts.ReceiptScanRejectionReason
import com.melmetro.models.receipts.ReceiptScanStatus
import com.melmetro.network.api.MelmetroLegacyServiceV2
import com.melmetro.network.api.MelmetroServiceV2
import com.melmetro.network.dto.receipts.AdDto
import com.melmetro.network.dto.receipts.AwardDto
import com.melmetro.network.headers.MelmetroAuthentication
import com.melmetro.network.jwt.JwtAuthService
import com.melmetro.network.jwt.JwtRetryAuthenticator
import com.squareup.moshi.Moshi
import com.squareup.moshi.adapters.EnumJsonAdapter
import com.squareup.moshi.adapters.PolymorphicJsonAdapterFactory
import com.squareup.moshi.adapters.Rfc3339DateJsonAdapter
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import java.io.File
import java.util.Date
import java.util.concurrent.TimeUnit
import javax.inject.Qualifier
import javax.inject.Singleton
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention
import okhttp3.Cache
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * Installed in the singleton component, so each provider marked Singleton below yields one
 * instance for the whole application.
 */
@Module
@InstallIn(SingletonComponent::class)
object NetworkModule {

  /**
   * Provides the Chucker interceptor.
   */
  @Provides
  fun provideChuckerInterceptor(@ApplicationContext context: Context): ChuckerInterceptor {
    // Unscoped, so Hilt builds a new Chucker interceptor for each place that asks for one.
    return ChuckerInterceptor.Builder(context)
      .build()
  }

  /**
   * Provides the Moshi instance with the date, enum and polymorphic adapters.
   */
  @Provides
  fun provideMoshi(): Moshi {
    // Dates are read as RFC 3339 strings. The enum adapters have no fallback, so an unknown
    // constant fails parsing, while nullSafe turns a JSON null into null. AdDto picks its subclass
    // from the format_type field, matched against the AdType names, and AwardDto picks from the
    // type field, where only CurrencyAward is registered; with no default set, an unrecognised
    // label fails parsing.
    return Moshi.Builder()
      .add(Date::class.java, Rfc3339DateJsonAdapter().nullSafe())

      // Receipt scan status adapters
      .add(ReceiptScanStatus::class.java, EnumJsonAdapter.create(ReceiptScanStatus::class.java).nullSafe())
      .add(
        ReceiptScanRejectionReason::class.java,
        EnumJsonAdapter.create(ReceiptScanRejectionReason::class.java).nullSafe()
      )
      .add(EngagementStatus::class.java, EnumJsonAdapter.create(EngagementStatus::class.java).nullSafe())
      .add(ConstraintPeriod::class.java, EnumJsonAdapter.create(ConstraintPeriod::class.java).nullSafe())

      // Polymorphic adapters
      .add(
        PolymorphicJsonAdapterFactory.of(
          AdDto::class.java,
          "format_type"
        ).withSubtype(
          AdDto.ProductReceipt::class.java,
          AdType.ProductReceiptFormat.name
        ).withSubtype(
          AdDto.Bundle::class.java,
          AdType.BundleFormat.name
        )
      )
      .add(
        PolymorphicJsonAdapterFactory.of(AwardDto::class.java, "type")
          .withSubtype(
            AwardDto.CurrencyAward::class.java,
            "CurrencyAward"
          )
      )
      .build()
  }

  /**
   * Unscoped, and it wraps whichever Moshi Hilt supplies, so the three services parse with the
   * same adapter setup.
   */
  @Provides
  fun provideMoshiConverterFactory(moshi: Moshi): MoshiConverterFactory =
    MoshiConverterFactory.create(moshi)

  /**
   * Singleton, so this service and the base URL it was built with stay fixed for the life of the
   * application component.
   */
  @Singleton
  @Provides
  fun provideJwtAuthService(
    dataStore: MelmetroDataStore,
    melmetroAuthentication: MelmetroAuthentication,
    moshi: MoshiConverterFactory,
    chuckerInterceptor: ChuckerInterceptor
  ): JwtAuthService {
    // Read once, synchronously, when the service is first provided; a base URL changed later in
    // the data store does not reach this already-built service.
    var baseUrl = dataStore.getBaseUrlSync()
    val loggingInterceptor = HttpLoggingInterceptor()
    loggingInterceptor.level = HttpLoggingInterceptor.Level.BODY

    // A separate client with no cache that carries neither the auth interceptor nor the JWT retry
    // interceptor, so auth calls go out with only what the device interceptor adds.
    val okHttpClient = OkHttpClient.Builder()
      .addInterceptor(melmetroAuthentication.deviceInterceptor)  // Device info interceptor
      .build()

    val retrofit = Retrofit.Builder()
      .baseUrl(baseUrl)
      .client(okHttpClient)
      .addConverterFactory(moshi)
      .build()
    return retrofit.create(JwtAuthService::class.java)
  }

  /**
   * The one cached client behind the main service; as a singleton, all its calls share one
   * connection pool and one cache.
   */
  @Singleton
  @Provides
  fun provideOkHttpClient(
    melmetroAuthentication: MelmetroAuthentication,
    jwtRetryAuthenticator: JwtRetryAuthenticator,
    @ApplicationContext appContext: Context,
    chuckerInterceptor: ChuckerInterceptor
  ): OkHttpClient {

    val loggingInterceptor = HttpLoggingInterceptor()
    loggingInterceptor.level = HttpLoggingInterceptor.Level.NONE

    // The cache sits in http_cache under the app cache directory and holds at most 50 × 1024 ×
    // 1024 = 52,428,800 bytes.
    val cacheDir = File(appContext.cacheDir, "http_cache")
    val cacheSize = 50L * 1024 * 1024 // 50 MB

    // Interceptors run in the order added, so the JWT retry interceptor sees each request after
    // the auth interceptor has handled it, and sees each response before the auth interceptor
    // does.
    return OkHttpClient.Builder()
      .cache(Cache(cacheDir, cacheSize))
      .connectTimeout(30, TimeUnit.SECONDS)
      .readTimeout(60, TimeUnit.SECONDS)
      // Authentication interceptors
      .addInterceptor(melmetroAuthentication.authInterceptor)
      .addInterceptor(jwtRetryAuthenticator.interceptor)
      .build()
  }

  /**
   * Uses the shared singleton client, so main service calls get the cache, the 30 s connect and 60
   * s read timeouts, and both auth interceptors.
   */
  @Singleton
  @Provides
  fun provideMelmetroServiceV2(
    dataStore: MelmetroDataStore,
    okHttpClient: OkHttpClient,
    moshi: MoshiConverterFactory
  ): MelmetroServiceV2 {
    var baseUrl =
      dataStore.getBaseUrlSync()
    val retrofit = Retrofit.Builder()
      .baseUrl(baseUrl)
      .client(okHttpClient)
      .addConverterFactory(moshi)
      .build()
    return retrofit.create(MelmetroServiceV2::class.java)
  }

  // Qualifier for Client ID
  @Qualifier
  @Retention(AnnotationRetention.BINARY)
  annotation class ClientIdKey

  // Qualifier for Client Secret
  @Qualifier
  @Retention(AnnotationRetention.BINARY)
  annotation class ClientSecretKey

  /**
   * Provides Client ID from configuration.
   */
  @Singleton
  @Provides
  @ClientIdKey
  fun provideClientIdValue(): String {
    // The two qualifiers keep this String apart from the secret; without them Hilt would find two
    // bindings for a plain String.
    return ClientConfig.CLIENT_ID
  }

  /**
   * Provides Client Secret from configuration.
   */
  @Singleton
  @Provides
  @ClientSecretKey
  fun provideClientSecretValue(): String {
    return ClientConfig.CLIENT_SECRET
  }

  /**
   * Provides the signing key derived from the client secret.
   */
  @Singleton
  @Provides
  fun provideSigningKey(@ClientSecretKey secret: String): ByteArray {
    // Singleton, so the key is derived once and every consumer receives the same array.
    return SigningKeyGenerator.generate(secret)
  }

  @Singleton
  @Provides
  fun provideMelmetroLegacyServiceV2(
    dataStore: MelmetroDataStore,
    melmetroAuthentication: MelmetroAuthentication,
    moshi: MoshiConverterFactory,
    chuckerInterceptor: ChuckerInterceptor
  ): MelmetroLegacyServiceV2 {
    val baseUrl = dataStore.getBaseUrlSync()
    val loggingInterceptor = HttpLoggingInterceptor()
    loggingInterceptor.level = HttpLoggingInterceptor.Level.BODY

    // Like the JWT client, this one has no cache and keeps OkHttp's default timeouts; only the
    // legacy interceptor is attached, so these calls skip the auth and JWT retry handling of the
    // shared client.
    val okHttpClient = OkHttpClient.Builder()
      .addInterceptor(melmetroAuthentication.legacyInterceptor)// Legacy interceptor
      .build()

    val retrofit = Retrofit.Builder()
      .baseUrl(baseUrl)
      .client(okHttpClient)
      .addConverterFactory(moshi)
      .build()
    return retrofit.create(MelmetroLegacyServiceV2::class.java)
  }

}

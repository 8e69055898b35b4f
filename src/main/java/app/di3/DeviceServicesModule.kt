/*
 * Binds device, advertising, analytics and account-linking services into the singleton component.
 * Every provider here is @Singleton, so each object is created once on first request and then
 * shared. Several bindings expose an app class through an interface type, for example AppInfo as
 * SessionCredentials, so consumers must inject the interface, not the class.
 */
package app.di3

import android.accounts.AccountManager
import android.app.ActivityManager
import android.content.ContentResolver
import android.content.Context
import android.content.pm.PackageManager
import android.telephony.TelephonyManager
import com.braze.Braze
import com.google.firebase.analytics.FirebaseAnalytics
import com.microblink.linking.AccountLinkingClient
import com.melmetro.app.application.AppPreferences
import com.melmetro.app.util.AdvertisingInfo
import com.melmetro.app.util.AppInfo
import com.melmetro.app.util.DeviceInfoV2
import com.melmetro.app.util.LocationInfo
import com.melmetro.common.device.GetInstallationIdUseCase
import com.melmetro.datastore.MelmetroDataStore
import com.melmetro.network.DeviceInfo2
import com.melmetro.network.SessionCredentials
import com.melmetro.network.TokenSource
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import location.LocationInfo2
import app.device.NotificationStatusChecker

@Module
@InstallIn(SingletonComponent::class)
object DeviceServicesModule {

    @Singleton
    @Provides
    fun provideAdvertisingInfo(@ApplicationContext context: Context): TokenSource {
        return AdvertisingInfo(context)
    }

    @Singleton
    @Provides
    fun provideAppInfo(@ApplicationContext context: Context): SessionCredentials {
        return AppInfo(context)
    }

    @Singleton
    @Provides
    fun provideAccountLinkingClient(
        @ApplicationContext context: Context
    ): AccountLinkingClient {
        return AccountLinkingClient(context)
    }

    @Singleton
    @Provides
    fun provideBraze(@ApplicationContext context: Context): Braze {
        // Braze.getInstance is the library's own accessor; @Singleton also makes Dagger hand out
        // this one returned object.
        return Braze.getInstance(context)
    }

    @Singleton
    @Provides
    fun provideDeviceInfo(
        dataStore: MelmetroDataStore,
        getInstallationIdUseCase: GetInstallationIdUseCase,
        telephonyManager: TelephonyManager,
        activityManager: ActivityManager,
        accountManager: AccountManager,
        permissionUtils: NotificationStatusChecker,
        contentResolver: ContentResolver,
        packageManager: PackageManager,
        appPrefs: AppPreferences,
    ): DeviceInfo2 {
        // Arguments are passed by name, and permissionUtils fills the permissions parameter. Each
        // of the nine dependencies needs its own binding in the graph, or Hilt fails at build
        // time.
        return DeviceInfoV2(
            dataStore = dataStore,
            getInstallationIdUseCase = getInstallationIdUseCase,
            telephonyManager = telephonyManager,
            activityManager = activityManager,
            accountManager = accountManager,
            permissions = permissionUtils,
            contentResolver = contentResolver,
            packageManager = packageManager,
            appPrefs = appPrefs,
        )
    }

    @Singleton
    @Provides
    fun provideFirebaseAnalytics(@ApplicationContext context: Context): FirebaseAnalytics {
        return FirebaseAnalytics.getInstance(context)
    }

    @Singleton
    @Provides
    fun provideLocationInfo(): LocationInfo2 {
        // No context is needed here; LocationInfo is built with no arguments and exposed as
        // LocationInfo2.
        return LocationInfo()
    }
}

/*
 * Builds the single app-wide DataCaptureContext, choosing its license key from the current app
 * type.
 */
package app.di3

import com.belritra.datacapture.core.capture.DataCaptureContext
import com.melmetro.app.util.AppType
import com.melmetro.app.util.AppTypeValue
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object BelritraModule {

    @Singleton
    @Provides
    fun provideCaptureContext(): DataCaptureContext {
        // DEBUG builds get the debug key, while RC and RELEASE share the release key. The when has
        // no else branch, so any new AppTypeValue must get a branch here or this will not compile.
        val licenseKey =
            when (AppType.currentType) {
                AppTypeValue.DEBUG -> debugLicenseKey
                AppTypeValue.RC,
                AppTypeValue.RELEASE,
                -> releaseLicenseKey
            }
        return DataCaptureContext.forLicenseKey(licenseKey)
    }

    val debugLicenseKey =
        "YOUR_BELRITRA_DEBUG_LICENSE_KEY"

    val releaseLicenseKey =
        "YOUR_BELRITRA_RELEASE_LICENSE_KEY"
}

/*
 * Performs one-time setup of the native capture library. It records the application context, loads
 * two native libraries, then registers thread, decoding, filesystem, localizer and HTTPS
 * providers.
 */
package app.sdkinit

import android.content.Context
import androidx.annotation.Keep
import app.localizer.ResourceLocalizer
import com.belritra.datacapture.core.MultiEncodingDataDecoding
import com.belritra.datacapture.core.internal.module.data.NativeDataDecodingFactory
import com.belritra.datacapture.core.internal.module.https.NativeHttps
import com.belritra.datacapture.core.internal.module.https.e_2
import com.belritra.datacapture.core.internal.sdk.b_2
import com.belritra.datacapture.core.internal.sdk.f_2
import com.belritra.datacapture.core.u2_2
import com.belritra.internal.sdk.bar.Filesystem
import com.belritra.internal.sdk.bar.LocalizerHandler
import com.belritra.internal.sdk.bar.ThreadFactory
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Initializes the Belritra native bridge. Safe to call multiple times — subsequent calls are ignored.
 */
object SdkInitializer {
    /**
     * Guards the whole setup, so the first caller does the work and later calls return
     * immediately.
     */
    private val initialized = AtomicBoolean(false)

    @Keep
    @JvmStatic
    fun initialize(context: Context) {
        // compareAndSet lets exactly one caller through even when calls race. The flag is set
        // before the work runs, so if any step below throws, later calls still return early and
        // the setup is not retried.
        if (!initialized.compareAndSet(false, true)) return

        b_2.setApplicationContext(context.applicationContext)

        System.loadLibrary("bar")
        System.loadLibrary("sdc-core")

        // Thread priority is read from an integer resource, so it can differ by resource
        // configuration.
        val threadPriority =
            context.resources.getInteger(
                com.belritra.datacapture.core.R.integer.belritra_thread_priority,
            )
        ThreadFactory.setFactory(f_2(threadPriority))
        NativeDataDecodingFactory.setDataDecoding(MultiEncodingDataDecoding())
        Filesystem.setInstance(u2_2(context))
        LocalizerHandler.setDefaultLocalizer(ResourceLocalizer(context))
        NativeHttps.setFactory(e_2())
    }
}

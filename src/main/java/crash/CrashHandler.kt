/*
 * Installs a process-wide uncaught exception handler that records reportable crashes, then passes
 * each exception to the handler installed before it. enable is synchronized and installs at most
 * one instance; when auto-send is on, it first uploads saved reports. Sending loads the report
 * files, filters and sorts them, uploads up to five, and acts on the server reply.
 */
package crash

import android.util.Log
import androidx.annotation.RestrictTo
import com.facebook.GraphResponse
import com.facebook.internal.instrument.InstrumentData
import instrument.CrashLogger
import instrument.CrashReports
import org.json.JSONArray
import org.json.JSONException
import sdk.FeatureFlags
import util.SdkSettings

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
class CrashHandler private constructor(
    private val previousHandler: Thread.UncaughtExceptionHandler?
) : Thread.UncaughtExceptionHandler {

    override fun uncaughtException(t: Thread, e: Throwable) {
        if (CrashReports.isReportable(e)) {
            CrashLogger.analyze(e)
            InstrumentData.Builder.build(e, InstrumentData.Type.CrashReport).g()
        }

        // Chaining keeps the prior behaviour, such as default crash handling; with no prior
        // handler the exception stops here.
        previousHandler?.uncaughtException(t, e)
    }

    companion object {
        private val TAG = CrashHandler::class.java.canonicalName

        private const val MAX_REPORTS = 5

        private var instance: CrashHandler? = null

        @JvmStatic
        @Synchronized
        fun enable() {
            // Reports are sent on every call, even when the handler is already installed.
            if (FeatureFlags.isAutoSendEnabled()) {
                sendReports()
            }
            if (instance != null) {
                Log.w(TAG, "Already enabled!")
                return
            }
            val previousHandler = Thread.getDefaultUncaughtExceptionHandler()
            instance = CrashHandler(previousHandler)
            Thread.setDefaultUncaughtExceptionHandler(instance)
        }

        private fun sendReports() {
            // Nothing is read or sent while data use is restricted.
            if (SdkSettings.isDataRestricted()) return

            val reports = CrashReports
                .listReportFiles()
                .map(InstrumentData.Builder::load)
                .filter { it.f() }
                .sortedWith(::compareReports)

            val validReports = JSONArray().apply {
                // Only the first five in sorted order go into the payload.
                reports
                    .take(MAX_REPORTS)
                    .forEach { put(it) }
            }

            CrashReports.sendReports(
                "crash_reports",
                validReports
            ) { onSendResponse(reports, it) }
        }

        private fun compareReports(
            data1: InstrumentData,
            data2: InstrumentData
        ): Int {
            return data1.b(data2)
        }

        private fun onSendResponse(
            validReports: List<InstrumentData>,
            response: GraphResponse
        ) {
            try {
                // When g() returns non-null, the reports are left as they are.
                if (response.g() != null) return

                if (response.k()?.getBoolean("success") == true) {
                    validReports.forEach(InstrumentData::a)
                }
            } catch (e: JSONException) {
                // A malformed response leaves the reports in place
            }
        }
    }
}

/*
 * Creates jobs by running the form-encoded create_job request on an IO coroutine and reporting the
 * outcome through a TaskCompletionSource, so callers get a Task that completes later. All calls
 * share one coroutine scope. When that scope is no longer active, as expected after close(),
 * createJob fails the task immediately. Override dates are converted to seconds before the request
 * is sent. Once past the closed check, HTTP errors and thrown exceptions complete the task with a
 * JobStatusCode.UNKNOWN result and a message, not with an exception.
 */
package com.microblink.digital.mail2

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.microblink.core.Timberland
import com.microblink.core.internal.DateUtils
import com.microblink.core.internal.services.ServiceGenerator
import com.microblink.core.internal.services.ServiceUtils
import com.microblink.digital.JobResults
import com.microblink.digital.JobStatusCode
import com.microblink.digital.mail.CloseableScope
import com.microblink.digital.mail.toJobResults
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

internal class JobServiceImpl : JobService {

    /**
     * SupervisorJob stops one failed launch from cancelling the scope for later jobs.
     * Main.immediate is only the default dispatcher, because each request switches to IO.
     */
    private val scope = CloseableScope(SupervisorJob() + Dispatchers.Main.immediate)

    override fun createJob(
        provider: String,
        email: String,
        credentials: String?,
        clientUserId: String?,
        overrideEndpoint: String?,
        overrideDate: Date?,
        overrideTimestamp: Long?,
        eml: String?,
        countryCode: String?,
    ): Task<JobResults> {
        val source = TaskCompletionSource<JobResults>()
        try {
            // Only this early exit uses setException; every later failure path calls setResult
            // instead.
            if (!scope.isActive) {
                source.setException(Exception("client closed() has been called. Please create a new instance of the Client."))
                return source.task
            }

            var overrideDateSeconds: String? = null

            // overrideDate takes precedence over overrideTimestamp when both are given. If neither
            // is set, overrideDateSeconds stays null and the field is omitted from the form.
            if (overrideDate != null) {
                Timberland.d("create service override date: $overrideDate")
                overrideDateSeconds = DateUtils.convertMsToSec(overrideDate.time).toString()
            } else if (overrideTimestamp != null) {
                Timberland.d("create service override timestamp: $overrideTimestamp")
                overrideDateSeconds = DateUtils.convertMsToSec(overrideTimestamp).toString()
                Timberland.d("create service override date in seconds: $overrideDateSeconds")
            }

            // The outer try only covers setup before launch, so failures inside this coroutine
            // must be caught here or the task would never complete.
            scope.launch(Dispatchers.IO) {
                try {
                val credentialsStoreService: JobRetrofitApi =
                    ServiceGenerator.getInstance().createService(JobRetrofitApi::class.java)

                val credentialsResponse = credentialsStoreService.createJob(
                    provider,
                    email,
                    credentials,
                    clientUserId,
                    overrideEndpoint,
                    overrideDateSeconds,
                    eml,
                    countryCode,
                )

                if (credentialsResponse.isSuccessful) {
                    // A 2xx reply whose body is null still resolves, as UNKNOWN with an
                    // explanatory message, instead of leaving the task pending.
                    val result = credentialsResponse.body()?.let {
                        it.toJobResults()
                    } ?: JobResults(
                        null,
                        null,
                        JobStatusCode.UNKNOWN,
                        "response successful, but body can't be deserialized",
                    )
                    source.setResult(result)
                } else {
                    // For a non-2xx reply, the error body is turned into a message, logged, and
                    // returned as an UNKNOWN result.
                    val errorMessage = ServiceUtils.errorMessage(credentialsResponse.errorBody())
                    Timberland.e(errorMessage)
                    source.setResult(JobResults(null, null, JobStatusCode.UNKNOWN, errorMessage))
                }
                } catch (e: Throwable) {
                    Timberland.e(e)
                    source.setResult(JobResults(null, null, JobStatusCode.UNKNOWN, e.toString()))
                }
            }
        } catch (e: Throwable) {
            Timberland.e(e)
            source.setResult(JobResults(null, null, JobStatusCode.UNKNOWN, e.toString()))
        }
        return source.task
    }

    /**
     * Errors while closing are logged and swallowed, so close() does not throw to the caller.
     */
    override fun close() {
        try {
            Timberland.d("closing coroutine scope")
            scope.close()
        } catch (e: Throwable) {
            Timberland.e(e)
        }
    }
}

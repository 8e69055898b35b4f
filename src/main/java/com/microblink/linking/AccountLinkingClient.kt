/*
 * Creates and drives account linking for retailer accounts, giving callers Task results and
 * callbacks on top of coroutines. Construction loads the native library, requires the SDK to be
 * initialized, builds the services, and starts two collectors: one for results published by the
 * account service and one for results queued in the result channel. Public calls launch or async
 * work in one scope whose root SupervisorJob owns every coroutine. Verify and order requests look
 * up stored retailer settings, build a web linking client around a configured WebView, and route
 * its script results to collectors that invoke the caller's callbacks. Closing the client closes
 * the channel and then the scope.
 */
package com.microblink.linking

import android.content.Context
import android.view.View
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.microblink.core.ScanResults
import com.microblink.core.Timberland
import com.microblink.core.internal.Cookies
import com.microblink.core.internal.services.ProductIntelService
import com.microblink.core.internal.services.ProductIntelServiceImpl
import com.microblink.linking.internal.NativeLibraryLoader
import com.microblink.linking.internal.WebLinkingConfig
import com.microblink.linking.order.AccountService
import com.microblink.linking.order.AccountServiceImpl
import com.microblink.linking.order.AppFileStore
import com.microblink.linking.order.ConfiguredWebView
import com.microblink.linking.order.CoroutineScopeHolder
import com.microblink.linking.order.LinkingCallback
import com.microblink.linking.order.OrderStore
import com.microblink.linking.order.OrderStoreAdapter
import com.microblink.linking.order.OrdersResult
import com.microblink.linking.order.displayMetrics
import com.microblink.linking.order.RetailerStoreImpl
import com.microblink.linking.order.WebLinkingClient
import com.microblink.linking.order.WebViewConfiguration
import com.microblink.linking.order.WorkerServiceImpl2
import com.microblink.linking.order.createRect
import java.io.Closeable
import java.util.Date
import java.util.UUID
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.asTask

/**
 * Must be constructed only after the SDK is initialized, otherwise the constructor throws; call
 * close() when done so the channel and coroutines are released.
 */
class AccountLinkingClient(
    internal val context: Context
) : Closeable {
    // Account linking settings exposed via public APIs.
    private var dayCutoffValue = DAYS_CUTOFF
    private var cutoffDate: Date? = null
    private var latestOrdersOnlyFlag = LATEST_ORDERS_ONLY
    private var countryCodeValue: String = US

    /**
     * Unlimited capacity, so senders never suspend; a single collector started in init drains it
     * until close() closes the channel.
     */
    internal val resultChannel: Channel<OrdersResult>
    /**
     * Root of every coroutine this client starts; as a SupervisorJob, a failing child does not
     * cancel its siblings or the root.
     */
    private val job: Job
    internal val scope: CoroutineScopeHolder
    /**
     * Child SupervisorJob of job, passed as the context of most async and launch calls so they
     * become its children; cancelling job through the scope also cancels them.
     */
    private val jobScope: Job

    internal val accountStore: LinkingCallback
    private val accountRepository: AccountService
    internal val historyRepository: OrderStore

    // Product intel service
    internal val productIntelService: ProductIntelService

    companion object {
        const val LATEST_ORDERS_ONLY = true
        const val DAYS_CUTOFF = 15
        const val LOCAL_DEVELOPMENT = false

        const val WEB_NAVIGATION = true
        const val NATIVE_CACHE = true

        const val US = "US"
        const val CA = "CA"
        const val UK = "UK"
    }

    init {
        // Runs first, so the native library is loaded even if the initialization check below
        // throws.
        NativeLibraryLoader.ensureNativeLibraryLoaded()

        /**
         * NOTE
         * The SDK has to be initialized before a client can be created.
         */
        if (!BlinkReceiptLinkingSdk.sdkInitialized) {
            // Thrown before any field is set, so a failed construction leaves no scope or
            // collector running.
            throw IllegalArgumentException("The SDK has not been initialized, make sure to call BlinkReceiptLinkingSdk.initialize() first.")
        }

        /**
         * NOTE
         * Using an unlimited buffer so results can be queued without suspending the sender.
         */
        resultChannel = Channel(Channel.UNLIMITED)

        /**
         * NOTE
         * Dedicated instances used for account linking.
         */
        job = SupervisorJob()
        // With Main.immediate, coroutines started from the main thread begin at once instead of
        // waiting for a later dispatch.
        val scopeContext = job + Dispatchers.Main.immediate
        scope = CoroutineScopeHolder(scopeContext)
        jobScope = SupervisorJob(job)

        // All services get the application context, so the client never holds on to an Activity
        // passed in as context.
        this.accountStore = WorkerServiceImpl2(context.applicationContext, BlinkReceiptLinkingSdk.sdk)
        this.accountRepository = AccountServiceImpl(context.applicationContext, BlinkReceiptLinkingSdk.sdk, scope)
        this.historyRepository = OrderStoreAdapter(context.applicationContext, BlinkReceiptLinkingSdk.sdk)
        this.productIntelService = ProductIntelServiceImpl(
            context.applicationContext,
            BlinkReceiptLinkingSdk.productIntelligenceKey
        )

        /**
         * NOTE
         * Collect the results published by the account repository.
         */
        scope.launch {
            // catch handles errors from upstream of the flow and passes them to the handler, so
            // the exception is not rethrown into the collecting coroutine.
            accountRepository.observeResults(BlinkReceiptLinkingSdk.versionName(context))
                .catch { CollectErrorHandler().invoke(this, it) }
                .collect(ResultsLogger)
        }

        /**
         * NOTE
         * Collect the results queued in the result channel.
         */
        scope.launch {
            // consumeAsFlow allows one collection only; it ends when close() closes the channel.
            resultChannel
                .consumeAsFlow()
                .collect(ResultCollector(this@AccountLinkingClient))
        }
    }

    /**
     * A null account list from the service becomes an empty list, so the Task succeeds with no
     * accounts rather than null.
     */
    fun accounts(): Task<List<Account>> {
        return scope.async(jobScope) {
            accountRepository.getAccounts() ?: emptyList()
        }.asTask()
    }

    fun link(account: Account): Task<Boolean> {
        return linkInternal(account).asTask()
    }

    private fun linkInternal(account: Account): Deferred<Boolean> {
        return scope.async(jobScope) { accountRepository.addAccount(account) }
    }

    /**
     * The returned Task completes only when linkAccounts sets a result on source; the work runs on
     * the IO dispatcher.
     */
    fun link(vararg accounts: Account): Task<Boolean> {
        val source = TaskCompletionSource<Boolean>()

        scope.launch(Dispatchers.IO) {
            linkAccounts(accounts, this@AccountLinkingClient, source)
        }

        return source.task
    }

    /**
     * The JvmName annotations give Java callers dayCutoff() and dayCutoff(int) in place of getter
     * and setter names; the same holds for the three properties below.
     */
    @get:JvmName("dayCutoff")
    @set:JvmName("dayCutoff")
    var dayCutoff: Int
        get() = dayCutoffValue
        set(value) { dayCutoffValue = value }

    @get:JvmName("dateCutoff")
    @set:JvmName("dateCutoff")
    var dateCutoff: Date?
        get() = cutoffDate
        set(value) { cutoffDate = value }

    @get:JvmName("latestOrdersOnly")
    @set:JvmName("latestOrdersOnly")
    var latestOrdersOnly: Boolean
        get() = latestOrdersOnlyFlag
        set(value) { latestOrdersOnlyFlag = value }

    @get:JvmName("countryCode")
    @set:JvmName("countryCode")
    var countryCode: String
        get() = countryCodeValue
        set(value) { countryCodeValue = value }

    /**
     * The Task's value is the result of isLinked for the account's retailer, computed before
     * cookies are cleared; cookies are cleared only if that call returns without throwing.
     */
    private fun unlinkInternal(account: Account): Deferred<Boolean> {
        return scope.async(jobScope) {
            val reset = accountRepository.isLinked(account.retailerId.toRetailer())

            Cookies.clear { Timberland.d("unlink removing cookies") }

            return@async reset
        }
    }

    fun unlink(account: Account): Task<Boolean> {
        return unlinkInternal(account).asTask()
    }

    /**
     * Same shape as the per-account variant, but the value comes from isSignedIn and the cookie
     * clear is logged as removing all cookies.
     */
    private fun unlinkInternal(): Deferred<Boolean> {
        return scope.async(jobScope) {
            val reset = accountRepository.isSignedIn()

            Cookies.clear { Timberland.d("unlink removing all cookies") }

            return@async reset
        }
    }

    fun unlink(): Task<Boolean> {
        return unlinkInternal().asTask()
    }

    /**
     * JvmOverloads adds a Java overload without preview, which then defaults to
     * PreviewWebViewLogger.
     */
    @JvmOverloads
    fun verify(
        retailerId: Int,
        success: (status: Boolean, message: String) -> Unit,
        failure: (exception: AccountLinkingException) -> Unit,
        preview: (view: View?) -> Unit = PreviewWebViewLogger
    ) {
        // A null at any step of the retailer lookup leaves config null, so the user agent and
        // forced browser size fall back to null.
        scope.launch(jobScope) {
            val config = RetailerStoreImpl(AppFileStore(context.applicationContext)).configuration(false)
                ?.findRetailer(retailerId.toRetailer(), BlinkReceiptLinkingSdk.debug)
                ?.config
                ?.android
            // latestOrdersOnly is read when the coroutine runs, so a change made after calling
            // verify can still apply to this request.
            val configuration = WebLinkingConfig(
                retailer = retailerId.toRetailer(),
                debug = BlinkReceiptLinkingSdk.debug,
                agent = config?.userAgent,
                latestOrdersOnly = latestOrdersOnly,
                webNavigationEnabled = WEB_NAVIGATION,
                nativeCacheEnabled = NATIVE_CACHE,
                sdk = BlinkReceiptLinkingSdk.versionName(context),
                display = context.displayMetrics,
                forceBrowserSize = config?.forceBrowserSize
            )

            // this is the launched coroutine's scope, which ties the client's work to this
            // coroutine under jobScope.
            val client = WebLinkingClient(
                this,
                context.applicationContext,
                BlinkReceiptLinkingSdk.sdk,
                configuration,
                ConfiguredWebView(
                    context.applicationContext,
                    WebViewConfiguration(
                        retailerId.toRetailer().clearCache,
                        configuration.agent,
                        context.displayMetrics?.createRect(),
                        config?.forceBrowserSize
                    )
                )
                    .webView,
                preview
            )

            // collect suspends until the scripts flow completes, and each emitted result goes to
            // ScriptResultCollector, which holds the success and failure callbacks.
            client.scripts()
                .collect(ScriptResultCollector(this@AccountLinkingClient, client, failure, success))
        }
    }

    /**
     * Takes the same steps as verify, with OrdersResultCollector receiving both the retailer and
     * the raw id so the callbacks report the numeric retailer.
     */
    @JvmOverloads
    fun orders(
        retailerId: Int,
        success: (retailer: Int, result: ScanResults, count: Int, message: String) -> Unit,
        failure: (retailer: Int, exception: AccountLinkingException) -> Unit = OrdersFailureLogger::logOrdersFailure,
        preview: (view: View?) -> Unit = OrdersPreviewLogger::logPreview
    ) {
        scope.launch(jobScope) {
            val config = RetailerStoreImpl(AppFileStore(context.applicationContext)).configuration(false)
                ?.findRetailer(retailerId.toRetailer(), BlinkReceiptLinkingSdk.debug)
                ?.config
                ?.android
            val configuration = WebLinkingConfig(
                retailer = retailerId.toRetailer(),
                debug = BlinkReceiptLinkingSdk.debug,
                agent = config?.userAgent,
                latestOrdersOnly = latestOrdersOnly,
                webNavigationEnabled = WEB_NAVIGATION,
                nativeCacheEnabled = NATIVE_CACHE,
                sdk = BlinkReceiptLinkingSdk.versionName(context),
                display = context.displayMetrics,
                forceBrowserSize = config?.forceBrowserSize
            )

            val client = WebLinkingClient(
                this,
                context.applicationContext,
                BlinkReceiptLinkingSdk.sdk,
                configuration,
                ConfiguredWebView(
                    context.applicationContext,
                    WebViewConfiguration(
                        retailerId.toRetailer().clearCache,
                        configuration.agent,
                        context.displayMetrics?.createRect(),
                        config?.forceBrowserSize
                    )
                )
                    .webView,
                preview
            )

            client.scripts()
                .collect(
                    OrdersResultCollector(
                        this@AccountLinkingClient,
                        client,
                        retailerId.toRetailer(),
                        failure,
                        retailerId,
                        success
                    )
                )
        }
    }

    /**
     * Fans out a per-retailer orders call for every linked account; only the failure callback has
     * a default, OrdersBatchFailureLogger.
     */
    @JvmOverloads
    fun orders(
        success: (retailer: Int, result: ScanResults, count: Int, message: String) -> Unit,
        failure: (retailer: Int, exception: AccountLinkingException) -> Unit = OrdersBatchFailureLogger::logBatchFailure
    ) {
        // Launched without jobScope, so this coroutine is a direct child of job.
        scope.launch {
            try {
                val accounts = accountRepository.getAccounts()
                // Both null and an empty list report failure with retailer -1 and code 1009, each
                // with a fresh random UUID.
                if (accounts == null || accounts.isEmpty()) {
                    Timberland.d("no accounts found for orders")
                    failure(
                        -1,
                        AccountLinkingException(1009, uuid = UUID.randomUUID().toString())
                    )
                } else {
                    // Each per-retailer orders call only launches a coroutine and returns, so the
                    // loop finishes without waiting for any retailer; success and failure may then
                    // fire once per account.
                    accounts.forEach { account ->
                        Timberland.d("order account ${account.retailerId}")
                        orders(account.retailerId, success, failure)
                    }
                }
            } catch (exception: Exception) {
                Timberland.e(exception)
                failure(
                    -1,
                    AccountLinkingException(1009, uuid = UUID.randomUUID().toString())
                )
            }
        }
    }

    fun resetHistory(retailerId: Int): Task<Boolean> {
        return resetHistoryInternal(retailerId).asTask()
    }

    /**
     * The Task's value is whatever the history store's reset returns for that retailer, logged
     * before returning.
     */
    private fun resetHistoryInternal(retailerId: Int): Deferred<Boolean> {
        return scope.async(jobScope) {
            val reset = historyRepository.reset(retailerId.toRetailer())

            Timberland.d("reset account $reset")

            return@async reset
        }
    }

    fun resetHistory(): Task<Boolean> {
        return resetHistoryInternal().asTask()
    }

    /**
     * Returns false when there are no linked accounts; otherwise it starts one IO coroutine per
     * account and returns true at once, so true does not mean the resets finished or succeeded.
     */
    private fun resetHistoryInternal(): Deferred<Boolean> {
        return scope.async(jobScope) {
            val accounts = accountRepository.getAccounts()

            if (accounts == null || accounts.isEmpty()) {
                Timberland.e("unable to locate linked accounts to reset history")

                return@async false
            }

            accounts.forEach {
                scope.launch(Dispatchers.IO) {
                    ResetHistoryLambda(it, this@AccountLinkingClient).invoke()
                }
            }

            return@async true
        }
    }

    /**
     * Each step has its own runCatching, so a failure closing the channel is logged and the scope
     * is still closed.
     */
    override fun close() {
        kotlin.runCatching {
            Timberland.d("closing channel")
            resultChannel.close()
        }.onFailure { Timberland.e(it) }

        kotlin.runCatching {
            Timberland.d("closing coroutine scope")
            scope.close()
        }.onFailure { Timberland.e(it) }
    }
}

/*
 * Connects a WebView page script to Kotlin state flows for account verification, order lists and
 * order details. The constructor registers the client as both the page's JavaScript interface and
 * its WebViewClient, loads the core script into scriptsState and watches verifyAction. verify(),
 * orders(...) and orderDetails(id) build a ScriptAction, publish it through verifyAction and
 * inject the action setup plus the core script into the page. The page answers through the
 * @JavascriptInterface callbacks, which parse JSON with Gson, record Track analytics and move
 * verificationState, ordersState or detailsState. Each of those three calls first needs
 * scriptsState to be Success; otherwise it fails with code 1007.
 */
package com.microblink.linking.order

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebView
import android.webkit.WebViewClient
import kotlin.jvm.JvmName
import com.microblink.core.Timberland
import com.microblink.core.internal.SerializationUtils
import com.microblink.linking.AccountLinkingException
import com.microblink.linking.BlinkReceiptLinkingSdk
import com.microblink.linking.internal.Results
import com.microblink.linking.internal.Sdk
import com.microblink.linking.internal.UserInfo
import com.microblink.linking.internal.WebLinkingConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

@SuppressLint("AddJavascriptInterface", "SetJavaScriptEnabled")
@Suppress("unused", "FunctionName")
internal class WebLinkingClient(
    val coroutineScope: CoroutineScope,
    val context: Context,
    val sdk: Sdk,
    val configuration: WebLinkingConfig,
    webView: WebView,
    preview: (View?) -> Unit = { },
    internal val retailerStore: AssetSource = RetailerStoreImpl(AppFileStore(context.applicationContext)),
    internal val accountStore: AccountStore = AccountStore(context.applicationContext, sdk, coroutineScope)
) : WebViewClient() {

    /**
     * Linking result value for order details response.
     *
     */
    internal val detailsState = MutableStateFlow<Results<OrderDetailsInfo>>(Results.UnStarted)

    /**
     * Linking result value for orders response.
     *
     */
    internal val ordersState = MutableStateFlow<Results<OrdersResponse>>(Results.UnStarted)

    /**
     * Linking result value for user verification response.
     *
     */
    internal val verificationState = MutableStateFlow<Results<Boolean>>(Results.UnStarted)

    /**
     * Linking result value for core JavaScript response.
     *
     */
    internal val scriptsState = MutableStateFlow<Results<CoreScript>>(Results.UnStarted)

    /**
     * Linking result value for native cache of the web pages response.
     *
     */
    internal val nativeCache = MutableStateFlow<String?>(null)

    /**
     * Linking result value for the injected script action.
     *
     */
    internal val verifyAction = MutableStateFlow<Results<ScriptAction>>(Results.UnStarted)

    /**
     * Analytics events tracker.
     *
     */
    internal val analytics: EventBuffer = TrackServiceImpl(
        coroutineScope, context, sdk, configuration.retailer, configuration.uuid, KEY
    )

    /**
     * Store for user information reported by failed requests.
     *
     */
    internal val userInfoStore: AnalyticsAware = AnalyticServiceImpl(coroutineScope, context, sdk, KEY)

    /**
     * Detachable and recreatable instance of a webview.
     *
     */
    internal var webView: WebView? = webView

    // The interface and the client are registered before any loading is started. Android exposes
    // an added JavaScript interface only to pages loaded after the call, so a page that is already
    // showing does not see it until it reloads.
    init {
        // injecting an object that will handle the JavaScript callback functions
        webView.addJavascriptInterface(this, JS_INTERFACE_NAME)
        // web view client will be used to pick up web page events such as on page finished
        webView.webViewClient = this

        // handle a preview associated with the web view
        coroutineScope.launch(Dispatchers.Main) {
            // PreviewDispatcher receives the web view and the preview callback. It runs on Main
            // because it works with a View.
            PreviewDispatcher(preview, this@WebLinkingClient, webView).dispatch()
        }

        // load the configuration flow and collect its results
        coroutineScope.launch {
            // ScriptLoadFlow emits core scripts into the flow on Dispatchers.Default. Any
            // exception from the loading is routed to ScriptErrorHandler by catch, so it is not
            // thrown into coroutineScope. ScriptResultCollector receives each emitted CoreScript.
            flow<CoreScript> { ScriptLoadFlow(this@WebLinkingClient).load(this) }
                .flowOn(Dispatchers.Default)
                .map { it }
                .catch { ScriptErrorHandler(this@WebLinkingClient).handle(it) }
                .collect(ScriptResultCollector(this@WebLinkingClient))
        }

        // load verification action and set the appropriate states of verification
        coroutineScope.launch {
            // A StateFlow collection never completes, so this coroutine lives until coroutineScope
            // is cancelled. Because StateFlow conflates values, a quick Started, InProgress,
            // Success sequence set from one coroutine may reach ResultsCollector only as the last
            // value.
            verifyAction.collect(ResultsCollector(this@WebLinkingClient))
        }
    }

    /**
     * Process the close and destroy events.
     *
     */
    @Suppress("FunctionOnlyReturningConstant")
    @JvmName("destroy")
    fun destroy() {
        // The outer try covers scheduling the launch itself. The inner try covers the teardown,
        // which runs on Main because WebView methods must be called on the UI thread.
        @Suppress("TooGenericExceptionCaught", "SwallowedException")
        try {
            coroutineScope.launch(Dispatchers.Main) {
                @Suppress("TooGenericExceptionCaught")
                try {
                    Timberland.d("removing java script interface")

                    // remove any cached data
                    nativeCache.value = null
                    // After this line verifyAction is Completed rather than Success, so
                    // onPageStarted stops re-injecting the last action into later navigations.
                    verifyAction.value = Results.Completed

                    // remove any injected methods
                    webView?.removeJavascriptInterface(JS_INTERFACE_NAME)

                    // destroy the web view unless in debug mode
                    if (!configuration.debug) {
                        // In debug mode the web view is kept alive after destroy. Only the
                        // JavaScript interface and the cached state are removed.
                        webView?.let { nv ->
                            nv.loadUrl("about:blank")
                            // Loading a blank page first halts the retailer page. The view is
                            // detached before destroy so that no parent keeps a destroyed view in
                            // its layout.
                            nv.detachFromParent()
                            nv.destroy()
                            // Setting the field to null turns later webView(), inject and evaluate
                            // calls into no-ops through their safe calls.
                            webView = null
                        }
                    }
                } catch (t: Throwable) {
                    Timberland.e(t)
                }
            }
        } catch (t: Throwable) {
            Timberland.e(t)
        }
    }

    /**
     * Analytics data sent from JavaScript.
     *
     * @param data Stringified analytics data
     */
    @JavascriptInterface
    @JvmName("brAnalytics")
    fun brAnalytics(data: String?) {
        // The raw string, which may be null, is passed unparsed to AnalyticsSender on a background
        // dispatcher.
        coroutineScope.launch(Dispatchers.Default) {
            AnalyticsSender(data, this@WebLinkingClient).send()
        }
    }

    /**
     * Called from JavaScript when the page requests user authentication.
     *
     * @param data Stringified authentication request
     */
    @JavascriptInterface
    @JvmName("brAuthenticateUserRequest")
    fun brAuthenticateUserRequest(data: String) {
        // The data argument is not read. Verification first goes to InProgress. If no account or
        // no credentials exist for the configured retailer, it fails with 1003 as Unexpected.
        // Otherwise AuthenticateUserScript runs on Main with the credentials. Any thrown error
        // becomes a 1009 Rejected failure.
        coroutineScope.launch(Dispatchers.Default) {
            Timberland.d("verification user request in progress (brAuthenticateUserRequest)")
            verificationState.value = Results.InProgress

            try {
                // find access credentials
                Timberland.d("authenticate user request checking account by retailer: ${configuration.retailer.retailerId}")
                // A missing account and an account without credentials both give null here, and
                // both take the 1003 branch.
                val credentials = accountStore.account(configuration.retailer)?.credentials
                if (credentials == null) {
                    val message = "unable to find account by retailer: ${configuration.retailer.retailerId}"
                    Timberland.e(message)

                    // default analytics for verification
                    analytics.add(
                        Track(
                            "VerifyAccount Completed", UserInfo(
                                message = message
                            )
                        )
                    )

                    verificationState.value = Results.Failure.Unexpected(
                        AccountLinkingException(
                            1003,
                            "user request unable to find account by retailer id ${configuration.retailer.retailerId}",
                            configuration.uuid
                        )
                    )

                    // The method returns here without injecting anything, so the 1003 failure set
                    // above is the final state of this request.
                    return@launch
                }

                // credentials are submitted on the main thread
                withContext(Dispatchers.Main) {
                    // handle authentication
                    AuthenticateUserScript(credentials, this@WebLinkingClient).run()
                }
            } catch (t: Throwable) {
                Timberland.e(t)
                verificationState.value = Results.Failure.Rejected(
                    AccountLinkingException(
                        1009,
                        t.message,
                        configuration.uuid
                    )
                )
            }

        }
    }

    /**
     * Authenticate user result called from the injected JavaScript.
     *
     * @param data Stringified user authentication result
     */
    @JavascriptInterface
    @JvmName("brAuthenticateUserResult")
    fun brAuthenticateUserResult(data: String) {
        // The page reports the outcome of authentication here. On success verificationState
        // becomes Success(true). Code 1004 is passed to AuthResultFailureReporter without setting
        // a failure state here. Any other failure code is mapped with toErrorCode into a Rejected
        // failure.
        coroutineScope.launch(Dispatchers.Default) {
            Timberland.d("verification in progress (brAuthenticateUserResult)")
            verificationState.value = Results.InProgress

            try {
                // For empty input Gson returns null, and the isSuccess() call below then throws.
                // That is caught and ends as a 1009 Rejected failure, as malformed JSON does.
                val authenticateUserResponse = SerializationUtils.gson.fromJson(
                    data, AuthenticateUserResponse::class.java
                )

                if (authenticateUserResponse.isSuccess()) {
                    // completed should not fire if started event has not fired
                    if (ordersState.value is Results.UnStarted) {
                        Timberland.d("account verification completed")
                        analytics.add(
                            Track(
                                "VerifyAccount Completed", UserInfo(
                                    code = authenticateUserResponse.code
                                )
                            )
                        )
                    }

                    verificationState.value = Results.Success(true)
                } else {
                    // The user info is stored before the failure is reported, so the stored
                    // analytics already hold it when the failure becomes visible.
                    authenticateUserResponse.userInfo?.let { ui ->
                        // store any user information returned with the failed verification
                        userInfoStore.setAnalytics(ui.toRequestInfo(configuration.uuid))
                    }

                    // completed should not fire if started event has not fired
                    if (ordersState.value is Results.UnStarted) {
                        analytics.add(
                            Track(
                                "VerifyAccount Completed", UserInfo(
                                    message = authenticateUserResponse.message,
                                    code = authenticateUserResponse.code
                                )
                            )
                        )
                    }

                    // 1004 is treated as recoverable: verificationState stays InProgress here, and
                    // AuthResultFailureReporter decides what follows on Main.
                    if (authenticateUserResponse.code == 1004) {
                        Timberland.e("user input required and is recoverable")

                        withContext(Dispatchers.Main) {
                            AuthResultFailureReporter(this@WebLinkingClient, authenticateUserResponse).report()
                        }
                    } else {
                        verificationState.value = Results.Failure.Rejected(
                            AccountLinkingException(
                                code = authenticateUserResponse.code.toErrorCode(),
                                message = authenticateUserResponse.message,
                                uuid = configuration.uuid
                            )
                        )
                    }
                }
            } catch (t: Throwable) {
                Timberland.e(t)

                // completed should not fire if started event has not fired
                if (ordersState.value is Results.UnStarted) {
                    analytics.add(
                        Track(
                            "VerifyAccount Completed", UserInfo(
                                message = t.message
                            )
                        )
                    )
                }

                // Parse errors and any other throwable in the success or failure handling end here
                // as a 1009 Rejected failure carrying the throwable's message.
                verificationState.value = Results.Failure.Rejected(
                    AccountLinkingException(
                        1009,
                        t.message,
                        configuration.uuid
                    )
                )
            }
        }
    }

    // The raw event string, which may be null, is handed to BrEventCoroutine on coroutineScope's
    // default dispatcher.
    @JavascriptInterface
    @JvmName("brEvent")
    fun brEvent(data: String?) {
        coroutineScope.launch {
            BrEventCoroutine(data, this@WebLinkingClient).run()
        }
    }

    /**
     * Get native cache data called from JavaScript.
     *
     * @param data data passed from JavaScript
     */
    @JavascriptInterface
    @JvmName("brGetNativeCache")
    fun brGetNativeCache(data: String?) {
        // Nothing happens unless brUpdateNativeCache has stored a value and destroy has not
        // cleared it. The data argument is only logged.
        coroutineScope.launch {
            nativeCache.value?.let { cache ->
                Timberland.d("cache value from get native cache $cache, data: $data")

                val scripts = scriptsState.value
                if (scripts is Results.Success) {
                    // gson.toJson on a String produces a quoted and escaped JavaScript string
                    // literal, so a cache of {"a":1} is passed as "{\"a\":1}". The call is
                    // appended directly after the core script with no separator.
                    val action = "${scripts.data.script}brcjs.getUserOrdersWithCache(${SerializationUtils.gson.toJson(cache)})"
                    Timberland.d("native cache action")

                    withContext(Dispatchers.Main) {
                        NativeCacheInjector(this@WebLinkingClient, action).run()
                    }
                } else {
                    Timberland.d("native cache scripts not success")
                }
            }
        }
    }

    // Parses the order details JSON on a background dispatcher after setting detailsState to
    // InProgress. The final detailsState is not set in this method. Success, reported failure and
    // thrown error each go to their own helper on Main, after a "GetOrderDetails Completed" Track
    // is recorded.
    @JavascriptInterface
    @JvmName("brGetOrderDetails")
    fun brGetOrderDetails(data: String) {
        coroutineScope.launch(Dispatchers.Default) {
            try {
                detailsState.value = Results.InProgress

                val orderDetails = SerializationUtils.gson.fromJson(data, OrderDetails::class.java)

                Timberland.d("order details javascript results: $orderDetails")
                if (orderDetails.isSuccessful) {
                    Timberland.d("order details success")
                    analytics.add(
                        Track(
                            "GetOrderDetails Completed", UserInfo(
                                code = orderDetails.code
                            )
                        )
                    )

                    // The helpers run on Main because they may touch the WebView or UI-bound
                    // state.
                    withContext(Dispatchers.Main) {
                        OrderDetailsSuccess(this@WebLinkingClient, orderDetails).run()
                    }
                } else {
                    analytics.add(
                        Track(
                            "GetOrderDetails Completed", UserInfo(
                                message = orderDetails.message,
                                code = orderDetails.code
                            )
                        )
                    )

                    // store any user information returned with the failed request
                    orderDetails.userInfo?.let { ui ->
                        userInfoStore.setAnalytics(ui.toRequestInfo(configuration.uuid))
                    }

                    withContext(Dispatchers.Main) {
                        OrderDetailsFailure(this@WebLinkingClient, orderDetails).run()
                    }
                }
            } catch (t: Throwable) {
                Timberland.e(t)

                analytics.add(
                    Track(
                        "GetOrderDetails Completed", UserInfo(
                            message = t.message
                        )
                    )
                )

                withContext(Dispatchers.Main) {
                    OrderDetailsError(this@WebLinkingClient, t).run()
                }
            }
        }
    }

    // Parses the page's orders JSON. A success stores the parsed OrdersResponse in ordersState. A
    // failure with code 1004 goes to OrdersFailure. Any other failure code is mapped with
    // toErrorCode into Rejected. A thrown error, including null from empty input, becomes 1009.
    @JavascriptInterface
    @JvmName("brGetOrders")
    fun brGetOrders(data: String) {
        coroutineScope.launch(Dispatchers.Default) {
            try {
                Timberland.d("orders in progress (brGetOrders)")
                ordersState.value = Results.InProgress

                val orders = SerializationUtils.gson.fromJson(data, OrdersResponse::class.java)

                if (orders.isSuccess) {
                    analytics.add(
                        Track(
                            "GetOrders Completed", UserInfo(
                                code = orders.code
                            )
                        )
                    )

                    ordersState.value = Results.Success(orders)
                } else {
                    orders.userInfo?.let {
                        userInfoStore.setAnalytics(it.toRequestInfo(configuration.uuid))
                    }

                    analytics.add(
                        Track(
                            "GetOrders Completed", UserInfo(
                                message = orders.message,
                                code = orders.code
                            )
                        )
                    )

                    // As with verification, 1004 leaves ordersState at InProgress, and
                    // OrdersFailure handles the recoverable case on Main.
                    if (orders.code == 1004) {
                        Timberland.e("user input required for orders and is recoverable")

                        withContext(Dispatchers.Main) {
                            OrdersFailure(this@WebLinkingClient, orders).run()
                        }
                    } else {
                        ordersState.value = Results.Failure.Rejected(
                            AccountLinkingException(
                                code = orders.code.toErrorCode(),
                                message = orders.message,
                                uuid = configuration.uuid
                            )
                        )
                    }
                }
            } catch (t: Throwable) {
                Timberland.e(t)

                analytics.add(
                    Track(
                        "GetOrders Completed", UserInfo(
                            message = t.message
                        )
                    )
                )

                ordersState.value = Results.Failure.Rejected(
                    AccountLinkingException(
                        1009,
                        t.message,
                        configuration.uuid
                    )
                )
            }
        }
    }

    /**
     * Load a url requested from JavaScript.
     *
     * @param data data passed from JavaScript
     */
    @JavascriptInterface
    @JvmName("brLoadUrl")
    fun brLoadUrl(data: String?) {
        // The requested URL, possibly null, is handled by LoadUrlCoroutine on Main, the thread
        // WebView calls need.
        coroutineScope.launch(Dispatchers.Main) {
            LoadUrlCoroutine(data, this@WebLinkingClient).run()
        }
    }

    /**
     * Logs which come from the injected JavaScript.
     *
     * @param message JavaScript string logs
     */
    @Suppress("FunctionOnlyReturningConstant")
    @JavascriptInterface
    @JvmName("brLog")
    fun brLog(message: String?) {
        // This runs directly on the JavaScript bridge thread, with no coroutine. A null message is
        // replaced by a fixed text.
        Timberland.d(message ?: "unable to parse account linking logs")
    }

    /**
     * Parsing errors reported by the injected JavaScript parser.
     *
     * @param message string describing the parsing failure.
     */
    @JavascriptInterface
    @JvmName("brParsingException")
    fun brParsingException(message: String?) {
        // One parsing exception can fail both flows, but only those that have left UnStarted. For
        // example, after verify() has set Started and orders were never requested, only
        // verificationState becomes a 1005 failure, with a "VerifyAccount Failed" event at code
        // 400.
        coroutineScope.launch(Dispatchers.Main) {
            // report the parsing failure for verification once it has started
            if (verificationState.value != Results.UnStarted) {
                analytics.add(
                    Track(
                        "VerifyAccount Failed", UserInfo(
                            message = PARSING_EXCEPTION_MESSAGE,
                            code = 400
                        )
                    )
                )

                verificationState.value = Results.Failure.Rejected(
                    AccountLinkingException(
                        code = 1005,
                        message = PARSING_EXCEPTION_MESSAGE,
                        uuid = configuration.uuid
                    )
                )
            }

            // report the parsing failure for orders once they have started
            if (ordersState.value != Results.UnStarted) {
                analytics.add(
                    Track(
                        "GetOrders Failed", UserInfo(
                            message = PARSING_EXCEPTION_MESSAGE,
                            code = 400
                        )
                    )
                )

                ordersState.value = Results.Failure.Rejected(
                    AccountLinkingException(
                        code = 1005,
                        message = PARSING_EXCEPTION_MESSAGE,
                        uuid = configuration.uuid
                    )
                )
            }

            message?.let {
                Timberland.e(it)
            }
        }
    }

    /**
     * Update native cache data called from JavaScript.
     *
     * @param data Stringified cache data
     */
    @JavascriptInterface
    @JvmName("brUpdateNativeCache")
    fun brUpdateNativeCache(data: String) {
        // Each call replaces the previous cache, so the last value wins until destroy clears it.
        // brGetNativeCache reads this value.
        coroutineScope.launch {
            nativeCache.value = data
            Timberland.d("update native cache value: $data")
        }
    }

    // The string is parsed as an integer status code by handleUserInputRequired.
    @JavascriptInterface
    @JvmName("brUserInputRequired")
    fun brUserInputRequired(data: String) {
        coroutineScope.launch {
            handleUserInputRequired(data)
        }
    }

    /**
     * Obtain details.
     *
     * @return details
     */
    @JvmName("details")
    fun details(): StateFlow<Results<OrderDetailsInfo>> {
        // asStateFlow gives callers a read-only view, so state is written only inside this class.
        return detailsState.asStateFlow()
    }

    // The lookup is suspended work, so it runs in coroutineScope and the result arrives through
    // details().
    @JvmName("orderDetails")
    fun orderDetails(id: String) {
        coroutineScope.launch {
            handleOrderDetails(id)
        }
    }

    @JvmName("orders")
    fun orders(): StateFlow<Results<OrdersResponse>> {
        return ordersState.asStateFlow()
    }

    @JvmName("scripts")
    fun scripts(): StateFlow<Results<CoreScript>> {
        return scriptsState.asStateFlow()
    }

    @JvmName("verification")
    fun verification(): StateFlow<Results<Boolean>> {
        return verificationState.asStateFlow()
    }

    /**
     * Start the account verification with the stored credentials of the retailer.
     *
     */
    @JvmName("verify")
    fun verify() {
        // The checks run in a fixed order: the core script first, then credentials. A client with
        // neither therefore fails with 1007, not 1003, and in both cases nothing is injected.
        coroutineScope.launch {
            Timberland.d("start account verification")
            verificationState.value = Results.Started

            // The Started event carries the configuration flags, the display size in pixels (null
            // when no display is configured), the bundle, the ota value and the uuid.
            if (ordersState.value is Results.UnStarted) {
                analytics.add(
                    Track(
                        "VerifyAccount Started",
                        UserInfo(
                            isLoggingEnabled = configuration.debug,
                            isTimeoutEnabled = configuration.timeout,
                            latestOrdersOnly = configuration.latestOrdersOnly,
                            webNavigationEnabled = configuration.webNavigationEnabled,
                            nativeCacheEnabled = configuration.nativeCacheEnabled,
                            deviceWidth = configuration.display?.widthPixels,
                            deviceHeight = configuration.display?.heightPixels
                        ),
                        configuration.bundle,
                        BlinkReceiptLinkingSdk.ota,
                        configuration.uuid
                    )
                )
            }

            val scripts = scriptsState.value
            if (scripts !is Results.Success) {
                Timberland.e("verification unable to load core JS")
                verificationState.value = Results.Failure.Rejected(
                    AccountLinkingException(
                        1007,
                        "verify unable to find core javascript",
                        configuration.uuid
                    )
                )
                return@launch
            }

            // The account lookup happens in this coroutine. A null account and null credentials
            // both fail with 1003 as Unexpected.
            val credentials = accountStore.account(configuration.retailer)?.credentials
            Timberland.d("verification checking credentials")
            if (credentials == null) {
                Timberland.e("verification can't find credentials")
                verificationState.value = Results.Failure.Unexpected(
                    AccountLinkingException(
                        1003,
                        "verify unable to find account by retailer id ${configuration.retailer.retailerId}",
                        configuration.uuid
                    )
                )
                return@launch
            }

            Timberland.d("verification action started")
            // verifyAction moves through Started, InProgress and Success. The Success value holds
            // the action, so onPageStarted can re-inject its setup on every later navigation.
            verifyAction.value = Results.Started
            Timberland.d("verification action in progress")
            verifyAction.value = Results.InProgress

            val action = ScriptAction(
                "VerifyAccount",
                logging = configuration.debug,
                countryCode = configuration.countryCode,
                sdk = configuration.sdk,
                webNavigationEnabled = configuration.webNavigationEnabled,
                nativeCacheEnabled = configuration.nativeCacheEnabled
            )
            Timberland.d("orders script injection")
            verifyAction.value = Results.Success(action)

            // The script is the action setup, a newline, the core script and then
            // brcjs.verifyAccount() appended with no separator, so the call depends on the core
            // script's text ending where a new statement may begin.
            val script = "${action.toScript()}\n${scripts.data.script}brcjs.verifyAccount()"
            Timberland.d("start verification action")

            // Injection switches to Main because evaluateJavascript must be called on the UI
            // thread.
            withContext(Dispatchers.Main) {
                injectVerifyScript(script)
            }
        }
    }

    /**
     * Used to override the standard web view client so that JavaScript can be
     * injected into the page when the web page finishes loading
     *
     * @param view web view being loaded
     * @param url web view url that finished
     */
    override fun onPageFinished(view: WebView?, url: String?) {
        // After each page load the core script is evaluated again, followed by
        // brcjs.didFinishNavigation(). This runs against the view argument, not the webView field.
        // Before the scripts load, it only logs.
        Timberland.d("page finished $url")

        @Suppress("TooGenericExceptionCaught")
        try {
            val scriptsResult = scriptsState.value
            if (scriptsResult is Results.Success) {
                val scripts = scriptsResult.data

                // notify the core script that navigation finished
                val actions = "${scripts.script}\nbrcjs.didFinishNavigation()"

                Timberland.d("on page finished action")

                view?.evaluateJavascript(actions) {
                    Timberland.d("page finished script injection")
                }
            } else {
                Timberland.d("page finished scripts $scriptsResult")
            }
        } catch (t: Throwable) {
            Timberland.e(t)
        }
    }

    /**
     * Used to override the standard web view client so that JavaScript can be
     * injected into the page when the new page starts.
     *
     */
    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        // At the start of each navigation, the setup of the last successful action and the core
        // script are injected without calling any function. That lets the new page continue the
        // current action. Nothing is injected unless both scriptsState and verifyAction are
        // Success.
        super.onPageStarted(view, url, favicon)
        Timberland.d("page started $url")

        val scripts = scriptsState.value
        if (scripts is Results.Success) {
            val actions = verifyAction.value
            if (actions is Results.Success) {
                val updates = "${actions.data.toScript()}\n${scripts.data.script}"

                Timberland.d("on page started action")

                view?.evaluateJavascript(updates) {
                    Timberland.d("page started script injection")
                }
            } else {
                Timberland.d("script actions $actions")
            }
        } else {
            Timberland.d("scripts $scripts")
        }
    }

    /**
     * Android can kill the web page render process to reclaim memory.
     *
     * @param view web view whose render process is gone.
     * @param detail Detail about the crash.
     */
    override fun onRenderProcessGone(
        view: WebView?,
        detail: RenderProcessGoneDetail?
    ): Boolean {
        // The loss is handled only on Oreo or later, when detail is present and the process was
        // killed by the system rather than crashing. Returning true tells WebView the app handled
        // it. Returning false leaves Android's default, which ends the app process.
        return if (isOreoOrLater() && detail != null && !detail.didCrash()) {
            // the system killed the WebView rendering process
            Timberland.e("system killed the web view rendering process to reclaim memory")

            // Destroy the WebView that crashed first by removing it from the parent
            webView?.let { nv ->
                nv.detachFromParent()

                Timberland.d("destroying web view")

                nv.destroy()
                // The dead view is detached, destroyed and dropped before a replacement is built,
                // so the field never holds a destroyed view.
                webView = null
            }

            // The replacement is built from the same retailer cache setting, user agent, window
            // size and forceBrowserSize as the configuration.
            Timberland.d("creating web view from delegate")

            // create a new web view from the configuration
            @Suppress("MagicNumber")
            webView = ConfiguredWebView(
                context, WebViewConfiguration(
                    clearCache = configuration.retailer.clearCache,
                    agent = configuration.agent,
                    windowSize = context.displayMetrics?.let {
                        // The window size is derived from display metrics when they exist and is
                        // left null otherwise.
                        it.createRect()
                    },
                    forceBrowserSize = configuration.forceBrowserSize
                )
            ).webView

            // the render process loss has been handled
            true
        } else {
            false
        }
    }

    // Same JVM name as the orders() getter but a different signature. orderPageIndex defaults to
    // 1, which locateOrders treats as a new run. orderDayCutoff has no default and may be null.
    @JvmName("orders")
    fun orders(orderPageIndex: Int = 1, orderDayCutoff: Long?, mostRecentFetchedOrderId: String? = null, mostRecentOrders: List<Order>? = null) {
        coroutineScope.launch {
            locateOrders(orderPageIndex, orderDayCutoff, mostRecentFetchedOrderId, mostRecentOrders)
        }
    }

    /**
     * Obtain a web view.
     *
     * @param detach If set to true, the webview is detached from the parent and can be moved
     *               to other parent views.
     * @param sizeToWrap If set to true, the web view layout is set to wrap its content.
     * @return the current web view, if any.
     */
    @Suppress("SameParameterValue")
    @JvmName("webView")
    fun webView(
        detach: Boolean = false,
        @Suppress("SameParameterValue") sizeToWrap: Boolean = configuration.forceBrowserSize ?: false
    ): WebView? {
        // Detaching is optional and happens before any resizing. sizeToWrap defaults to
        // forceBrowserSize, treating null as false.
        if (detach) {
            Timberland.d("detaching web view from parent")
            webView?.let {
                it.detachFromParent()
            }
        }
        val nv = webView

        // forcing the webview width and height to wrap content
        if (sizeToWrap && nv != null) {
            @Suppress("TooGenericExceptionCaught")
            try {
                // If the view has no layout params yet, the assignment throws. The error is logged
                // and the view is returned without resizing.
                val params = nv.layoutParams.apply {
                    height = ViewGroup.LayoutParams.WRAP_CONTENT
                    width = ViewGroup.LayoutParams.WRAP_CONTENT
                }
                nv.layoutParams = params
            } catch (t: Throwable) {
                Timberland.e(t)
            }
        }

        return nv
    }

    // members moved here from WebLinkingClient.kt (an earlier form of this class)
    //region BR JS Interface
    /**
     * handles the user input code reported by the page script
     *
     * state updates are dispatched on the main thread
     */
    private suspend fun handleUserInputRequired(code: String) = runCatching {
        // A non-numeric code such as "abc" throws here, and getOrElse then sets both ordersState
        // and verificationState to a 1009 Rejected failure. 1004 sets both to Unexpected with the
        // current web view attached. 1008 runs RemoveWebViewCoroutine. Any other number is only
        // logged.
        val codeCast = code.toInt()

        if (codeCast == 1004) {
            Timberland.e("user input required and is recoverable (brUserInputRequired)")

            withContext(Dispatchers.Main) {
                val msg = "user input required($codeCast)"

                Timberland.e(msg)

                // Both flows receive the same 1004 failure, so a caller waiting on either one sees
                // the request for user input. webView() with its defaults may also set
                // wrap-content layout params.
                ordersState.value =
                    Results.Failure.Unexpected(
                        AccountLinkingException(
                            code = codeCast.toErrorCode(),
                            message = msg,
                            uuid = configuration.uuid,
                            view = webView()
                        )
                    )

                verificationState.value =
                    Results.Failure.Unexpected(
                        AccountLinkingException(
                            code = codeCast.toErrorCode(),
                            message = msg,
                            uuid = configuration.uuid,
                            view = webView()
                        )
                    )
            }
        } else if (codeCast == 1008) {
            Timberland.d("user input required complete($codeCast)")

            withContext(Dispatchers.Main) {
                RemoveWebViewCoroutine(this@WebLinkingClient).run()
            }
        } else {
            Timberland.e("user input not required ($code)")
        }
    }.getOrElse {
        Timberland.e(it)

        withContext(Dispatchers.Main) {
            ordersState.value = Results.Failure.Rejected(
                AccountLinkingException(1009,it.message, uuid = configuration.uuid, view = webView())
            )
            verificationState.value = Results.Failure.Rejected(
                AccountLinkingException(1009,it.message, uuid = configuration.uuid, view = webView())
            )
        }
    }
    //endregion

    //region Core JS / Backup JS Interface
    private suspend fun handleOrderDetails(orderId:String){
        // detailsState goes to Started before the script check, so a missing core script moves it
        // from Started straight to a 1007 failure.
        Timberland.d("looking for order details $orderId")

        detailsState.value = Results.Started

        val state = scriptsState.value
        when(state){
            is Results.Success -> {
               // verifyAction takes the GetOrderDetails action, so later page starts re-inject
               // order details setup instead of verification setup.
               verifyAction.value = Results.Started

                verifyAction.value = Results.InProgress

                val action = ScriptAction(
                    "GetOrderDetails",
                    logging = configuration.debug,
                    countryCode = configuration.countryCode,
                    sdk = configuration.sdk,
                    webNavigationEnabled = configuration.webNavigationEnabled,
                    nativeCacheEnabled = configuration.nativeCacheEnabled
                )

                verifyAction.value = Results.Success(action)

                val actionJs = action.toScript()
                val brcjs = state.data.script
                // JSONObject.quote wraps the id in double quotes and escapes it, so an id of ab"c
                // becomes "ab\"c" inside the call.
                val detailsJs = "brcjs.getOrderDetails(${JSONObject.quote(orderId)})"

                // The same layout as verify: setup, newline, core script, then the call with no
                // separator.
                val finalJs = actionJs + "\n" + brcjs + detailsJs

                Timberland.d("order details action")

                withContext(Dispatchers.Main) {
                    webView?.evaluateJavascript(finalJs) {
                        Timberland.d("order details script injection")
                    }
                }
            }
            else -> {
                detailsState.value = Results.Failure.Rejected(
                    AccountLinkingException(1007, "order details unable to find core javascript", uuid = configuration.uuid)
                )
            }
        }
    }

    // Must be called on Main. It does nothing once the web view has been destroyed or dropped.
    private fun injectOrdersScript(js: String) {
        webView?.evaluateJavascript(js) {
            Timberland.d("orders script injection")
        }
    }
    //endregion

    // members moved here from WebLinkingClient.2.kt (another version of this class)
    private suspend fun locateOrders(
        page: Int,
        orderDayCutoff: Long? = null,
        mostRecentFetchedOrderId: String? = null,
        fetchedOrders: List<Order>? = null
    ) {
        // A "GetOrders Started" event is recorded for every page, before the script and credential
        // checks, so a failing request is still recorded as started.
        Timberland.d("start locating orders $page")

        ordersState.value = Results.Started

        val userInfo = UserInfo(
            isLoggingEnabled = configuration.debug,
            isTimeoutEnabled = configuration.timeout,
            cutOffDay = orderDayCutoff,
            latestOrdersOnly = configuration.latestOrdersOnly,
            webNavigationEnabled = configuration.webNavigationEnabled,
            nativeCacheEnabled = configuration.nativeCacheEnabled,
            deviceWidth = configuration.display?.widthPixels,
            deviceHeight = configuration.display?.heightPixels
        )

        analytics.add(
            Track(
                name = "GetOrders Started",
                userInfo = userInfo,
                sdk = configuration.bundle,
                ota = BlinkReceiptLinkingSdk.ota,
                uuid = configuration.uuid
            )
        )

        // The core script is checked before the account, so a missing script gives 1007 even when
        // credentials are also missing.
        val coreJs = scriptsState.value
        if (coreJs !is Results.Success) {
            val error = AccountLinkingException(
                code = 1007,
                message = "orders unable to find core javascript",
                uuid = configuration.uuid
            )
            ordersState.value = Results.Failure.Rejected(error)
            return
        }

        val account = accountStore.account(configuration.retailer)
        if (account?.credentials == null) {
            val error = AccountLinkingException(
                code = 1003,
                message = "orders unable to find account by retailer id ${configuration.retailer.retailerId}",
                uuid = configuration.uuid
            )
            ordersState.value = Results.Failure.Unexpected(error)
            return
        }

        // Only the first page resets the action to Started. Later pages go straight to InProgress,
        // replacing the previous page's Success value.
        if (page == 1) {
            verifyAction.value = Results.Started
        }

        verifyAction.value = Results.InProgress

        // The list of orders already fetched is converted to cache entries as JSON. It stays null
        // when no list is given.
        val orderFetchEntry = fetchedOrders?.toCacheEntries()?.toJson()

        val tile = ScriptAction(
            action = "GetOrders",
            orderPageIndex = page,
            orderDayCutoff = orderDayCutoff,
            mostRecentFetchedOrderId = mostRecentFetchedOrderId,
            logging = configuration.debug,
            countryCode = configuration.countryCode,
            latestOrdersOnly = configuration.latestOrdersOnly,
            sdk = configuration.sdk,
            webNavigationEnabled = configuration.webNavigationEnabled,
            nativeCacheEnabled = configuration.nativeCacheEnabled,
            fetchedOrders = orderFetchEntry
        ).also {
            // The action is published as Success before injection, so onPageStarted can re-inject
            // it if the orders call navigates.
            verifyAction.value = Results.Success(it)
        }

        // Tile setup, a newline, the core script and then the orders call appended directly after it
        val script = buildString {
            append(tile.toScript())
            append("\n")
            append(coreJs.data.script)
            // The page number is passed as a quoted string: page 2 produces
            // brcjs.getUserOrders('2').
            append("brcjs.getUserOrders('$page')")
        }

        Timberland.d("start locating orders action")

        withContext(Dispatchers.Main) {
            injectOrdersScript(script)
        }
    }

    // Called on Main from verify(). It does nothing once the web view field is null.
    private fun injectVerifyScript(script: String) {
        webView?.evaluateJavascript(script) {
            Timberland.d("verification script injection")
        }
    }

    // JS_INTERFACE_NAME must match the name the page script uses to reach these callbacks. KEY is
    // computed once and shared by both analytics services.
    companion object {
        /**
         * JavaScript interface value that will be injected for functions
         *
         */
        @Suppress("ConstPropertyName")
        const val JS_INTERFACE_NAME: String = "alpkit"

        /**
         * Parsing exception message
         *
         */
        const val PARSING_EXCEPTION_MESSAGE: String = "Parsing Exception"

        /**
         * Key shared by the analytics services
         *
         */
        private val KEY = KeyCodec.joinSecondParts()
    }
}

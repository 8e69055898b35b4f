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
import annotations.PropertyName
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
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@SuppressLint("AddJavascriptInterface", "SetJavaScriptEnabled")
@Suppress("unused", "FunctionName")
internal class WebLinkingClient(
    val coroutineScope: CoroutineScope,
    val context: Context,
    val sdk: Sdk,
    val configuration: WebLinkingConfig,
    webView: WebView,
    preview: (View) -> Unit = { },
    private val retailerStore: AssetSource = RetailerStoreImpl(AppFileStore(context.applicationContext)),
    private val accountStore: AccountStore = AccountStore(context.applicationContext, sdk, coroutineScope)
) : WebViewClient() {

    /**
     * Linking result value for order details response.
     *
     */
    private val detailsState = MutableStateFlow<Results<OrderDetailsInfo>>(Results.UnStarted)

    /**
     * Linking result value for orders response.
     *
     */
    private val ordersState = MutableStateFlow<Results<OrdersResponse>>(Results.UnStarted)

    /**
     * Linking result value for user verification response.
     *
     */
    private val verificationState = MutableStateFlow<Results<Boolean>>(Results.UnStarted)

    /**
     * Linking result value for core JavaScript response.
     *
     */
    private val scriptsState = MutableStateFlow<Results<CoreScript>>(Results.UnStarted)

    /**
     * Linking result value for native cache of the web pages response.
     *
     */
    private val nativeCache = MutableStateFlow<String?>(null)

    /**
     * Linking result value for the injected script action.
     *
     */
    private val verifyAction = MutableStateFlow<Results<ScriptAction>>(Results.UnStarted)

    /**
     * Analytics events tracker.
     *
     */
    private val analytics: EventBuffer = TrackServiceImpl(
        coroutineScope, context, sdk, configuration.retailer, configuration.uuid, KEY
    )

    /**
     * Store for user information reported by failed requests.
     *
     */
    private val userInfoStore: AnalyticsAware = AnalyticServiceImpl(coroutineScope, context, sdk, KEY)

    /**
     * Detachable and recreatable instance of a webview.
     *
     */
    private var webView: WebView? = webView

    init {
        // injecting an object that will handle the JavaScript callback functions
        webView.addJavascriptInterface(this, JS_INTERFACE_NAME)
        // web view client will be used to pick up web page events such as on page finished
        webView.webViewClient = this

        // handle a preview associated with the web view
        coroutineScope.launch(Dispatchers.Main) {
            handlePreview(preview, this@WebLinkingClient, webView)
        }

        // load the configuration flow and collect its results
        coroutineScope.launch {
            configFlow(this@WebLinkingClient)
                .flowOn(Dispatchers.Default)
                .map(configMapper(this@WebLinkingClient))
                .catch { configErrors() }
                .collect(configCollector(this@WebLinkingClient))
        }

        // load verification action and set the appropriate states of verification
        coroutineScope.launch {
            verifyAction.collect(VerifyActionCollector(this@WebLinkingClient))
        }
    }

    /**
     * Process the close and destroy events.
     *
     */
    @Suppress("FunctionOnlyReturningConstant")
    @PropertyName("destroy")
    fun destroy() {
        @Suppress("TooGenericExceptionCaught", "SwallowedException")
        try {
            coroutineScope.launch(Dispatchers.Main) {
                @Suppress("TooGenericExceptionCaught")
                try {
                    Timberland.d("removing java script interface")

                    // remove any cached data
                    nativeCache.value = null
                    verifyAction.value = Results.Completed

                    // remove any injected methods
                    webView?.removeJavascriptInterface(JS_INTERFACE_NAME)

                    // destroy the web view unless in debug mode
                    if (!configuration.debug) {
                        webView?.let { nv ->
                            nv.loadUrl("about:blank")
                            detachFromParent(nv)
                            nv.destroy()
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
    @PropertyName("brAnalytics")
    fun brAnalytics(data: String?) {
        coroutineScope.launch(Dispatchers.Default) {
            handleAnalytics(data, this@WebLinkingClient)
        }
    }

    /**
     * Called from JavaScript when the page requests user authentication.
     *
     * @param data Stringified authentication request
     */
    @JavascriptInterface
    @PropertyName("brAuthenticateUserRequest")
    fun brAuthenticateUserRequest(data: String) {
        coroutineScope.launch(Dispatchers.Default) {
            Timberland.d("verification user request in progress (brAuthenticateUserRequest)")
            verificationState.value = Results.InProgress

            try {
                // find access credentials
                Timberland.d("authenticate user request checking account by retailer: ${configuration.retailer.retailerId}")
                val credentials = accountStore.account(configuration.retailer)?.credentials()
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

                    return@launch
                }

                // credentials are submitted on the main thread
                withContext(Dispatchers.Main) {
                    // handle authentication
                    submitCredentials(credentials, this@WebLinkingClient)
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
    @PropertyName("brAuthenticateUserResult")
    fun brAuthenticateUserResult(data: String) {
        coroutineScope.launch(Dispatchers.Default) {
            Timberland.d("verification in progress (brAuthenticateUserResult)")
            verificationState.value = Results.InProgress

            try {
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

                    if (authenticateUserResponse.code == 1004) {
                        Timberland.e("user input required and is recoverable")

                        withContext(Dispatchers.Main) {
                            handleRecoverableInput(this@WebLinkingClient, authenticateUserResponse)
                        }
                    } else {
                        verificationState.value = Results.Failure.Rejected(
                            AccountLinkingException(
                                code = toErrorCode(authenticateUserResponse.code),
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

    @JavascriptInterface
    @PropertyName("brEvent")
    fun brEvent(data: String?) {
        coroutineScope.launch {
            handleEvent(data, this@WebLinkingClient)
        }
    }

    /**
     * Get native cache data called from JavaScript.
     *
     * @param data data passed from JavaScript
     */
    @JavascriptInterface
    @PropertyName("brGetNativeCache")
    fun brGetNativeCache(data: String?) {
        coroutineScope.launch {
            nativeCache.value?.let { cache ->
                Timberland.d("cache value from get native cache $cache, data: $data")

                val scripts = scriptsState.value
                if (scripts is Results.Success) {
                    val action = "${scripts.data.script}brcjs.getUserOrdersWithCache(${SerializationUtils.gson.toJson(cache)})"
                    Timberland.d("native cache action")

                    withContext(Dispatchers.Main) {
                        evaluateNativeCache(this@WebLinkingClient, action)
                    }
                } else {
                    Timberland.d("native cache scripts not success")
                }
            }
        }
    }

    @JavascriptInterface
    @PropertyName("brGetOrderDetails")
    fun brGetOrderDetails(data: String) {
        coroutineScope.launch(Dispatchers.Default) {
            try {
                detailsState.value = Results.InProgress

                val orderDetails = SerializationUtils.gson.fromJson(data, OrderDetails::class.java)

                Timberland.d("order details javascript results: $orderDetails")
                if (orderDetails.isSuccessful()) {
                    Timberland.d("order details success")
                    analytics.add(
                        Track(
                            "GetOrderDetails Completed", UserInfo(
                                code = orderDetails.code
                            )
                        )
                    )

                    withContext(Dispatchers.Main) {
                        handleOrderDetailsSuccess(this@WebLinkingClient, orderDetails)
                    }
                } else {
                    analytics.add(
                        Track(
                            "GetOrders Completed", UserInfo(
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
                        handleOrderDetailsResult(this@WebLinkingClient, orderDetails)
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
                    handleOrderDetailsFailure(this@WebLinkingClient, t)
                }
            }
        }
    }

    @JavascriptInterface
    @PropertyName("brGetOrders")
    fun brGetOrders(data: String) {
        coroutineScope.launch(Dispatchers.Default) {
            try {
                Timberland.d("orders in progress (brGetOrders)")
                ordersState.value = Results.InProgress

                val orders = SerializationUtils.gson.fromJson(data, OrdersResponse::class.java)

                if (orders.isSuccess()) {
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

                    if (orders.code == 1004) {
                        Timberland.e("user input required for orders and is recoverable")

                        withContext(Dispatchers.Main) {
                            handleOrdersRecoverable(this@WebLinkingClient, orders)
                        }
                    } else {
                        ordersState.value = Results.Failure.Rejected(
                            AccountLinkingException(
                                code = toErrorCode(orders.code),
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
    @PropertyName("brLoadUrl")
    fun brLoadUrl(data: String?) {
        coroutineScope.launch(Dispatchers.Main) {
            handleLoadUrl(data, this@WebLinkingClient)
        }
    }

    /**
     * Logs which come from the injected JavaScript.
     *
     * @param message JavaScript string logs
     */
    @Suppress("FunctionOnlyReturningConstant")
    @JavascriptInterface
    @PropertyName("brLog")
    fun brLog(message: String?) {
        Timberland.d(message ?: "unable to parse account linking logs")
    }

    /**
     * Parsing errors reported by the injected JavaScript parser.
     *
     * @param message string describing the parsing failure.
     */
    @JavascriptInterface
    @PropertyName("brParsingException")
    fun brParsingException(message: String?) {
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
    @PropertyName("brUpdateNativeCache")
    fun brUpdateNativeCache(data: String) {
        coroutineScope.launch {
            nativeCache.value = data
            Timberland.d("update native cache value: $data")
        }
    }

    @JavascriptInterface
    @PropertyName("brUserInputRequired")
    fun brUserInputRequired(data: String) {
        coroutineScope.launch {
            handleUserInputRequired(data, this@WebLinkingClient)
        }
    }

    /**
     * Obtain details.
     *
     * @return details
     */
    @PropertyName("details")
    fun details(): StateFlow<Results<OrderDetailsInfo>> {
        return detailsState.asStateFlow()
    }

    @PropertyName("orderDetails")
    fun orderDetails(id: String) {
        coroutineScope.launch {
            handleOrderDetails(id, this@WebLinkingClient)
        }
    }

    @PropertyName("orders")
    fun orders(): StateFlow<Results<OrdersResponse>> {
        return ordersState.asStateFlow()
    }

    @PropertyName("scripts")
    fun scripts(): StateFlow<Results<CoreScript>> {
        return scriptsState.asStateFlow()
    }

    @PropertyName("verification")
    fun verification(): StateFlow<Results<Boolean>> {
        return verificationState.asStateFlow()
    }

    /**
     * Start the account verification with the stored credentials of the retailer.
     *
     */
    @PropertyName("verify")
    fun verify() {
        coroutineScope.launch {
            Timberland.d("start account verification")
            verificationState.value = Results.Started

            if (ordersState.value is Results.UnStarted) {
                analytics.add(
                    Track(
                        "VerifyAccount Started",
                        UserInfo(
                            debug = configuration.debug,
                            timeout = configuration.timeout,
                            latestOrdersOnly = configuration.latestOrdersOnly,
                            webNavigationEnabled = configuration.webNavigationEnabled,
                            nativeCacheEnabled = configuration.nativeCacheEnabled,
                            displayWidth = configuration.display?.widthPixels,
                            displayHeight = configuration.display?.heightPixels
                        ),
                        configuration.bundle,
                        BlinkReceiptLinkingSdk.ota(),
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

            val credentials = accountStore.account(configuration.retailer)?.credentials()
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
            verifyAction.value = Results.Started
            Timberland.d("verification action in progress")
            verifyAction.value = Results.InProgress

            val action = ScriptAction(
                "VerifyAccount",
                debug = configuration.debug,
                countryCode = configuration.countryCode,
                sdk = configuration.sdk,
                webNavigationEnabled = configuration.webNavigationEnabled,
                nativeCacheEnabled = configuration.nativeCacheEnabled
            )
            Timberland.d("orders script injection")
            verifyAction.value = Results.Success(action)

            val script = "${action.toScript()}\n${scripts.data.script}brcjs.verifyAccount()"
            Timberland.d("start verification action")

            withContext(Dispatchers.Main) {
                evaluateVerification(this@WebLinkingClient, script)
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
        return if (isOreoOrLater() && detail != null && !detail.didCrash()) {
            // the system killed the WebView rendering process
            Timberland.e("system killed the web view rendering process to reclaim memory")

            // Destroy the WebView that crashed first by removing it from the parent
            webView?.let { nv ->
                detachFromParent(nv)

                Timberland.d("destroying web view")

                nv.destroy()
                webView = null
            }

            Timberland.d("creating web view from delegate")

            // create a new web view from the configuration
            @Suppress("MagicNumber")
            webView = ConfiguredWebView(
                context, WebViewConfiguration(
                    clearCache = configuration.retailer.clearCache,
                    userAgentString = configuration.agent,
                    viewPort = PreferencesDataStores.displayMetrics(context)?.let {
                        createRect(it)
                    },
                    sizeToWrap = configuration.forceBrowserSize
                )
            ).webView

            // the render process loss has been handled
            true
        } else {
            false
        }
    }

    @PropertyName("orders")
    fun orders(orderPageIndex: Int = 1, orderDayCutoff: Long?, mostRecentFetchedOrderId: String? = null, mostRecentOrders: List<Order>? = null) {
        coroutineScope.launch {
            handleOrders(orderPageIndex, this@WebLinkingClient, orderDayCutoff, mostRecentFetchedOrderId, mostRecentOrders)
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
    @PropertyName("webView")
    fun webView(
        detach: Boolean = false,
        @Suppress("SameParameterValue") sizeToWrap: Boolean = configuration.forceBrowserSize ?: false
    ): WebView? {
        if (detach) {
            Timberland.d("detaching web view from parent")
            webView?.let {
                detachFromParent(it)
            }
        }
        val nv = webView

        // forcing the webview width and height to wrap content
        if (sizeToWrap && nv != null) {
            @Suppress("TooGenericExceptionCaught")
            try {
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

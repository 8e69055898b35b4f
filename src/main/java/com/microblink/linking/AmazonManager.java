/*
 * Drives a WebView through Amazon sign-in and order pages, runs a downloaded script on each page
 * to pull orders out as JSON, enriches their items through a product lookup and reports each order
 * as ScanResults. initialize() must succeed first, loading the script and the stored order
 * signatures, and most public calls throw until then. orders() or verifyAccount() install a
 * ForwardingCallback and open the order history. From there onPageFinished routes by URL, pages
 * through the history and starts a per-order chain of detail page, lookupProducts and
 * persistOrder, each step calling the next. While the WebView has a parent it is in interactive
 * login mode, and only the home page URL is acted on.
 */
package com.microblink.linking;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;

import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.microblink.core.DateTime;
import com.microblink.core.IdGenerator;
import com.microblink.core.InitializeCallback;
import com.microblink.core.Product;
import com.microblink.core.Retailer;
import com.microblink.core.ScanResults;
import com.microblink.core.Security;
import com.microblink.core.Shipment;
import com.microblink.core.StringType;
import com.microblink.core.Timberland;
import com.microblink.core.internal.DateUtils;
import com.microblink.core.internal.ExecutorSupplier;
import com.microblink.core.internal.PricingUtils;
import com.microblink.core.internal.SerializationUtils;
import com.microblink.core.internal.StringUtils;
import com.microblink.core.internal.TypeValueUtils;
import com.microblink.core.internal.services.LookupSearch;
import com.microblink.core.internal.services.ProductIntelLookupResults;
import com.microblink.core.internal.services.ProductIntelProduct;
import com.microblink.core.internal.services.ProductIntelResult;
import com.microblink.core.internal.services.ProductIntelService;
import com.microblink.core.internal.services.ProductIntelServiceImpl;
import com.microblink.linking.retailer.AmazonWebBrowser;
import com.microblink.linking.order.AmazonAsyncClient;
import com.microblink.linking.order.AmazonOrder;
import com.microblink.linking.order.AmazonResults;
import com.microblink.linking.order.AmazonShipment;
import com.microblink.linking.order.OrderItem;
import com.microblink.linking.order.PageType;
import com.microblink.linking.order.ProductDraft;
import com.microblink.linking.order.ProductTransformer;
import com.microblink.linking.order.ReceiptSaveRequest;
import com.microblink.linking.order.ReceiptStore;
import com.microblink.linking.internal.Sdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import static com.microblink.core.internal.CollectionUtils.getFirst;
import static com.microblink.core.internal.CollectionUtils.isNullOrEmpty;
import static com.microblink.core.internal.CollectionUtils.newArrayList;
import static com.microblink.core.internal.StringUtils.isNullOrEmpty;

/**
 * The default Amazon manager implementation used to download and parse invoices in the background.
 * <p>
 * This class manages amazon credentials and allows for fetching of Amazon invoices as {{@link
 * ScanResults}.
 * </p>
 */
public final class AmazonManager extends WebViewClient {

    /**
     * The one monitor used for double-checked creation of the singleton and by the public setters
     * and task starters. Java monitors are reentrant, so clearCredentials can call clearOrders
     * while already holding it.
     */
    public static final Object lock = new Object();

    @NonNull
    public final Sdk sdk;
    /**
     * volatile so the unlocked read in getInstance sees a fully constructed manager without taking
     * the lock on every call.
     */
    @SuppressLint("StaticFieldLeak")
    public static volatile AmazonManager instance;
    /**
     * Holds the application context taken in the constructor, so the static instance does not keep
     * a caller's Activity reachable.
     */
    @NonNull
    public final Context context;
    @NonNull
    public final AmazonWebBrowser browser;
    /**
     * Resolves item ASINs into product details during lookupProducts; built once with the SDK's
     * product intelligence key.
     */
    public final ProductIntelService productIntelService;
    /**
     * Orders found in the current run that are new or whose status changed since the stored
     * signature; recreated in onCredentialsChecked and sorted newest first before processing.
     */
    public List<AmazonOrder> orders;
    /**
     * Subset of orders whose summary lacked detail, so their detail page is loaded before lookup;
     * visitNextOrder tests membership with contains.
     */
    public List<AmazonOrder> ordersNeedingDetail;
    /**
     * ASINs of the latest order that got no product lookup result; rebuilt for every order in
     * lookupProducts.
     */
    public List<String> unmatchedProducts;
    /**
     * Order number to status signature for the current run; an entry is copied into storedOrders
     * only when persistOrder handles that order.
     */
    public Map<String, String> orderSignatures;
    /**
     * Lookup results for the order being processed, keyed by the returned product's rpn. It is
     * replaced in every lookupProducts call and read in persistOrder, so orders must be processed
     * one at a time.
     */
    public Map<String, ProductIntelResult> productIntel;
    /**
     * Count of orders not yet reported; set to the order count in startOrderProcessing and
     * decremented before each onComplete, so with 3 orders the caller sees 2, 1 and then 0.
     */
    public int remaining;
    /**
     * Position of the order being processed. It starts at -1 so the first visitNextOrder moves to
     * 0, and the detail page handlers use it to find which order a detail page belongs to.
     */
    public int orderIndex;
    /**
     * When true, reaching the order history reports the account as verified instead of parsing
     * orders; set by verifyAccount and cleared by each of its wrapped callbacks.
     */
    public boolean verifying;
    @Nullable
    public AmazonCallback callback;
    /**
     * Optional lower bound on order dates, passed to the history parser in seconds next to the day
     * count.
     */
    public Date cutoffDate;
    @Nullable
    public String javascript;
    @NonNull
    public String country = "US";
    /**
     * Becomes true only once initialize has loaded a non-empty script; ready() reads it, and
     * onPageFinished uses it to ignore page events before initialization or after a failed one.
     */
    public final AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * Number of past days the history parser searches; dayCutoff rejects zero or negative values.
     */
    public int days = 15;
    /**
     * Passed to ProductTransformer in persistOrder, where each draft's sensitive flag comes from
     * the lookup result.
     */
    public boolean filterSensitive;

    /**
     * Order number to last persisted status signature. It is restored from the repository during
     * initialize and written back after each persisted order; an order whose current signature
     * matches its entry, ignoring case, is skipped.
     */
    public final Map<String, String> storedOrders =
            Collections.synchronizedMap(new HashMap<String, String>());

    /**
     * Async store for credentials, the script, stored orders and debug dumps; null until
     * initialize runs, and replaced each time initialize does not take its early return.
     */
    public AmazonAsyncClient repository;

    @SuppressLint("AddJavascriptInterface")
    public AmazonManager(@NonNull final Context context, @NonNull final Sdk sdk, final boolean clearCookies) {
        this.sdk = Objects.requireNonNull(sdk);
        this.context = Objects.requireNonNull(context).getApplicationContext();
        // The browser receives this manager, whose WebViewClient overrides below act on the pages
        // that browser loads.
        this.browser = new AmazonWebBrowser(this.context, this, clearCookies);
        this.productIntelService = new ProductIntelServiceImpl(this.context,
                BlinkReceiptLinkingSdk.productIntelligenceKey());

        Timberland.d("initializing amazon context");
    }

    /**
     * Gets the instance of AmazonManager.
     * <p>
     * This class manages amazon credentials and allows for fetching of Amazon invoices as {{@link
     * ScanResults}
     *
     * @param context a reference to the current context.
     * @return an instance {@link AmazonManager}.
     */
    @NonNull
    public static AmazonManager getInstance(@NonNull final Context context) {
        // Double-checked locking: the outer check skips the monitor once the instance exists, and
        // the inner one stops two threads from building two managers. After the first call the
        // context argument is ignored.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    Timberland.d("amazon instance being created");
                    instance = new AmazonManager(context, BlinkReceiptLinkingSdk.sdk(), false);
                }
            }
        }
        return instance;
    }

    /**
     * Clears the stored Amazon credentials and web browser cache.
     *
     * @return a task that evaluates to true if credentials are cleared.
     */
    @NonNull
    public Task<Boolean> clearCredentials() {
        synchronized (lock) {
            requireReady();
            Timberland.d("clearing amazon credentials");

            // The returned task is completed by hand so its Boolean can come from the credentials
            // task alone.
            final TaskCompletionSource<Boolean> source = new TaskCompletionSource<>();

            try {
                final AmazonManager manager = this;
                // Clearing credentials and clearOrders start together; the browser's cookies and
                // cache are cleared when the credentials task completes, whether it succeeded or
                // not.
                final List<Task<?>> tasks = newArrayList(new Task<?>[]{
                        repository.clearCredentialsAsync().addOnCompleteListener(task -> {
                            manager.clearCredentialsAndCache(task);
                        }),
                        clearOrders()});
                // whenAllComplete keeps the input order, so the first result is the credentials
                // task and its Boolean becomes the returned value. If that task failed, getResult
                // throws and the catch fails the returned task.
                Tasks.whenAllComplete(tasks).addOnSuccessListener(results -> {
                    try {
                        Task<?> task = getFirst(results);

                        Timberland.d("checking if credentials cleared");

                        if (task == null) {
                            source.setException(new Exception("unable to find credentials task"));
                            return;
                        }

                        boolean cleared = (Boolean) task.getResult();

                        Timberland.d("cleared credentials results " + cleared);

                        source.setResult(cleared);
                    } catch (final Exception e) {
                        Timberland.e(e);

                        source.setException(e);
                    }
                }).addOnFailureListener(e -> {
                    Timberland.e(e);

                    source.setException(e);
                });
            } catch (final Exception e) {
                Timberland.e(e);

                source.setException(e);
            }
            return source.getTask();
        }
    }

    /**
     * Clears the stored Amazon orders but does not modify the stored Amazon credentials.
     *
     * @return a task that evaluates to true if orders are cleared.
     */
    @NonNull
    public Task<Boolean> clearOrders() {
        synchronized (lock) {
            requireReady();
            Timberland.d("clearing amazon orders");

            final AmazonManager manager = this;

            // The in-memory storedOrders map is emptied when the repository task completes, even
            // if it failed, so orders already seen are reported again on the next run.
            return repository.clearOrdersAsync()
                    .addOnCompleteListener(task -> manager.clearStoredOrders(task))
                    .addOnFailureListener(Timberland::e);
        }
    }

    /**
     * Sets the country code used by Amazon filter orders.
     *
     * @param code an ISO country code (default US)
     * @return the {@link AmazonManager} instance.
     */
    @NonNull
    public AmazonManager countryCode(@NonNull String code) {
        synchronized (lock) {
            Timberland.d("amazon setting country code " + code);
            // Null or empty codes are ignored and the previous country, "US" by default, stays in
            // effect.
            if (!isNullOrEmpty(code)) {
                country = code;
                browser.setRegion(code);
            }
            return this;
        }
    }

    /**
     * Sets the date cutoff for orders returned by {@link AmazonCallback#onComplete(ScanResults,
     * int)}. For example, a date cut off of 4/10/2020 means that only orders after 4/10/2020 will
     * be processed.
     *
     * @param date the minimum date for orders returned by {@link AmazonCallback#onComplete(ScanResults,
     *             int)}
     * @return the {@link AmazonManager} instance.
     */
    @NonNull
    public AmazonManager dateCutoff(@NonNull final Date date) {
        synchronized (lock) {
            cutoffDate = date;
            Timberland.d("amazon date cut off " + date);
            return this;
        }
    }

    /**
     * Sets the day cut off for the current device date. For example, a cut off of + 15 means that
     * the last 15 days will be processed.
     *
     * @param days the minimum date for orders returned by {@link AmazonCallback#onComplete(ScanResults,
     *             int)} from today.
     * @return the {@link AmazonManager} instance.
     */
    @NonNull
    public AmazonManager dayCutoff(int days) throws IllegalArgumentException {
        synchronized (lock) {
            // Zero or negative counts throw before the field changes; for example dayCutoff(0)
            // leaves the previous value.
            if (days <= 0) {
                throw new IllegalArgumentException("days should be greater than 0");
            }
            this.days = days;
            return this;
        }
    }

    /**
     * Cleans up all resources and callbacks associated with the {@link AmazonManager}.
     *
     * @return the {@link AmazonManager} instance.
     */
    @NonNull
    public AmazonManager destroy() {
        synchronized (lock) {
            Timberland.d("amazon destroyed and removing callbacks and web view from parent");
            // Clearing the callback silences reports from any page work still in flight, because
            // every report checks for null. The initialized flag and the repository stay as they
            // are, so the manager remains usable.
            callback = null;
            detachWebView();
            return this;
        }
    }

    /**
     * If true, amazon extractor will try to remove potentially sensitive data from itemized orders.
     *
     * @param isSensitive true if potentially sensitive data should be filtered.
     * @return the {@link AmazonManager} instance.
     */
    @NonNull
    public AmazonManager filterSensitiveData(boolean isSensitive) {
        synchronized (lock) {
            filterSensitive = isSensitive;
            Timberland.d("amazon filter sensitive data " + isSensitive);
            return this;
        }
    }

    /**
     * Checks if Amazon credentials have been stored.
     *
     * @return a task that evaluates to true if credentials have been stored.
     */
    public Task<Boolean> hasCredentials() {
        synchronized (lock) {
            requireReady();
            Timberland.d("checking is credentials are stored");
            // Resolves true only when credentials exist and report has(). A failed repository task
            // resolves false rather than failing; only an exception inside the listener fails the
            // task.
            TaskCompletionSource<Boolean> source = new TaskCompletionSource<>();
            repository.getCredentialsAsync().addOnCompleteListener(task -> {
                try {
                    Timberland.d("checking if stored credentials task is successful");
                    if (task.isSuccessful()) {
                        Timberland.d("stored credentials success ");
                        AmazonCredentials cred = task.getResult();
                        source.setResult((cred != null) && cred.has());
                    } else {
                        Timberland.e("stored credentials failed");
                        source.setResult(false);
                    }
                } catch (final Exception e) {
                    Timberland.e(e);
                    source.setException(e);
                }
            });
            return source.getTask();
        }
    }

    /**
     * Performs required preprocessing steps on {@link AmazonManager} instance, mostly
     * downloading required javascript if needed. Must be called before other {@link AmazonManager}
     * APIs.
     *
     * @return a task that evaluates to true when manager is ready.
     */
    @NonNull
    public Task<Boolean> initialize() {
        final TaskCompletionSource<Boolean> source = new TaskCompletionSource<>();
        Timberland.d("amazon initialize called");
        // Fast path: with the script and repository already loaded the task resolves at once, so
        // repeated calls don't rebuild the store.
        if (ready() && !isNullOrEmpty(javascript) && repository != null) {
            Timberland.d("amazon manager initialize already completed.");
            source.setResult(true);
            return source.getTask();
        }
        Timberland.d("starting to initialize amazon");
        // Cleared before building a new repository, so ready() is false and page events are
        // ignored until the script has loaded again.
        initialized.set(false);
        // The repository reports through this callback: onComplete starts the script and
        // credential loads, and onException fails the returned task.
        repository = new AmazonAsyncClient(context, sdk, new InitializeCallback() {
            @Override
            public void onComplete() {
                Timberland.d("checking is amazon data store is initialize");
                if (repository == null) {
                    initialized.set(false);
                    Timberland.e("unable to find reference to amazon repository");
                    source.setException(new Exception("unable to find reference to amazon repository"));
                    return;
                }
                initialized.set(false);
                Timberland.d("load remote javascript from initialize");
                try {
                    // self is the anonymous InitializeCallback, whose private helpers below handle
                    // each task's result.
                    final var self = this;
                    // The script task must stay first, because finishInitialize reads the first
                    // completed task as the script. Credentials load in parallel and, when
                    // present, start the stored order restore without delaying the result.
                    final List<Task<?>> tasks = newArrayList(new Task<?>[]{
                            repository.getScriptContentsAsync(),
                            repository.getCredentialsAsync().addOnSuccessListener(cred -> {
                                self.restoreCredentials(cred);
                            })});
                    Tasks.whenAllComplete(tasks)
                            .addOnSuccessListener(results -> {
                                self.finishInitialize(source, results);
                            })
                            .addOnFailureListener(e -> {
                                Timberland.e(e);

                                source.setException(e);
                            });
                } catch (final Exception e) {
                    Timberland.e(e);
                    source.setException(e);
                }
            }

            // Runs once both tasks finish, successful or not. A failed script task makes getResult
            // throw, and the catch fails the returned task.
            private void finishInitialize(TaskCompletionSource<Boolean> source,
                                          List<Task<?>> results) {
                try {
                    if (isNullOrEmpty(results)) {
                        Timberland.e("initialize task result is null or empty");

                        source.setException(new Exception("unable to initialize the amazon manager (tasks not found)"));
                        return;
                    }

                    Task<?> task = getFirst(results);

                    if (task == null) {
                        Timberland.e("initialize task is null");

                        source.setException(new Exception("unable to initialize the amazon manager (task manager not found)"));
                        return;
                    }

                    // assume javascript has been fetched, stored and loaded at this point
                    javascript = (String) task.getResult();

                    if (isNullOrEmpty(javascript)) {
                        Timberland.e("initialize unable to load java script");

                        source.setException(new Exception("unable to initialize the amazon manager (failed javascript download)"));
                        return;
                    }

                    // Only a non-empty script marks the manager ready; every earlier exit leaves
                    // initialized false.
                    initialized.set(true);
                    source.setResult(true);
                } catch (final Exception e) {
                    Timberland.e(e);

                    source.setException(e);
                }
            }

            @Override
            public void onException(@NonNull Throwable t) {
                initialized.set(false);
                Timberland.e(t);

                source.setException(new Exception(t));
            }

            // Acts only when stored credentials exist. The stored orders are fetched under those
            // credentials, and initialize does not wait for this fetch before resolving.
            private void restoreCredentials(AmazonCredentials cred) {
                try {
                    if ((cred != null) && cred.has()) {
                        final var self = this;

                        repository.fetchOrdersAsync(cred).addOnSuccessListener(stored -> {
                            self.restoreStoredOrders(stored);
                        });
                    }
                } catch (final Exception e) {
                    Timberland.e(e);
                }
            }

            private void restoreStoredOrders(
                    Map<String, String> stored) {
                try {
                    Timberland.d("checking stored order status");
                    if (!isNullOrEmpty(stored)) {
                        // putAll merges into the existing map instead of replacing it, so entries
                        // added this session stay, though a restored entry overwrites one with the
                        // same order number.
                        storedOrders.putAll(stored);

                        Timberland.d("stored orders not empty " + storedOrders.size());
                    }
                } catch (final Exception e) {
                    Timberland.e(e);
                }
            }
        });
        return source.getTask();
    }

    /**
     * Returns a value indicating if the manager is ready.
     *
     * @return true if manager is ready.
     */
    public boolean ready() {
        return initialized.get();
    }

    /**
     * Logs into the Amazon account with the stored credentials.
     *
     * @param view the web view to load the amazon url with credentials if needed.
     * @param task the task holding the stored credentials.
     */
    private void loginWithStoredCredentials(@NonNull WebView view, final Task<AmazonCredentials> task) {
        // The task is the stored credentials lookup started in onPageFinished when a sign-in URL
        // loads.
        try {
            Timberland.d("checking if credentials found in on page finished ");
            if (task.isSuccessful()) {
                final AmazonCredentials credentials = task.getResult();
                if (credentials != null) {
                    Timberland.d("starting login with credentials " + credentials.email());
                    // Both values pass through escapeJs because they are spliced into
                    // single-quoted arguments of a doLogin call appended to the script. The result
                    // returns through handleCommandResult as a LOGIN page, which acts only on
                    // errors.
                    evaluateCommand(javascript + String.format(Locale.US, " doLogin('%1$s','%2$s');",
                                    escapeJs(credentials.email()),
                                    escapeJs(credentials.password())),
                            PageType.LOGIN, view);
                } else {
                    // A successful task without credentials and a failed task are both reported as
                    // NO_CREDENTIALS; an exception while starting the login is reported as
                    // PARSING.
                    Timberland.e("amazon credentials not found but task was successful!");

                    final AmazonCallback callback = this.callback;
                    if (callback != null) {
                        callback.onException(AmazonException.NO_CREDENTIALS);
                    }
                }
            } else {
                Timberland.e("amazon credentials not found!");

                final AmazonCallback callback = this.callback;
                if (callback != null) {
                    callback.onException(AmazonException.NO_CREDENTIALS);
                }
            }
        } catch (final Exception e) {
            Timberland.e(e);
            final AmazonCallback callback = this.callback;
            if (callback != null) {
                callback.onException(AmazonException.PARSING);
            }
        }
    }

    /**
     * Escapes a value for use inside a single quoted javascript string.
     */
    private static String escapeJs(@Nullable final String value) {
        // null is returned as is, and String.format then writes it into the command as the text
        // null.
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first so the backslashes added for quotes and line breaks are
        // not doubled again; for example a'b\c becomes a\'b\\c.
        return value.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * Starts fetching orders for the last X number of days (default is 15) in a background.
     * Callbacks for success or access issues are returned via the {@link AmazonCallback}.
     *
     * @param callback the callback interface {@link AmazonCallback} used to return the {@link
     *                 ScanResults} and exception messages.
     * @return the {@link AmazonManager} instance.
     */
    @NonNull
    public AmazonManager orders(@NonNull final AmazonCallback callback) {
        // requireReady runs before taking the lock, so an uninitialized manager throws without
        // touching run state.
        requireReady();
        synchronized (lock) {
            // Detaching first makes isWebViewShown false, so onPageFinished parses pages instead
            // of waiting for the home page.
            detachWebView();

            Timberland.d("searching amazon orders");

            Timberland.d("orders checking if web view is shown " + isWebViewShown());

            // verifying is cleared so the order history is parsed rather than taken as proof of
            // verification.
            verifying = false;
            remaining = 0;

            // The wrapper passes every event on and, for PARSING errors that carry a message, also
            // captures a debug page. fetchNewOrders wraps it once more in a ForwardingCallback.
            fetchNewOrders(new AmazonCallback() {
                @Override
                public void onAccountVerified() {
                    Timberland.d("orders account verified");
                    callback.onAccountVerified();
                }

                @Override
                public void onComplete(@NonNull ScanResults results, int remaining) {
                    Timberland.d("searched orders results " + results.blinkReceiptId() +
                            " orders returned " +
                            remaining);
                    callback.onComplete(results, remaining);
                }

                @Override
                public void onException(@NonNull AmazonException error) {
                    Timberland.e("orders exception " + error.toString());
                    callback.onException(error);
                }

                @Override
                public void onException(@NonNull AmazonException error,
                                        @Nullable String message) {
                    callback.onException(error, message);
                    Timberland.e("orders exception " + error.toString());
                    if (error == AmazonException.PARSING) {
                        captureDebugPage(error.toString());
                    }
                }
            });
            return this;
        }
    }

    /**
     * Every page loaded in the manager's WebView lands here. The URL picks a PageType and a script
     * call, whose JSON result goes to handlePageResult.
     */
    @Override
    public void onPageFinished(@NonNull final WebView view, @NonNull final String url) {
        // Pages that load before initialize has succeeded, or after it failed, are ignored.
        if (!ready()) {
            Timberland.d("amazon manager has been destroyed. cancelling page " + url);
            return;
        }

        Timberland.d("amazon page finished " + url);

        String js = null;

        PageType page = PageType.UNKNOWN;

        // A WebView with a parent is being shown to the user for login, so only the home page
        // matters: reaching it detaches the view and reports the account verified, and every other
        // page is left to the user.
        if (isWebViewShown()) {
            Timberland.d("page finished checking if web view contain home page url");
            if (url.contains("gp/homepage")) {
                Timberland.d("page finished web view does contain home page url");

                detachWebView();

                if (callback != null) {
                    Timberland.d("page finished loading account verified");
                    callback.onAccountVerified();
                    return;
                }
            }
            Timberland.d("web view is shown but doesn't contain home page url");
            return;
        }

        // Without the script no command can be built, so the page is dropped.
        if (StringUtils.isNullOrEmpty(javascript)) {
            Timberland.d("javascript hasn't been fully downloaded yet!");
            return;
        }

        // The checks run in order, so a URL containing both /signin and order-history is handled
        // as sign-in. The login uses stored credentials fetched asynchronously.
        if (url.contains("/signin")) {
            Timberland.d("open id or sign in found in url");
            final AmazonManager manager = this;

            repository.getCredentialsAsync().addOnCompleteListener(task -> {
                manager.loginWithStoredCredentials(view, task);
            });
            return;
        } else if (url.contains("order-history") || url.contains("your-orders/orders")) {
            page = PageType.ORDER_HISTORY;

            Timberland.d("found order history in url");

            // During verifyAccount the history page itself shows the login worked, so it is
            // reported instead of parsed; with no callback set, the parse goes ahead.
            if (verifying) {
                Timberland.d("verification is already in progress");

                if (callback != null) {
                    Timberland.d("verification in progress calling account verified");
                    callback.onAccountVerified();
                    return;
                }
            }

            // The cutoff is passed in seconds as a third argument after the day count; with 15
            // days and no cutoff the call is parseOrders20180608('',15).
            if (cutoffDate != null) {
                long seconds = DateUtils.convertMsToSec(cutoffDate.getTime());
                js = javascript + String.format(Locale.US, " parseOrders20180608('',%d,%d)", days, seconds);
            } else {
                js = javascript + String.format(Locale.US, " parseOrders20180608('',%d)", days);
            }
        } else if (url.contains("order-details")) {
            Timberland.d("url contains order details");
            page = PageType.ORDER_DETAILS;
            js = javascript + " parseOrderDetails();";
        } else if (url.contains("/product/")) {
            Timberland.d("url contains products");
            // handlePageResult has no PRODUCT branch, so a product page result is only checked for
            // errors.
            page = PageType.PRODUCT;
            js = javascript + " parseProduct();";
        } else if (url.contains("/cvf/approval") || url.contains("/cvf/request") ||
                url.contains("/mfa") || url.contains("/mfa?")) {
            // Verification pages report VERIFICATION_NEEDED and build no script, so the run goes
            // no further until another page loads; code entry pages are only classified.
            page = PageType.VERIFICATION_NEEDED;
            Timberland.d("url contains verification " + page);
            if (callback != null) {
                callback.onException(AmazonException.VERIFICATION_NEEDED);
            }
        } else if (url.contains("/cvf/verify")) {
            page = PageType.ENTER_CODE;
            Timberland.d("url contains cvf verify: " + page);
        }

        if (isNullOrEmpty(js)) {
            Timberland.d("on paged finished, but no commands to execute");
            return;
        }

        // define final reference for lambda
        final PageType expected = page;
        final AmazonManager manager = this;

        view.evaluateJavascript(js, result -> {
            manager.handlePageResult(expected, expected, view, result);
        });
    }

    /**
     * Parses the script result for the page that triggered it and maps script error codes to
     * AmazonException values. Then it either collects history orders and pages onward, or fills in
     * the current order from its detail page.
     */
    private void handlePageResult(final PageType expected, final PageType current,
                                  @NonNull final WebView view,
                                  final String result) {

        try {
            // An empty result ends the handling silently.
            if (isNullOrEmpty(result)) {
                return;
            }

            // WebView passes the literal text null when the script yields no value; this counts as
            // a parse failure and captures the page for debugging.
            if ("null".equalsIgnoreCase(result)) {
                String err = "Unable to parse JSON from a null string (onPageFinished) " + current;

                Timberland.e(err);

                if (callback != null) {
                    callback.onException(AmazonException.PARSING, err);
                }

                captureDebugPage(err);
                return;
            }

            final String json = StringUtils.unescaped(result);

            // A result of one character or less after unescaping cannot hold the JSON object, so
            // it is reported as PARSING, here without a message, and the page is captured.
            if (json.length() <= 1) {
                String err = "unescaped.length() <= 1 (onPageFinished) " + current;

                Timberland.e(err);

                if (callback != null) {
                    callback.onException(AmazonException.PARSING);
                }

                captureDebugPage(err);
                return;
            }

            final AmazonResults results = SerializationUtils.gson.fromJson(json, AmazonResults.class);

            final String exception = results.getError();

            // Error codes are compared ignoring case. invalid_cookie is reported as
            // INVALID_PASSWORD, captcha as VERIFICATION_NEEDED, and any other code as PARSING with
            // a debug capture. Nothing is reported when no callback is set.
            if (!isNullOrEmpty(exception)) {
                if (callback != null) {
                    if ("invalid_email".equalsIgnoreCase(exception)) {
                        callback.onException(AmazonException.INVALID_EMAIL, exception);
                    } else if ("invalid_password".equalsIgnoreCase(exception)) {
                        callback.onException(AmazonException.INVALID_PASSWORD, exception);
                    } else if ("invalid_cookie".equalsIgnoreCase(exception)) {
                        callback.onException(AmazonException.INVALID_PASSWORD, exception);
                    } else if ("captcha".equalsIgnoreCase(exception)) {
                        callback.onException(AmazonException.VERIFICATION_NEEDED, exception);
                    } else {
                        callback.onException(AmazonException.PARSING, exception);
                        captureDebugPage(exception);
                    }
                }
                return;
            }

            if (expected == PageType.ORDER_HISTORY) {
                final List<AmazonOrder> parsed = results.getOrders();

                if (!isNullOrEmpty(parsed)) {
                    // Orders without a number are skipped. For the rest, the statuses of all
                    // shipments are collected, the last see-all link found is kept, and item
                    // prices are summed to compare with the order total.
                    for (AmazonOrder order : parsed) {
                        String orderNumber = order.getOrderNumber();

                        if (isNullOrEmpty(orderNumber)) {
                            continue;
                        }

                        float orderTotal = order.getTotal();

                        List<String> statuses = new ArrayList<>();

                        List<AmazonShipment> shipments = order.getShipments();
                        String detailsUrl = null;
                        float summedTotal = 0;

                        if (!isNullOrEmpty(shipments)) {
                            for (AmazonShipment shipment : shipments) {

                                String status = shipment.getStatus();

                                if (!isNullOrEmpty(status)) {
                                    statuses.add(status);
                                }

                                String url = shipment.getSeeAllLink();

                                if (!isNullOrEmpty(url)) {
                                    detailsUrl = url;
                                }

                                List<OrderItem> items = shipment.getProducts();

                                if (!isNullOrEmpty(items)) {
                                    for (OrderItem item : items) {
                                        summedTotal += item.getPrice();
                                    }
                                }
                            }
                        }

                        // The signature is the non-empty shipment statuses joined with commas, so
                        // Shipped then Delivered gives Shipped,Delivered. An order whose stored
                        // signature matches it, ignoring case, was already reported in that state
                        // and is skipped.
                        final String signature = TextUtils.join(",", statuses);

                        if (storedOrders.containsKey(orderNumber)) {
                            String stored = storedOrders.get(orderNumber);

                            if (!isNullOrEmpty(stored) && stored.equalsIgnoreCase(signature)) {
                                continue;
                            }
                        }

                        orders.add(order);

                        // An order needs its detail page when any shipment has a see-all link or
                        // its item prices add up to more than its total; items of 12.50 and 10.00
                        // against a total of 20.00 give 22.50, so the detail page is loaded.
                        if (!isNullOrEmpty(detailsUrl) || (summedTotal > orderTotal)) {
                            ordersNeedingDetail.add(order);
                        }

                        orderSignatures.put(orderNumber, signature);
                    }
                }

                // The goToNext result goes to handleScriptResult. When it reports no error nothing
                // more happens there, and the run continues only from a later page event. With no
                // next page, or after an abort, the collected orders are processed.
                if (!results.getAborted() && results.getHasNext()) {
                    final AmazonManager manager = this;
                    view.evaluateJavascript(" goToNext();", result2 -> {
                        manager.handleScriptResult(expected, result2);
                    });
                } else {
                    startOrderProcessing(expected);
                }
            } else if (expected == PageType.ORDER_DETAILS) {
                // Ignores a detail page whose index lies past the end of the list, for example one
                // that loads after the last order was handled.
                if (orders.size() <= orderIndex) {
                    return;
                }

                AmazonOrder order = orders.get(orderIndex);

                // Shipments and raw HTML from the detail page replace the summary's. Total and
                // date are replaced only when valid or positive, so a missing value keeps the
                // summary figure.
                order.setShipments(results.getShipments());
                order.setRawHtml(results.getRawHtml());

                float total = results.getTotal();

                if (PricingUtils.valid(total)) {
                    order.setTotal(total);
                }

                long dateUtc = results.getDateUtc();

                if (dateUtc > 0) {
                    order.setDateUtc(dateUtc);
                }

                lookupProducts(order);
            }
        } catch (final Exception e) {
            Timberland.e(e);

            if (callback != null) {
                callback.onException(AmazonException.PARSING, e.toString());
                captureDebugPage(e.toString());
            }
        }
    }

    /**
     * Ends paging only when goToNext reports an error or its result cannot be parsed; in both
     * cases the orders collected so far are processed at once.
     */
    private void handleScriptResult(final PageType expected, final String result) {
        try {
            final String json = StringUtils.unescaped(result);

            final AmazonResults results = SerializationUtils.gson.fromJson(json, AmazonResults.class);

            final String exception = results.getError();

            // an error from goToNext means no further page is loaded, so the collected orders are processed now
            if (!isNullOrEmpty(exception)) {
                startOrderProcessing(expected);
            }
        } catch (final Exception e) {
            Timberland.e(e);

            startOrderProcessing(expected);

            captureDebugPage(e.toString());
        }
    }

    /**
     * Runs a command built by the caller and sends its JSON result to handleCommandResult; null or
     * empty commands are ignored. The login flow is the caller shown here.
     */
    public final void evaluateCommand(final String command, @NonNull final PageType expected,
                                      @NonNull final WebView view) {
        if (isNullOrEmpty(command)) {
            return;
        }

        final AmazonManager manager = this;

        view.evaluateJavascript(command, result -> {
            manager.handleCommandResult(expected, view, result);
        });
    }

    /**
     * Follows the same steps as handlePageResult for results of evaluateCommand, including history
     * and detail handling. It differs in reporting a too-short result with its message and in
     * continuing paging through parseAndContinue.
     */
    private void handleCommandResult(final PageType expected, @NonNull final WebView view,
                                     final String result) {
        try {
            if (isNullOrEmpty(result)) {
                return;
            }

            if ("null".equalsIgnoreCase(result)) {
                String err = "Unable to parse JSON from a null string (evaluateJavascriptCommands) " +
                        expected;
                Timberland.e(err);

                if (callback != null) {
                    callback.onException(AmazonException.PARSING, err);
                }

                captureDebugPage(err);
                return;
            }

            final String json = StringUtils.unescaped(result);

            if (json.length() <= 1) {
                String err = "unescaped.length() <= 1 (evaluateJavascriptCommands) " + expected;
                Timberland.e(err);

                if (callback != null) {
                    callback.onException(AmazonException.PARSING, err);
                }

                captureDebugPage(err);
                return;
            }

            final AmazonResults results = SerializationUtils.gson.fromJson(json, AmazonResults.class);

            final String exception = results.getError();

            if (!isNullOrEmpty(exception)) {
                if (callback != null) {
                    if ("invalid_email".equalsIgnoreCase(exception)) {
                        callback.onException(AmazonException.INVALID_EMAIL, exception);
                    } else if ("invalid_password".equalsIgnoreCase(exception)) {
                        callback.onException(AmazonException.INVALID_PASSWORD, exception);
                    } else if ("invalid_cookie".equalsIgnoreCase(exception)) {
                        callback.onException(AmazonException.INVALID_PASSWORD, exception);
                    } else if ("captcha".equalsIgnoreCase(exception)) {
                        callback.onException(AmazonException.VERIFICATION_NEEDED, exception);
                    } else {
                        callback.onException(AmazonException.PARSING, exception);

                        captureDebugPage(exception);
                    }
                }
                return;
            }

            if (expected == PageType.ORDER_HISTORY) {
                final List<AmazonOrder> parsed = results.getOrders();

                if (!isNullOrEmpty(parsed)) {
                    for (AmazonOrder order : parsed) {
                        String orderNumber = order.getOrderNumber();

                        if (isNullOrEmpty(orderNumber)) {
                            continue;
                        }

                        float orderTotal = order.getTotal();

                        List<String> statuses = new ArrayList<>();

                        List<AmazonShipment> shipments = order.getShipments();
                        String detailsUrl = null;
                        float summedTotal = 0;

                        if (!isNullOrEmpty(shipments)) {
                            for (AmazonShipment shipment : shipments) {

                                String status = shipment.getStatus();

                                if (!isNullOrEmpty(status)) {
                                    statuses.add(status);
                                }

                                String url = shipment.getSeeAllLink();

                                if (!isNullOrEmpty(url)) {
                                    detailsUrl = url;
                                }

                                List<OrderItem> items = shipment.getProducts();

                                if (!isNullOrEmpty(items)) {
                                    for (OrderItem item : items) {
                                        summedTotal += item.getPrice();
                                    }
                                }
                            }
                        }

                        final String signature = TextUtils.join(",", statuses);

                        if (storedOrders.containsKey(orderNumber)) {
                            String stored = storedOrders.get(orderNumber);

                            if (!isNullOrEmpty(stored) && stored.equalsIgnoreCase(signature)) {
                                continue;
                            }
                        }

                        orders.add(order);

                        if (!isNullOrEmpty(detailsUrl) || (summedTotal > orderTotal)) {
                            ordersNeedingDetail.add(order);
                        }

                        orderSignatures.put(orderNumber, signature);
                    }
                }

                if (!results.getAborted() && results.getHasNext()) {
                    final AmazonManager manager = this;
                    view.evaluateJavascript(" goToNext();", result2 -> {
                        manager.parseAndContinue(expected, result2);
                    });
                } else {
                    startOrderProcessing(expected);
                }
            } else if (expected == PageType.ORDER_DETAILS) {
                if (orders.size() <= orderIndex) {
                    return;
                }

                AmazonOrder order = orders.get(orderIndex);

                order.setShipments(results.getShipments());
                order.setRawHtml(results.getRawHtml());

                float total = results.getTotal();

                if (PricingUtils.valid(total)) {
                    order.setTotal(total);
                }

                long dateUtc = results.getDateUtc();

                if (dateUtc > 0) {
                    order.setDateUtc(dateUtc);
                }

                lookupProducts(order);
            }
        } catch (final Exception e) {
            Timberland.e(e);

            if (callback != null) {
                callback.onException(AmazonException.PARSING, e.toString());
                captureDebugPage(e.toString());
            }
        }
    }

    /**
     * Applies the handleScriptResult rule to paging started from a command result: an error or an
     * unparsable result starts processing of the collected orders.
     */
    private void parseAndContinue(final PageType page, final String result) {
        try {
            final String json = StringUtils.unescaped(result);

            final AmazonResults results = SerializationUtils.gson.fromJson(json, AmazonResults.class);

            final String exception = results.getError();

            // an error from goToNext means no further page is loaded, so the collected orders are processed now
            if (!isNullOrEmpty(exception)) {
                startOrderProcessing(page);
            }
        } catch (final Exception e) {
            Timberland.e(e);

            startOrderProcessing(page);

            captureDebugPage(e.toString());
        }
    }

    /**
     * Called once paging ends; expected is used only in the log line.
     */
    public final void startOrderProcessing(@NonNull final PageType expected) {
        Timberland.d("amazon page: " + expected);

        // No new or changed orders is reported as AmazonException.NONE, which ends the run.
        if (isNullOrEmpty(orders)) {
            if (callback != null) {
                callback.onException(AmazonException.NONE);
            }
            return;
        }

        // remaining counts every order still to report, and the -1 index makes the first
        // visitNextOrder land on 0.
        remaining = orders.size();
        orderIndex = -1;

        // Sorts newest first by date in seconds, so orders dated 200 and 100 are handled in that
        // order.
        Collections.sort(orders, (o1, o2) -> Long.compare(o2.getDateUtc(), o1.getDateUtc()));

        visitNextOrder();
    }

    /**
     * Advances to the next order and returns once past the end, which is how the chain of orders
     * finishes. Orders flagged while parsing get their detail page first; the rest go straight to
     * product lookup.
     */
    public final void visitNextOrder() {
        orderIndex++;
        if (orderIndex >= orders.size()) {
            return;
        }

        AmazonOrder order = orders.get(orderIndex);

        if (ordersNeedingDetail.contains(order)) {
            visitOrderDetails(order);
        } else {
            lookupProducts(order);
        }
    }

    /**
     * Loading the URL returns at once. The chain resumes when onPageFinished sees the detail page
     * and its handler calls lookupProducts for orders.get(orderIndex); without a link the summary
     * data is used as is.
     */
    public final void visitOrderDetails(@NonNull AmazonOrder order) {
        final String url = order.getDetailLink();

        Timberland.d("visit order details page " + url);

        if (!StringUtils.isNullOrEmpty(url)) {
            browser.loadUrl(url);
            return;
        }

        lookupProducts(order);
    }

    /**
     * Builds one search per item that has an ASIN, runs them on the IO executor and continues in
     * onProductLookupResults. With no searchable items the order goes straight to persistOrder.
     */
    public final void lookupProducts(@NonNull final AmazonOrder order) {
        try {
            // A new map for each order keeps one order's lookup results from filling in another
            // order's items.
            productIntel = Collections.synchronizedMap(new LinkedHashMap<>());

            final List<LookupSearch> searches = new ArrayList<>();

            final List<AmazonShipment> shipments = order.getShipments();

            if (!isNullOrEmpty(shipments)) {
                for (final AmazonShipment shipment : shipments) {
                    List<OrderItem> products = shipment.getProducts();

                    if (!isNullOrEmpty(products)) {
                        // line is the item's index within its own shipment, so items in different
                        // shipments can share a line number.
                        for (int line = 0; line < products.size(); line++) {
                            final OrderItem item = products.get(line);

                            if (StringUtils.isNullOrEmpty(item.getAsin())) {
                                continue;
                            }

                            final float unitPrice = item.getPrice();

                            // hasWeight is true for positive fractional quantities: 1.5 gives 1500
                            // % 1000 = 500, so true, while 2 gives 0, so false. Unit and full
                            // price are both the item price.
                            final LookupSearch search = LookupSearch.newBuilder()
                                    .description(item.getDescription())
                                    .productNumber(item.getAsin())
                                    .unitPrice(unitPrice)
                                    .line(line)
                                    .fullPrice(unitPrice)
                                    .hasWeight(item.getQuantity() > 0 && ((item.getQuantity() * 1000) % 1000) != 0)
                                    .build();

                            searches.add(search);
                        }
                    }
                }
            }

            unmatchedProducts = Collections.synchronizedList(newArrayList(new String[0]));

            // A failed search goes to reportException, which neither persists the order nor visits
            // the next one, so the run stops at that order.
            if (!isNullOrEmpty(searches)) {
                final AmazonManager manager = this;
                productIntelService.search(
                                ExecutorSupplier.getInstance().io(),
                                searches,
                                Retailer.AMAZON.bannerId(),
                                null,
                                country,
                                false,
                                false)
                        .addOnSuccessListener(lookupResults -> {
                            manager.onProductLookupResults(shipments, order, lookupResults);
                        })
                        .addOnFailureListener(e -> {
                            manager.reportException(e);
                        });
            } else {
                persistOrder(order);
            }
        } catch (final Exception e) {
            // An exception while building searches is reported as PARSING, and the order is not
            // persisted.
            Timberland.e(e);

            captureDebugPage(e.toString());

            if (callback != null) {
                callback.onException(AmazonException.PARSING, e.toString());
            }
        }
    }

    /**
     * Indexes results by the product's rpn, lists order ASINs without a result in
     * unmatchedProducts, then persists the order. An exception at any point still persists the
     * order with whatever lookup data was stored so far.
     */
    private void onProductLookupResults(final List<AmazonShipment> shipments,
                                        final AmazonOrder order,
                                        final ProductIntelLookupResults lookupResults) {
        try {
            List<ProductIntelResult> parsed = lookupResults.data().results();

            if (!isNullOrEmpty(parsed)) {
                for (final ProductIntelResult result : parsed) {
                    final ProductIntelProduct product = result.product();

                    if (product == null) {
                        continue;
                    }

                    String productNumber = product.rpn();

                    if (!isNullOrEmpty(productNumber)) {
                        // Results without a product or an rpn are dropped, and a later result with
                        // the same rpn replaces the earlier one.
                        productIntel.put(productNumber, result);
                    }
                }
            }

            if (!isNullOrEmpty(shipments)) {
                for (final AmazonShipment shipment : shipments) {
                    List<OrderItem> products = shipment.getProducts();

                    if (!isNullOrEmpty(products)) {
                        for (OrderItem item : products) {
                            String productNumber = item.getAsin();

                            if (!isNullOrEmpty(productNumber) && !productIntel.containsKey(productNumber)) {
                                // An ASIN that appears in several items is added once for each of
                                // them.
                                unmatchedProducts.add(productNumber);
                            }
                        }
                    }
                }
            }

            persistOrder(order);
        } catch (final Exception e) {
            Timberland.e(e);

            persistOrder(order);
        }
    }

    /**
     * Reports a failed lookup as PARSING with a debug capture; the chain of orders does not
     * advance from here.
     */
    private void reportException(final Exception e) {
        Timberland.e(e);

        captureDebugPage(e.toString());

        if (callback != null) {
            callback.onException(AmazonException.PARSING, e.toString());
        }
    }

    /**
     * Marks the order as seen, turns its items into Products, builds ScanResults, uploads them,
     * reports them to the callback and advances the chain. Every path through an order that
     * reaches the caller ends here.
     */
    public final void persistOrder(@NonNull final AmazonOrder order) {
        String orderNumber = order.getOrderNumber();

        // The signature is stored and saved before the upload, so an order is marked seen even if
        // its upload fails later.
        if (!isNullOrEmpty(orderNumber) && orderSignatures.containsKey(orderNumber)) {
            storedOrders.put(orderNumber, orderSignatures.get(orderNumber));

            saveStoredOrders();
        }

        List<AmazonShipment> shipments = order.getShipments();

        List<Shipment> processed = null;

        if (!isNullOrEmpty(shipments)) {
            processed = new ArrayList<>();

            for (final AmazonShipment shipment : shipments) {
                List<OrderItem> products = shipment.getProducts();

                // Shipments without items are left out of the results.
                if (isNullOrEmpty(products)) {
                    continue;
                }

                List<ProductDraft> drafts = new ArrayList<>();

                for (final OrderItem item : products) {
                    // A quantity of zero or less counts as 1: quantity 0 at 4.99 gives a total of
                    // 4.99, and quantity 2 at 3.50 gives 7.00.
                    final float quantity = (item.getQuantity() <= 0.0F) ? 1.0F : item.getQuantity();

                    final float unitPrice = item.getPrice();

                    final float totalPrice = quantity * unitPrice;

                    final String productNumber = item.getAsin();

                    final ProductDraft draft = new ProductDraft();

                    draft.sku = productNumber;
                    // Values read from the order page get fixed confidences of 100.
                    draft.skuConfidence = 100F;
                    draft.description = item.getDescription();
                    draft.descriptionConfidence = 100F;
                    draft.quantity = quantity;
                    draft.price = unitPrice;
                    draft.totalPrice = totalPrice;
                    draft.fullPrice = totalPrice;
                    draft.priceConfidence = 100F;
                    draft.brand = item.getBrand();
                    draft.productName = item.getProductName();
                    draft.imageUrl = item.getImageUrl();
                    draft.category = item.getCategory();
                    draft.upc = item.getUpc();
                    draft.size = item.getSize();
                    draft.rewardsGroup = item.getRewardsGroup();
                    draft.competitorRewardsGroup = item.getCompetitorRewardsGroup();

                    // A lookup match overrides the item's brand, name, image, category, UPC, size
                    // and rewards groups even with empty values, and adds the sensitivity,
                    // probability and fuzzy fields.
                    if (!StringUtils.isNullOrEmpty(productNumber) && (productIntel != null)) {
                        final ProductIntelResult result = productIntel.get(productNumber);

                        if (result != null) {
                            final ProductIntelProduct product = result.product();

                            if (product != null) {
                                draft.sensitive = result.sensitive();
                                draft.brand = product.brand();
                                draft.productName = product.productName();
                                draft.imageUrl = product.imageUrl();
                                draft.category = product.category();
                                draft.upc = product.upc();
                                draft.size = product.size();
                                draft.rewardsGroup = product.rewardsGroup();
                                draft.competitorRewardsGroup = product.competitorRewardsGroup();
                                draft.probability = product.probability();
                                draft.fuzzyRsd = result.fuzzyRsd();
                                draft.fuzzyRpn = result.fuzzyRpn();
                            }
                        }
                    }

                    drafts.add(draft);
                }

                processed.add(Shipment.newBuilder()
                        .products(
                                !isNullOrEmpty(drafts) ? new ProductTransformer(filterSensitive).transform(drafts) :
                                        newArrayList(new Product[0]))
                        .status(shipment.getStatus())
                        .build());
            }
        }

        // Order dates are held in seconds, and multiplying by 1000 gives the milliseconds Date
        // expects; a zero date gives the epoch.
        final Date receiptDate = new Date(order.getDateUtc() * 1000);

        final String shortDate = DateUtils.shortDate(receiptDate);

        DateTime dateTime = null;

        // When shortDate yields nothing, both receipt date fields are left null.
        if (!isNullOrEmpty(shortDate)) {
            dateTime = new DateTime()
                    .date(TypeValueUtils.valueOf(shortDate, 100F))
                    .dateTime(receiptDate);
        }

        StringType date = (dateTime != null) ? dateTime.date() : null;

        // A missing purchase type is sent as an empty string.
        String purchaseType = isNullOrEmpty(order.getPurchaseType()) ? "" : order.getPurchaseType();

        final ScanResults results = ScanResults.newBuilder()
                .retailerId(Retailer.AMAZON)
                .purchaseType(TypeValueUtils.valueOf(purchaseType))
                .receiptDateTime(dateTime != null ? dateTime.dateTime() : null)
                .pelmeDorShippingAddress(order.getShippingAddress())
                .pelmeDorRawHtml(order.getRawHtml())
                .pelmeDorOrderNumber(order.getOrderNumber())
                .shipments(processed)
                .total(TypeValueUtils.valueOf(order.getTotal(), 100F))
                .receiptDate(date)
                .merchantName(TypeValueUtils.valueOf("Amazon", 100F))
                .blinkReceiptId(new IdGenerator().id())
                .build();

        // Upload errors are caught so that a failed upload does not stop the chain; the success
        // listener only logs.
        try {
            final ReceiptStore store = new ReceiptStore();

            store.upload(
                    new ReceiptSaveRequest(context, country, results),
                    success -> {
                        Timberland.d("Posted Amazon order to DB with blink receipt id: " +
                                results.blinkReceiptId());
                    });
        } catch (final Exception ex) {
            Timberland.e(ex);
        }

        // remaining drops before onComplete, so the last order is reported with 0.
        remaining--;

        if (callback != null) {
            Timberland.d("returning scan results for order");
            callback.onComplete(results, remaining);
        }

        // Calling visitNextOrder here is what moves the run to the next order.
        visitNextOrder();
    }

    /**
     * Removes the manager's WebView from its parent ViewGroup. Having no parent is what
     * isWebViewShown reads as background mode, so this switches page handling back to parsing.
     * Errors are caught.
     */
    public final void detachWebView() {
        Timberland.d("checking if web view should be removed");

        try {
            if ((browser.webView.getParent() != null) &&
                    (browser.webView.getParent() instanceof ViewGroup)) {
                ViewGroup parent = (ViewGroup) browser.webView.getParent();
                Timberland.d("parent found for web view. removing web view from parent");
                parent.removeView(browser.webView);
            }
        } catch (final Exception e) {
            Timberland.e(e);
        }
    }

    /**
     * The task outcome is ignored, so cookies and cache are cleared even if clearing stored
     * credentials failed.
     */
    private void clearCredentialsAndCache(final Task<?> ignoredTask) {
        try {
            Timberland.d("clearing credentials and web browser cache");
            browser.clearCookies();
            browser.clearCache();
        } catch (final Exception e) {
            Timberland.e(e);
        }
    }

    /**
     * The task outcome is ignored, so the in-memory map is emptied even if the repository clear
     * failed.
     */
    private void clearStoredOrders(final Task<?> ignoredTask) {
        storedOrders.clear();
    }

    /**
     * Writes the whole storedOrders map under the current stored credentials; without credentials
     * nothing is saved, and failures are caught.
     */
    public final void saveStoredOrders() {
        synchronized (lock) {
            final AmazonManager manager = this;

            repository.getCredentialsAsync().addOnCompleteListener(task -> {
                manager.persistOrdersFromTask(task);
            });
        }
    }

    private void persistOrdersFromTask(final Task<AmazonCredentials> task) {
        try {
            if (task.isSuccessful()) {
                final AmazonCredentials credentials = task.getResult();
                if ((credentials != null) && credentials.has()) {
                    try {
                        repository.storeOrdersAsync(credentials, storedOrders)
                                .addOnSuccessListener(success -> {
                                    if (success != null) {
                                        Timberland.d("amazon orders persisted: " + success);
                                    }
                                }).addOnFailureListener(Timberland::e);
                    } catch (final Exception e) {
                        Timberland.e(e);
                    }
                }
            }
        } catch (final Exception e) {
            Timberland.e(e);
        }
    }

    /**
     * A parent means the host has attached the view for user login; this is the only test used for
     * interactive mode.
     */
    public final boolean isWebViewShown() {
        return (browser.webView.getParent() != null);
    }

    /**
     * Throws a RuntimeException until initialize has loaded the script; the public calls that use
     * the repository call this first.
     */
    public final void requireReady() {
        Timberland.d("checking if manager is ready");
        if (!ready()) {
            throw new RuntimeException("amazon manager has not been initialized, make sure to call " +
                    "AmazonManager.getInstance().initialize() first.");
        }
    }

    /**
     * Checks the product intelligence key first and reports UNAUTHORIZED with no page load if it
     * fails. Otherwise it checks stored credentials asynchronously and continues in
     * onCredentialsChecked.
     */
    public final void fetchNewOrders(@NonNull final AmazonCallback callback) {
        synchronized (lock) {
            Timberland.d("starting grabbing new orders");
            if (!Security.checkProductIntel(context, BlinkReceiptLinkingSdk.productIntelligenceKey())) {
                Timberland.e("Unauthorized access to amazon e-receipts!");
                callback.onException(AmazonException.UNAUTHORIZED,
                        "Unauthorized access to amazon e-receipts (product intelligence key)!");
                return;
            }

            final AmazonManager manager = this;

            hasCredentials().addOnCompleteListener(task -> {
                manager.onCredentialsChecked(callback, task);
            });
        }
    }

    /**
     * Only a successful check that found credentials starts a run: it wraps the callback, resets
     * the per-run lists and loads the order page, after which onPageFinished drives the rest.
     * Missing credentials report NO_CREDENTIALS; a failed check reports nothing.
     */
    private void onCredentialsChecked(final AmazonCallback callback, final Task<Boolean> task) {
        if (task.isSuccessful()) {
            if (!task.getResult()) {
                callback.onException(AmazonException.NO_CREDENTIALS);
                return;
            }

            this.callback = new ForwardingCallback(this, callback);
            orders = Collections.synchronizedList(new ArrayList<>());
            ordersNeedingDetail = Collections.synchronizedList(new ArrayList<>());
            orderSignatures = Collections.synchronizedMap(new HashMap<>());

            browser.loadOrdersPage();
        }
    }

    /**
     * Runs debugPage() from the script in the manager's own WebView and sends the result with the
     * error text to the repository's scrapeAsync. It does nothing before initialization, and
     * errors are only logged.
     */
    public final void captureDebugPage(@NonNull final String error) {
        try {
            if (ready() & !isNullOrEmpty(javascript)) {
                final AmazonManager manager = this;
                browser.webView.evaluateJavascript(javascript + " debugPage();", result -> {
                    manager.saveDebugDump(error, result);
                });
            }
        } catch (final Exception e) {
            Timberland.e(e);
        }
    }

    /**
     * Empty dumps are dropped, and the scrape task's result is only logged.
     */
    private void saveDebugDump(String error, String result) {
        try {
            if (!isNullOrEmpty(result)) {
                repository.scrapeAsync(result, error)
                        .addOnSuccessListener(success -> {
                            try {
                                if (!isNullOrEmpty(success)) {
                                    Timberland.d(success);
                                }
                            } catch (final Exception e) {
                                Timberland.e(e);
                            }
                        });
            }
        } catch (final Exception e) {
            Timberland.e(e);
        }
    }

    @Nullable
    public Date dateCutoff() {
        return cutoffDate;
    }

    public int dayCutoff() {
        return days;
    }

    /**
     * Applies the interactive check from onPageFinished at navigation time: in interactive mode,
     * reaching the home page detaches the view and reports verification. It returns true, telling
     * WebView not to load the page, only when a callback was told; without one the view is still
     * detached but the page loads.
     */
    private boolean override(@NonNull final String url) {
        boolean override = false;

        Timberland.d("should override url loading");

        if (isWebViewShown()) {
            Timberland.d("should override url is home page url");
            if (url.contains("gp/homepage")) {
                Timberland.d("should override url is home page url and verifying account");

                detachWebView();

                if (callback != null) {
                    Timberland.d("should override url loading account verified");
                    callback.onAccountVerified();
                    override = true;
                }
            }
        }

        return override;
    }

    /**
     * Same rule as the URL variant, taking the URL from the request and skipping an empty one.
     */
    private boolean override(@NonNull final WebResourceRequest request) {
        boolean override = false;

        Timberland.d("should override url loading web request");

        if (isWebViewShown()) {
            final String url = request.getUrl().toString();
            Timberland.d("should override url web request is home page url " + url);
            if (!isNullOrEmpty(url) && url.contains("gp/homepage")) {
                Timberland.d("should override url web request found home page url");

                detachWebView();

                if (callback != null) {
                    Timberland.d("should override url web request loading account verified");
                    callback.onAccountVerified();
                    override = true;
                }
            }
        }

        return override;
    }

    /**
     * Runs the same fetch as orders() with verifying set, so reaching the order history reports
     * onAccountVerified instead of parsing. Each wrapped event clears verifying before forwarding,
     * so a later orders() parses normally.
     */
    @NonNull
    public AmazonManager verifyAccount(@NonNull final AmazonCallback callback) {
        synchronized (lock) {
            requireReady();
            detachWebView();

            Timberland.d("starting account verification");

            Timberland.d("verify account checking if web view is shown " + isWebViewShown());

            // Set before fetchNewOrders so the flag is in place by the time the history page
            // loads.
            verifying = true;

            fetchNewOrders(new AmazonCallback() {
                @Override
                public void onAccountVerified() {
                    Timberland.d(" orders account verified");
                    verifying = false;
                    callback.onAccountVerified();
                }

                @Override
                public void onComplete(@NonNull ScanResults results, int remaining) {
                    Timberland.d("verifying account on orders complete " +
                            results.blinkReceiptId());
                    verifying = false;
                    callback.onComplete(results, remaining);
                }

                @Override
                public void onException(@NonNull AmazonException error) {
                    Timberland.d("verify account on exception " + error.toString());
                    verifying = false;
                    callback.onException(error);
                }

                @Override
                public void onException(@NonNull AmazonException error,
                                        @Nullable String message) {
                    Timberland.e("verify account exception " + error.toString());
                    verifying = false;
                    callback.onException(error, message);
                    if (error == AmazonException.PARSING) {
                        captureDebugPage(error.toString());
                    }
                }
            });
            return this;
        }
    }

    /**
     * Stores the Amazon email and password into the repository. Either {@link AmazonManager#orders(AmazonCallback)}
     * or {@link AmazonManager#verifyAccount(AmazonCallback)} is required afterwards to fetch the
     * orders().
     *
     * @param credentials the amazon email and password.
     * @return a task that evaluates to true if the credentials were stored.
     */
    @NonNull
    public Task<Boolean> storeCredentials(@NonNull final AmazonCredentials credentials) {
        // Only stores the credentials; nothing is fetched until orders() or verifyAccount() runs.
        synchronized (lock) {
            requireReady();

            Timberland.d("starting to store credentials");

            return repository.applyCredentialsAsync(credentials)
                    .addOnSuccessListener(credentials1 -> {
                        Timberland.d("stored credentials: " + credentials1);
                    })
                    .addOnFailureListener(Timberland::e);
        }
    }

    /**
     * Hands out the manager's own WebView after loading the login page. Once the caller adds it to
     * a layout, isWebViewShown becomes true and page handling switches to waiting for the home
     * page.
     */
    @NonNull
    public WebView webView() {
        requireReady();

        detachWebView();

        Timberland.d("client asked for internal web view.");

        browser.loadLoginPage();

        return browser.webView;
    }

    /**
     * Pass-through method for the {@link WebViewClient}
     * {@link WebViewClient#shouldOverrideUrlLoading(WebView, android.webkit.WebResourceRequest
     * )} callback. The callback should put {@link AmazonManager} as the {@link WebViewClient}.
     *
     * @param webView the web view used by the client to load Amazon.com
     * @param request the web request used to visit a url
     * @return true if the web view should override and use the url else false.
     */
    @Override
    public boolean shouldOverrideUrlLoading(@NonNull final WebView webView,
                                            @NonNull final WebResourceRequest request) {
        // Every navigation sets the same fixed desktop user agent string on the view's settings
        // before the override decision.
        WebSettings settings = webView.getSettings();

        if (settings != null) {
            settings.setUserAgentString("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_13_0) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/64.0.3282.167 Safari/537.36");
        }
        return override(request);
    }

    /**
     * Pass-through method for the {@link WebViewClient}
     * {@link WebViewClient#shouldOverrideUrlLoading(WebView, String)} callback. The callback should
     * put {@link AmazonManager} as the {@link WebViewClient}.
     *
     * @param webView the web view used by the client to load Amazon.com
     * @param url     the url used the web view
     * @return true if the web view should override and use the url otherwise false.
     */
    @Override
    public boolean shouldOverrideUrlLoading(@NonNull final WebView webView,
                                            @NonNull final String url) {
        // Same user agent step as the request variant, for the older URL-string callback.
        WebSettings settings = webView.getSettings();

        if (settings != null) {
            settings.setUserAgentString("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_13_0) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/64.0.3282.167 Safari/537.36");
        }
        return override(url);
    }
}

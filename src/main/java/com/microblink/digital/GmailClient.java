package com.microblink.digital;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.gmail.Gmail;
import com.google.common.base.Strings;
import com.microblink.core.ScanResults;
import com.microblink.core.Security;
import com.microblink.core.Timberland;
import com.microblink.core.internal.CollectionUtils;
import com.microblink.core.internal.ExecutorSupplier;
import com.microblink.core.internal.services.ReceiptServiceImpl;
import com.microblink.digital.login.GmailMerchantTaskFactory;
import com.microblink.digital.login.MerchantLoader;
import com.microblink.digital.login.VideoRequestScope;
import com.microblink.digital.mail.FailureLogger;
import com.microblink.digital.mail.MerchantRepository;
import com.microblink.digital.mail.ProviderSyncStore;
import com.microblink.digital.mail.ReceiptFetchBuilder;
import com.microblink.digital.mail.RemoteSummaryService;
import com.microblink.digital.mail.ScrapeReceiptLogger;
import com.microblink.digital.mail.SharedPrefsLastCheckStore;
import com.microblink.digital.mail.SummaryClient;
import com.microblink.digital.mail2.ScanResultsMapper;
import com.microblink.digital.internal.Credentials;
import com.microblink.digital.internal.MailboxServiceImpl;

import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * A client for fetching receipts from a user's gmail account.
 *
 * <pre>
 *      GmailClient client = new GmailClient(context, clientId);
 *      Task<GoogleSignInAccount> account = client.login(activity, executor);
 *      //on login success
 *      Task<List<ScanResults>> messages = client.messages(activity)
 *      //on messages success
 *      ...
 *      //make sure to close client to prevent memory leaks
 *      client.close(); //recommended to call in activity#onDestroy
 * </pre>
 * <p>
 * When a user wishes to log out from google they must do so using {@link #logout()}.
 */
@Keep
public final class GmailClient extends Client {


    @NonNull
    private final GoogleSignInClient signedInClient;
    @NonNull
    private final ReceiptFetchBuilder searchService;
    @NonNull
    private final ProviderSyncStore dateService;
    @NonNull
    private final Set<Merchant> merchants;
    @Nullable
    private final String clientId;


    /**
     * Construct a new Gmail Client
     * @param context a non-null context
     * @param clientId a Valid Google clientId
     */
    public GmailClient(@NonNull Context context,@NonNull String clientId) {
        this(context, MAX_SEARCH_THREADS, clientId);
    }


    public GmailClient(@NonNull Context context, int threadCount, @NonNull String clientId) {
        super(context, BlinkReceiptDigitalSdk.sdk());
        this.clientId = clientId;
        Timberland.d("client id: " + clientId);
        // Wrapped so the merchant loader callback, which runs after the constructor, can add to
        // the same set other threads read during a search.
        this.merchants = Collections.synchronizedSet(new HashSet<>(MerchantRepository.DEFAULT_MERCHANTS));
        this.dateService = new SharedPrefsLastCheckStore(applicationContext);
        this.searchService = new SummaryClient(
                applicationContext,
                Executors.newFixedThreadPool(threadCount),
                this.dateService,
                new MailboxServiceImpl(applicationContext, new ScrapeReceiptLogger(applicationContext)),
                new RemoteSummaryService(new ScanResultsMapper(context)),
                new ReceiptServiceImpl()
        );
        // Merchant loading is asynchronous; a search started before it completes sees only the
        // default merchants.
        new MerchantLoader(new MerchantRepository(context))
                .initialize(ExecutorSupplier.getInstance().io())
                .addOnSuccessListener(tasks -> {
                   // Each inner task is read with getResult, so a task that failed or is
                   // unfinished throws and is only logged; the other tasks still contribute.
                   if (CollectionUtils.isNullOrEmpty(tasks)) {
                       return;
                   }
                   for (Task<?> task : tasks) {
                       try {
                           Object result = task.getResult();
                           // Only non-empty Set results are merged; any other result type is
                           // silently ignored.
                           if (result instanceof Set) {
                               Set<?> temp = (Set<?>) result;
                               if (!CollectionUtils.isNullOrEmpty(temp)) {
                                   // Unchecked cast: the elements are assumed to be Merchant, and
                                   // a set of anything else would fail later, not here.
                                   merchants.addAll((Set<Merchant>) temp);
                               }
                           }
                       } catch (Exception e) {
                           Timberland.e(e);
                       }
                   }
                }).addOnFailureListener(new FailureLogger());

        // Sign-in asks for Gmail read-only scope plus email; messages() rejects an account without
        // an email.
        this.signedInClient = GoogleSignIn.getClient(
                context.getApplicationContext(),
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestScopes(READ_ONLY_SCOPE)
                        .requestEmail()
                        .build()
        );
    }

    /**
     * The default number of threads used to search for receipts in gmail.
     */
    private static final int MAX_SEARCH_THREADS = 4;
    private static final String GOOGLE_SIGN_IN_STATUS_KEY_EXTRA = "googleSignInStatus";
    private static final int MAX_SENDER_QUERY = 100;
    private static final Scope READ_ONLY_SCOPE = new Scope("https://www.googleapis.com/auth/gmail.readonly");

    /**
     * Request codes the caller must route back through onAccountAuthorizationActivityResult.
     */
    static final int SIGN_IN_REQUEST_CODE = 9006;
    /**
     * Placed in GmailException when the cancelled sign-in carries no status.
     */
    public static final int GOOGLE_NO_STATUS_CODE = -1;
    public static final int RECOVERABLE_REQUEST_CODE = 9007;






    /**
     * Clears the last date fetched from gmail.
     *
     * @return a future boolean if the operation was successful
     */
    @NonNull
    public Task<Boolean> clearLastCheckedTime() {
        return this.clearLastCheckedTime(
                ExecutorSupplier.getInstance().io()
        );
    }

    /**
     * Clears the last date fetched from gmail.
     * @param executor a non-null Executor to run the operation on
     * @return a future boolean if the operation was successful
     */
    @NonNull
    public Task<Boolean> clearLastCheckedTime(final @NonNull Executor executor) {
        // Failures are turned into a false result, so the returned task never fails because of the
        // store.
        return Tasks.call(executor, () -> {
            try {
                dateService.clearSyncDates(Provider.GMAIL);
                return true;
            } catch (Exception e) {
                Timberland.e(e);
                return false;
            }
        });
    }


    /**
     * Silently signs into the google account and stores its credentials.
     * @return a future google account
     */
    @NonNull
    public Task<GoogleSignInAccount> login() {
        return this.login(
                null,
                ExecutorSupplier.getInstance().io()
        );
    }

    /**
     * Silently signs into the google account and stores its credentials.
     * @param activity a nullable android.content.Activity which should handle logging in
     * @param executor a non-null Executor to handle the long running process of getting an account
     * @return a future google account, may be null
     */
    @NonNull
    public Task<GoogleSignInAccount> login(@Nullable Activity activity, @NonNull Executor executor) {
        TaskCompletionSource<GoogleSignInAccount> source = new TaskCompletionSource<>();
        // silentSignIn may already be complete when returned; that case is handled directly, and
        // the pending one through continueWith.
        Task<GoogleSignInAccount> task = this.signedInClient.silentSignIn();

        if (task.isSuccessful()) {
            try {
                // The returned task is not kept; its listeners complete source, so source is the
                // only result callers see.
                Tasks.call(executor, () -> {
                    try {
                        GoogleSignInAccount account = task.getResult();
                        PasswordCredentials credentials = Credentials.toCredentials(account);
                        this.credentialService.delete(credentials);
                        this.credentialService.save(credentials);
                        return account;
                    } catch (Exception e) {
                        Timberland.e(e);
                        throw e;
                    }
                })
                        .addOnSuccessListener(account -> {
                            Timberland.d("signed into google account");
                            source.setResult(account);
                        })
                        .addOnFailureListener(e -> {
                            Timberland.e(e);
                            source.setException(e);
                        });
            } catch (Exception e) {
                Timberland.e(e);
                source.setException(e);
            }
        } else {
            // getResult(ApiException.class) rethrows the sign-in failure as an ApiException, which
            // GmailSignInOnFailure turns into a GmailAuthException carrying a sign-in intent.
            Task<GoogleSignInAccount> result = task.continueWith(executor, t -> {
                GoogleSignInAccount account = t.getResult(ApiException.class);
                PasswordCredentials credentials = Credentials.toCredentials(t.getResult(ApiException.class));
                this.credentialService.delete(credentials);
                this.credentialService.save(credentials);
                return account;
            });

            // With an activity, the listeners are scoped to it and removed when it stops, so
            // source may never complete if the activity goes away first.
            if (activity != null) {
                result.addOnSuccessListener(activity, new GmailSignInOnSuccess(source))
                        .addOnFailureListener(activity, new GmailSignInOnFailure(this.signedInClient, source));
            } else {
                result.addOnSuccessListener(new GmailSignInOnSuccess(source))
                        .addOnFailureListener(new GmailSignInOnFailure(this.signedInClient, source));
            }
         }
        return source.getTask();
    }


    /**
     * Signs the user out from the GmailClient account associated with this GmailClient, this does not sign out
     * the google account from the account- just this google client (phone may retain gmail account).
     *
     * recommended to call Client#close() after logging out to ensure all resources are cleaned up.
     *
     * @return a future boolean result on if signing out was successful
     */
    @NonNull
    public Task<Boolean> logout() {
        return this.logout(
                ExecutorSupplier.getInstance().io()
        );
    }


    /**
     * Signs the user out from the GmailClient account associated with this GmailClient, this does not sign out
     * the google account from the account- just this google client (phone may retain gmail account).
     *
     * recommended to call Client#close() after logging out to ensure all resources are cleaned up.
     *
     * @param executor a non-null Executor
     * @return a future boolean result on if signing out was successful
     */
    @NonNull
    public Task<Boolean> logout(@NonNull Executor executor) {
        TaskCompletionSource<Boolean> source = new TaskCompletionSource<>();
        try {
            // Sync dates are cleared before sign-out, so a later login starts from the default
            // cutoff even if sign-out then fails.
            Tasks.call(executor, () -> {
                try {
                    this.dateService.clearSyncDates(Provider.GMAIL);
                    Tasks.await(this.signedInClient.signOut());
                    this.credentialService.deleteFor(Provider.GMAIL);
                    return true;
                } catch (Exception e) {
                    Timberland.e(e);
                    // Any failure gives false, which the success listener passes on as the
                    // result.
                    return false;
                }
            })
                    .addOnSuccessListener(res -> {
                        Timberland.d("logout success " + res);
                        source.setResult(res);
                    })
                    .addOnFailureListener(e -> {
                        Timberland.e(e);
                        source.setException(e);
                    });
        } catch (Exception e) {
            Timberland.e(e);
            source.setException(e);
        }
        return source.getTask();
    }

    /**
     * Fetch all the authenticated users' receipt emails, must be signed into google mail first.
     * For best results use appropriate builder configurations.
     * @param activity a non-null android.content.activity to handle search for receipt emails
     * @return a task of all scanResults (receipts) parsed from the users' google mail account
     */
    @NonNull
    public Task<List<ScanResults>> messages(final @NonNull Activity activity) {
        return this.messages(
                activity,
                ExecutorSupplier.getInstance().io()
        );
    }


    /**
     * Fetch all the authenticated users' receipt emails, must be signed into google mail first.
     * For best results use appropriate builder configurations.
     * @param activity a non-null android.content.activity to handle search for receipt emails
     * @param executor a non-null Executor to handle such a long running task
     * @return a task of all scanResults (receipts) parsed from the users' google mail account
     */
    @NonNull
    public Task<List<ScanResults>> messages(final @NonNull Activity activity, final @NonNull Executor executor) {
        TaskCompletionSource<List<ScanResults>> source = new TaskCompletionSource<>();

        // Checked before any network or sign-in work; without the key the task fails at once.
        if (!Security.checkProductIntel(applicationContext, BlinkReceiptDigitalSdk.productIntelligenceKey())) {
            Timberland.e("Unauthorized access to amazon e-receipts!");
            source.setException(new Exception("Unauthorized access to gmail e-receipts!"));
            return source.getTask();
        }

        this.signedInClient
                .silentSignIn()
                .continueWithTask(executor, task -> {
                    // An account counts as signed in only if it has a non-empty email; otherwise
                    // the chain fails with a sign-in message.
                    if (task.isSuccessful()) {
                        GoogleSignInAccount user = task.getResult(ApiException.class);
                        if (!Strings.isNullOrEmpty(user.getEmail())) {
                            PasswordCredentials credentials = Credentials.toCredentials(user);
                            this.credentialService.delete(credentials);
                            this.credentialService.save(credentials);
                            return task;
                        }
                    }
                    throw new Exception("Please sign in before accessing receipts!");
                })
                .continueWithTask(executor, task -> {
                    GoogleSignInAccount user = task.getResult(ApiException.class);
                    PasswordCredentials credentials = Credentials.toCredentials(user);
                    //build the gmail service with the signed in google account
                    GoogleAccountCredential googleCredential = GoogleAccountCredential.usingOAuth2(
                            activity,
                            Collections.singleton("https://www.googleapis.com/auth/gmail.readonly")
                    );
                    googleCredential.setSelectedAccount(user.getAccount());

                    Gmail service = new Gmail.Builder(
                            new NetHttpTransport(),
                            GsonFactory.getDefaultInstance(),
                            googleCredential)
                            .setApplicationName("BlinkReceipt/1.0")
                            .build();

                    // An explicit cutoff wins; only when none is set is the stored per-provider
                    // sync date used, falling back to dayCutoff().
                    Date afterDate = this.dateCutoff();
                    if (afterDate == null) {
                        afterDate = dateService.getSyncDate(credentials.provider(), dayCutoff());
                    }

                    Date beforeDate = null;
                    // An upper bound is applied only with an explicit cutoff; an incremental sync
                    // from the stored date has no end date.
                    if (this.dateCutoff() != null) {
                        beforeDate = searchUntil();
                    }

                    // Snapshot of the enabled merchants at call time; merchants loaded later are
                    // not included in this search.
                    Set<Merchant> activeMerchants = activeMerchantSenders(merchants);

                    return searchService
                            .withAccountId(countryCode())
                            .withRawHtml(filterSensitive())
                            .withProductMatching(subProducts())
                            .build(useAggregation())
                            .setMerchants(sendersToSearch())
                            .searchMerchants(
                                    executor,
                                    Provider.GMAIL,
                                    VideoRequestScope.createCallable(activeMerchants, Provider.GMAIL),
                                    MAX_SENDER_QUERY,
                                    new GmailMerchantTaskFactory(
                                            applicationContext,
                                            service,
                                            afterDate,
                                            beforeDate
                                    )
                            );
                })
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        source.setResult(task.getResult());
                    } else {
                        Exception e = task.getException();
                        // A failed task without an exception still fails source, so callers always
                        // get an exception.
                        source.setException(e == null
                                ? new Exception("unknown exception while trying to fetch messages.")
                                : e
                        );
                    }
                });
        return source.getTask();
    }

    /**
     * Returns the current user's google account, same as {@link #login()}.
     * @return A task that when complete will be passed the google account, this may be null.
     */
    @NonNull
    public Task<GoogleSignInAccount> account() {
        return login();
    }

    /**
     * Returns the current user's google account.
     * @param activity a nullable field that should be provided to handle recoverable authorization exceptions
     * @return A task that when complete will be passed the google account, this may be null.
     */
    @NonNull
    public Task<GoogleSignInAccount> account(@Nullable Activity activity) {
        return login(activity, ExecutorSupplier.getInstance().io());
    }


    /**
     * Call to determine if your user is logged into google mail and has allowed our app access to read
     * gmail content. This stores their credentials if they are.
     *
     * Functions in a similar fashion to login(), but does not log the user in, simply confirms the
     * google acct attached to the provided context has permission to access gmail. If this returns false
     * you should call login() with the parent activity.
     *
     * @return if they are, a true boolean, else a false boolean
     */
    @NonNull
    public Task<Boolean> verify() {
        TaskCompletionSource<Boolean> source = new TaskCompletionSource<>();
        Task<GoogleSignInAccount> task = signedInClient.silentSignIn();
        // Same split as login: an already-finished silent sign-in is handled at once, a pending
        // one is chained.
        if (task.isSuccessful()) {
            try {
                Tasks.call(ExecutorSupplier.getInstance().io(), () -> {
                    PasswordCredentials credentials = Credentials.toCredentials(task.getResult());
                    this.credentialService.delete(credentials);
                    this.credentialService.save(credentials);
                    return true;
                })
                 .addOnSuccessListener(result -> {
                     Timberland.d("successful login with gmail");
                     source.setResult(result);
                 })
                 .addOnFailureListener(e -> {
                    Timberland.e(e);
                    source.setException(e);
                 });
            } catch (Exception e) {
                Timberland.e(e);
                source.setException(e);
            }
        } else {
            task.continueWith(ExecutorSupplier.getInstance().io(), t -> {
                try {
                    // A sign-in failure here gives false rather than an exception, so a false
                    // result means the account must log in with an activity.
                    PasswordCredentials credentials = Credentials.toCredentials(t.getResult(ApiException.class));
                    this.credentialService.delete(credentials);
                    this.credentialService.save(credentials);
                    return true;
                } catch (Exception e) {
                    Timberland.e(e);
                    return false;
                }
            })
             .addOnSuccessListener(result -> {
                 Timberland.d("successful login with gmail");
                 source.setResult(result);
             })
             .addOnFailureListener(e -> {
                Timberland.e(e);
                source.setException(e);
             });
        }
        return source.getTask();
    }



    @Override
    public void close() {
        try {
            // Only the search service is released; sign-in and credentials stay, and Throwable is
            // caught so close never throws.
            searchService.destroy();
        } catch (Throwable e) {
            Timberland.e(e);
        }
    }

    //REGION Utility


    /**
     * Call from an activity onActivityResult method for if the user has provided permissions during
     * {@link #login(Activity, Executor)} with an {@code activity} reference.
     *
     * Use with {@link #SIGN_IN_REQUEST_CODE} to recover a google sign in intent for unrecoverable login exceptions
     * Use with {@link #RECOVERABLE_REQUEST_CODE} to recover an issue with gmail account access via user authorization
     * @return A Task with either a success (gmail account) or failure
     */
    @NonNull
    public  Task<GoogleSignInAccount> onAccountAuthorizationActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        TaskCompletionSource<GoogleSignInAccount> source = new TaskCompletionSource<>();
        switch (requestCode) {
            case SIGN_IN_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data)
                                .getResult(ApiException.class);
                        // Any failure on this path also logs out, clearing stored dates and
                        // credentials.
                        if (account == null) {
                            this.logout();
                            source.setException(new Exception("Google Sign In Account is null! (Sign In Request Code)"));
                        } else {
                            source.setResult(account);
                        }
                    } catch (Exception e) {
                        Timberland.e(e);
                        this.logout();
                        source.setException(e);
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    Status status = null;
                    int statusCode = GOOGLE_NO_STATUS_CODE;
                    PendingIntent resolution = null;
                    Bundle extras = null;
                    if (data != null) {
                        extras = data.getExtras();
                    }
                    if (extras != null) {
                        // A cancelled result with a status extra is reported as GmailException,
                        // with the status's resolution when present.
                        if (extras.containsKey(GOOGLE_SIGN_IN_STATUS_KEY_EXTRA)) {
                            status = extras.getParcelable(GOOGLE_SIGN_IN_STATUS_KEY_EXTRA);
                            if (status != null) {
                                statusCode = status.getStatusCode();
                            }
                            source.setException(new GmailException(statusCode, "Developer Error", status != null ? status.getResolution() : null));
                            break;
                        }
                    }
                    // Cancel without a status extra, or with no data, is a plain user cancel.
                    source.setException(new GmailAuthException("Sign in Cancelled"));
                    break;
                } else {
                    source.setException(new GmailAuthException("Sign in Cancelled"));
                }
                break;
            case RECOVERABLE_REQUEST_CODE:
                // Authorization was granted, so sign-in is simply retried and its task returned
                // directly.
                if (resultCode == Activity.RESULT_OK) {
                    //retry login
                    return signedInClient.silentSignIn();
                } else {
                    this.logout();
                    Exception e = new Exception("Account unable to be recovered!");
                    source.setException(e);
                }
                break;
            default:
                // An unknown request code returns a task that never completes.
                break;
        }
        return source.getTask();
    }

    //ENDREGION

    @NonNull
    @Override
    public ReceiptFetchBuilder searchService() {
        return this.searchService;
    }


}

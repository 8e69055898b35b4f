package com.microblink.digital;

import android.content.Context;
import android.util.Pair;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.microblink.core.InitializeCallback;
import com.microblink.core.ScanResults;
import com.microblink.core.Security;
import com.microblink.core.Timberland;
import com.microblink.core.internal.ExecutorSupplier;
import com.microblink.core.internal.StringUtils;
import com.microblink.core.internal.services.ReceiptServiceImpl;
import com.microblink.digital.login.ClearCookiesTask;
import com.microblink.digital.login.MerchantLoader2;
import com.microblink.digital.login.VideoRequestScope;
import com.microblink.digital.login.ProviderLoginCallable;
import com.microblink.digital.login.AppConfig;
import com.microblink.digital.mail.EmailSource;
import com.microblink.digital.mail.ImapEmailSource;
import com.microblink.digital.mail.ImapFolderStorage;
import com.microblink.digital.mail.ImapFolderStore;
import com.microblink.digital.mail.ImapSession;
import com.microblink.digital.mail.MerchantRepository;
import com.microblink.digital.mail.ProviderSyncStore;
import com.microblink.digital.mail.ReceiptFetchBuilder;
import com.microblink.digital.mail.RemoteSummaryService;
import com.microblink.digital.mail.ScrapeReceiptLogger;
import com.microblink.digital.mail.SharedPrefsLastCheckStore;
import com.microblink.digital.mail.SummaryClient;
import com.microblink.digital.mail2.JobService;
import com.microblink.digital.mail2.JobServiceImpl;
import com.microblink.digital.mail2.MailSearchService;
import com.microblink.digital.mail2.MailSearchServiceImpl;
import com.microblink.digital.mail2.ScanResultsMapper;
import com.microblink.digital.internal.Credentials;
import com.microblink.digital.internal.MailboxServiceImpl;
import com.microblink.digital.internal.Strings;

import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import static com.google.android.gms.tasks.Tasks.await;
import static com.microblink.core.internal.CollectionUtils.isNullOrEmpty;
import static com.microblink.core.internal.CollectionUtils.newArrayList;
import static com.microblink.digital.internal.Credentials.filterNonImap;

/**
 * The core imap class, a facade to scraping apis.
 */
@Keep
public final class ImapClient extends Client {

    /** The default number of search threads. */
    private static final int MAX_SEARCH_THREADS = 50;
    /** The store service. */
    @NonNull
    final ImapFolderStore folderService;
    /** The job service. */
    @NonNull
    private final JobService jobService;
    /** Provider Sync Store */
    @NonNull
    private final ProviderSyncStore dateService;
    /** The merchants to search for. */
    @NonNull
    private final Set<Merchant> merchants;
    /** The core search service. */
    @NonNull
    private final MailSearchService mailSearchService;
    /** The get messages logic. */
    @NonNull
    private final ReceiptFetchBuilder searchService;
    /** Raw Emails */
    private boolean rawEmails;

    /**
     * Instantiate a new imap client.
     *
     * @param context the context.
     * @param cb callback
     */
    public ImapClient(@NonNull final Context context, @NonNull final InitializeCallback cb) {
        this(context, MAX_SEARCH_THREADS, cb);
    }

    /**
     * Instantiate a new imap client.
     *
     * @param context the context.
     * @param threads number of search threads
     * @param cb callback
     */
    public ImapClient(
            @NonNull final Context context, final int threads, @NonNull final InitializeCallback cb) {
        // The parent is built before any field here is set, so nothing below may be read by the
        // superclass constructor.
        super(context, BlinkReceiptDigitalSdk.sdk());

        // Only the application context is kept, so the stores and services below cannot hold on to
        // a short-lived activity.
        final Context applicationContext = Objects.requireNonNull(context).getApplicationContext();

        this.folderService = new ImapFolderStorage(applicationContext);
        this.dateService = new SharedPrefsLastCheckStore(applicationContext);
        this.jobService = new JobServiceImpl();
        this.mailSearchService = new MailSearchServiceImpl(sdk);

        // Each client owns its own fixed pool of the given size; close must call destroy on this
        // service or those threads are never released.
        this.searchService = new SummaryClient(
                applicationContext,
                Executors.newFixedThreadPool(threads),
                dateService,
                new MailboxServiceImpl(applicationContext, new ScrapeReceiptLogger(applicationContext)),
                new RemoteSummaryService(new ScanResultsMapper(applicationContext)),
                new ReceiptServiceImpl());

        // create a set of merchants for fast search
        merchants = Collections.synchronizedSet(new HashSet<>(MerchantRepository.DEFAULT_MERCHANTS));

        // The callback fires only after the disk merchants are merged, so searches started before
        // then see only the defaults.
        try {
            // get the merchants from disk then add them to the memory access data store
            new MerchantLoader2(new MerchantRepository(applicationContext))
                    .initialize(ExecutorSupplier.getInstance().io())
                    .addOnSuccessListener(tasks -> {
                        // An empty or null task list means cb is never called at all, neither
                        // onComplete nor onException.
                        if (!isNullOrEmpty(tasks)) {
                            for (Task<?> task : tasks) {
                                // A failed loader task is logged and skipped, so one bad source
                                // never stops the others from being merged.
                                try {
                                    final Object result = task.getResult();
                                    if (result instanceof Set) {
                                        @SuppressWarnings("unchecked")
                                        final Set<Merchant> set = (Set<Merchant>) result;
                                        // Merchant equality is by email only, so a loaded entry
                                        // whose email is already present does not replace the
                                        // existing name.
                                        if (!isNullOrEmpty(set)) merchants.addAll(set);
                                    }
                                } catch (final Exception ex) {
                                    Timberland.e(ex);
                                }
                            }
                            // onComplete is reported even if every inner task failed, since those
                            // failures were only logged.
                            cb.onComplete();
                        }
                    })
                    .addOnFailureListener(cb::onException);
        } catch (final Exception ex) {
            // This catch covers only a synchronous throw while starting the loader; async failures
            // reach cb through the failure listener.
            Timberland.e(ex);
            cb.onException(ex);
        }
    }

    @Override
    public void close() {
        // A failing job service close is logged so the search service below still gets destroyed.
        try {
            jobService.close();
        } catch (final Exception ex) {
            Timberland.e(ex);
        }
        searchService.destroy();
    }

    /**
     * Clears the last checked time of the gmail, aol and yahoo providers.
     *
     * @return true for success, false otherwise
     */
    @NonNull
    public Task<Boolean> clearLastCheckedTime() {
        // Only these three providers are cleared; any other provider needs the single-provider
        // overload.
        return clearLastCheckedTime(ExecutorSupplier.getInstance().io(), Provider.GMAIL, Provider.AOL, Provider.YAHOO);
    }

    /**
     * Clears the last checked time of the given provider.
     *
     * @param provider see {@link Provider}.
     * @return true for success, false otherwise
     */
    @NonNull
    public Task<Boolean> clearLastCheckedTime(@NonNull final Provider provider) {
        return clearLastCheckedTime(ExecutorSupplier.getInstance().io(), provider);
    }

    /**
     * Link a remote account.
     *
     * @param credentials user account email, password and provider.
     * @return the setup results.
     */
    @NonNull
    public Task<ProviderSetupResults> link(@NonNull final PasswordCredentials credentials) {
        return link(ExecutorSupplier.getInstance().io(), credentials);
    }

    /**
     * Logout of all remote accounts.
     *
     * @return true if the accounts were removed, false otherwise.
     */
    @NonNull
    public Task<Boolean> logout() {
        // A null credential means log out of every account rather than one.
        return logout(ExecutorSupplier.getInstance().io(), null);
    }

    /**
     * Gets the messages of every linked imap account.
     *
     * @param cb see {@link MessagesCallback}.
     */
    public void messages(@NonNull final MessagesCallback cb) {
        messages(ExecutorSupplier.getInstance().io(), cb);
    }

    /**
     * Raw Email
     */
    @NonNull
    public ImapClient rawEmails(final boolean raw) {
        // Read only when messages builds a search, so changing it affects later searches, not one
        // already running.
        this.rawEmails = raw;
        return this;
    }

    /**
     * Gets the remote messages of every linked imap account.
     *
     * @param cb see {@link JobResultsCallback}.
     */
    public void remoteMessages(@NonNull final JobResultsCallback cb) {
        remoteMessages(ExecutorSupplier.getInstance().io(), cb);
    }

    /**
     * The core search service.
     *
     * @return see {@link ReceiptFetchBuilder}.
     */
    @Override
    @NonNull
    public ReceiptFetchBuilder searchService() {
        return searchService;
    }

    /**
     * Verify that the credentials exist and is intact.
     *
     * @param credentials account credentials
     * @return true for success, false otherwise
     */
    @NonNull
    public Task<Boolean> verify(@NonNull final PasswordCredentials credentials) {
        return verify(ExecutorSupplier.getInstance().io(), credentials);
    }

    /**
     * Link a remote account.
     *
     * @param executor the executor to run on.
     * @param credentials user account email, password and provider.
     * @return the setup results.
     */
    @NonNull
    public Task<ProviderSetupResults> link(
            @NonNull final Executor executor, @NonNull final PasswordCredentials credentials) {

        // Validation throws inside the task, so bad input surfaces as a failed Task rather than an
        // exception at the call site.
        return Tasks.call(executor, () -> {
            // check for authentication errors
            if (StringUtils.isNullOrEmpty(credentials.username())) {
                Timberland.e("account username not provided");
                throw new IllegalArgumentException("account username not provided");
            } else if (StringUtils.isNullOrEmpty(credentials.password())) {
                Timberland.e("account password not provided");
                throw new IllegalArgumentException("account password not provided");
            }

            // check the provider before proceeding
            Timberland.d("checking the account provider");
            // The true flag makes an unsupported provider throw here instead of returning false.
            Provider.checkIfImapProvider(credentials.provider(), true);

            // check if the credentials exist already
            final List<PasswordCredentials> accounts = await(accounts(executor));
            // A match against the stored accounts short-circuits before any connection is opened.
            if (!isNullOrEmpty(accounts)) {
                Timberland.d("checking if account already exists (" + credentials.username() + ")");
                if (Credentials.account(accounts, credentials) != null) {
                    return ProviderSetupResults.DUPLICATE_EMAIL;
                }
            }

            // create the imap email source
            final EmailSource emailSource =
                    new ImapEmailSource(new ImapSession(), credentialService, folderService);

            // if the account did not exist, keep proceeding
            Timberland.d("storing account (" + credentials.username() + ")");
            // The result is only logged; success is judged below by whether the account now
            // appears in storage.
            try {
                final boolean authenticated = emailSource.validateCredentials(credentials);
                Timberland.d("account stored (" + credentials.username() + "): " + authenticated);
            } finally {
                // Disconnect runs whether validation returns or throws.
                emailSource.disconnect();
            }

            // The account list is read again because validation is what stores the account.
            final PasswordCredentials storedAccount = Credentials.account(
                    await(accounts(executor)), credentials);

            // check if app password stored
            if (storedAccount != null) {
                Timberland.d(storedAccount.username() + " app password stored");
                return ProviderSetupResults.CREATED_APP_PASSWORD;
            }

            // inform user app password and username not stored...
            Timberland.d(credentials.username() + " app password not stored");
            // Reached when validation did not store the account, whether from a bad password or
            // another failure.
            return ProviderSetupResults.UNKNOWN;
        });
    } // end link

    /**
     * Logout of the remote account.
     *
     * @param credentials the password credentials to logout of.
     *
     * @return true if the account was removed, false otherwise.
     */
    @NonNull
    public Task<Boolean> logout(@NonNull final PasswordCredentials credentials) {
        return logout(ExecutorSupplier.getInstance().io(), credentials);
    }

    /**
     * Gets the remote messages of every linked imap account.
     *
     * @param executor the executor to run on.
     * @param cb see {@link JobResultsCallback}.
     */
    public void remoteMessages(
            @NonNull final Executor executor, @NonNull final JobResultsCallback cb) {

        // The outer catch only covers setup; every later failure is delivered through
        // cb.onException.
        try {
            // get the linked imap accounts
            final Task<List<PasswordCredentials>> proFlagTask =
                    Tasks.call(executor, () -> {
                        // Any lookup failure becomes an empty list, which the next step turns into
                        // the "unable to find provider accounts" error.
                        try {
                            // get all imap accounts to scan
                            return filterNonImap(await(accounts()));
                        } catch (final Throwable ex) {
                            Timberland.e(ex);
                            return newArrayList();
                        }
                    });

            // scan all of the remote provider accounts
            proFlagTask
                    .continueWith(executor, (Task<List<PasswordCredentials>> result) -> {
                        // find the accounts to query
                        final List<PasswordCredentials> accounts = result.getResult();
                        // Throwing here fails the continuation, so the failure listener reports it
                        // rather than the success listener.
                        if (isNullOrEmpty(accounts)) {
                            throw new IllegalStateException("unable to find provider accounts");
                        }

                        // create a list of parallel tasks in order to process as fast as possible
                        final List<Task<Pair<PasswordCredentials, JobResults>>> parallelTasks = newArrayList();

                        // scan all of the accounts (log and add error if any occurred)
                        if (!isNullOrEmpty(accounts)) {
                            // Each supported account gets its own task, so one slow mailbox does
                            // not hold back the others.
                            for (final PasswordCredentials account : accounts) {
                                // get the provider
                                final Provider provider = account.provider();

                                // check if this provider is supported
                                if (!Provider.checkIfImapProvider(provider, false)) {
                                    // Unsupported providers are skipped silently with respect to
                                    // cb; they yield no callback of either kind.
                                    Timberland.d("provider is not supported for imap: " + provider);
                                    continue;
                                }

                                // Only a failure to schedule is caught here; a job that fails
                                // later shows up as a failed task in the list.
                                try {
                                    parallelTasks.add(
                                            Tasks.call(
                                                    executor,
                                                    () -> new Pair<>(account, await(remoteMessages(executor, account)))));
                                } catch (final Exception ex) {
                                    Timberland.e(ex);
                                }
                            }

                            // return the outcome
                            return await(Tasks.whenAllComplete(parallelTasks));
                        }

                        // Unreachable in practice because an empty list already threw above.
                        return com.microblink.core.internal.CollectionUtils.<Task<?>>newArrayList();
                    })
                    .addOnSuccessListener(tasks -> {
                        try {
                            // Also reached when every account was skipped as unsupported, since no
                            // tasks were collected.
                            if (isNullOrEmpty(tasks)) {
                                cb.onException(new Exception("unable to find provider accounts"));
                                return;
                            }

                            // cb is called once per account, either onComplete or onException, so
                            // a caller may get a mix of both.
                            for (final Task<?> task : tasks) {
                                // getResult throws for a failed account task, which is routed to
                                // onException without stopping the loop.
                                try {
                                    // results from latest run
                                    final Object result = task.getResult();

                                    // report the accounts and the outcome
                                    @SuppressWarnings("unchecked")
                                    final Pair<PasswordCredentials, JobResults> resultPair =
                                            (Pair<PasswordCredentials, JobResults>) result;

                                    // success callback
                                    cb.onComplete(resultPair.first, resultPair.second);
                                } catch (final Exception ex) {
                                    Timberland.e(ex);
                                    cb.onException(ex);
                                }
                            }
                        } catch (final Exception ex) {
                            Timberland.e(ex);
                            cb.onException(ex);
                        }
                    })
                    .addOnFailureListener(ex -> {
                        // failure callback
                        Timberland.e(ex);
                        cb.onException(ex);
                    });
        } catch (final Throwable ex) {
            Timberland.e(ex);
            cb.onException(ex);
        }
    } // end remoteMessages

    /**
     * Verify that the credentials exist and is intact.
     *
     * @param executor the executor to run on.
     * @param credentials account credentials
     * @return true for success, false otherwise
     */
    @NonNull
    public Task<Boolean> verify(
            @NonNull final Executor executor, @NonNull final PasswordCredentials credentials) {

        // All connection failures come back as a failed Task with IllegalAccessException or
        // AuthenticationException.
        return Tasks.call(
                executor,
                () -> {
                    // check that the credentials are linked
                    checkIfCredentialsLinked(credentials);

                    // create the imap email source
                    final EmailSource emailSource =
                            new ImapEmailSource(new ImapSession(), credentialService, folderService);

                    // connect and check the provider folder
                    if (!emailSource.connect(credentials)) {
                        // Each exit disconnects first so a failed check does not leave the IMAP
                        // session open.
                        emailSource.disconnect();
                        throw new IllegalAccessException("unable to connect to imap service!");
                    } else if (!emailSource.hasMatchingFolder(credentials.provider())) {
                        emailSource.disconnect();
                        throw new IllegalAccessException("unable to authenticate to imap service!");
                    }

                    // it all worked!
                    emailSource.disconnect();
                    return true;
                });
    }

    /**
     * Clears the last checked time of the given providers.
     *
     * @param executor the executor to run on.
     * @param providers see {@link Provider}.
     * @return true for success, false otherwise
     */
    @NonNull
    public Task<Boolean> clearLastCheckedTime(
            @NonNull final Executor executor, @NonNull final Provider... providers) {
        // Failures become a false result rather than a failed Task, so callers must check the
        // value.
        return Tasks.call(
                executor,
                () -> {
                    try {
                        dateService.clearSyncDates(providers);
                        return true;
                    } catch (final Exception ex) {
                        Timberland.e(ex);
                    }

                    return false;
                });
    }

    /**
     * Logout of the remote account, or of all remote accounts if no credentials are given.
     *
     * @param executor the executor to run on.
     * @param credentials the password credentials to logout of.
     *
     * @return true if the account was removed, false otherwise.
     */
    @NonNull
    public Task<Boolean> logout(
            @NonNull final Executor executor, @Nullable final PasswordCredentials credentials) {

        // A completion source is used because the result is assembled from two independent tasks.
        final TaskCompletionSource<Boolean> taskCompletionSource = new TaskCompletionSource<>();

        // check the provider before proceeding
        if (credentials != null) {
            final Provider provider = credentials.provider();
            try {
                // With false, an unsupported provider is reported as false instead of throwing;
                // the catch handles any throw anyway.
                if (!Provider.checkIfImapProvider(provider, false)) {
                    taskCompletionSource.setException(
                            new AuthenticationException("unable to store this provider " + provider));
                    return taskCompletionSource.getTask();
                }
            } catch (final Exception ex) {
                Timberland.e(ex);
                taskCompletionSource.setException(ex);
                return taskCompletionSource.getTask();
            }
        }

        // Reached with null credentials too, meaning every account is logged out.
        try {
            // create the imap email source
            final EmailSource emailSource =
                    new ImapEmailSource(new ImapSession(), credentialService, folderService);

            // clear the cookies and log out of the account(s)
            Tasks.whenAllComplete(
                            newArrayList(
                                    Tasks.call(new ClearCookiesTask()),
                                    Tasks.call(executor, new ProviderLoginCallable(emailSource, credentials))))
                    .addOnSuccessListener(
                            tasks -> {
                                // Whatever happens, the email source is disconnected after the
                                // result is set.
                                try {
                                    // With an empty list the task is never completed, so callers
                                    // awaiting it would block.
                                    if (!isNullOrEmpty(tasks)) {
                                        boolean result = false;
                                        // The last Boolean result wins, so the login callable's
                                        // value overrides the cookie task's because of list order.
                                        for (final Task<?> task : tasks) {
                                            // getResult on a failed task throws, failing the whole
                                            // logout even if the other task succeeded.
                                            final Object object = task.getResult();
                                            if (object instanceof Boolean) {
                                                result = (Boolean) object;
                                            }
                                        }
                                        taskCompletionSource.setResult(result);
                                    }
                                } catch (final Exception ex) {
                                    Timberland.e(ex);
                                    taskCompletionSource.setException(ex);
                                }
                                emailSource.disconnect();
                            })
                    .addOnFailureListener(
                            ex -> {
                                Timberland.e(ex);
                                taskCompletionSource.setException(ex);
                                emailSource.disconnect();
                            });
        } catch (final Exception ex) {
            Timberland.e(ex);
            taskCompletionSource.setException(ex);
        }

        return taskCompletionSource.getTask();
    }

    /**
     * Gets the messages of every linked imap account.
     *
     * @param executor the executor to run on.
     * @param cb see {@link MessagesCallback}.
     */
    public void messages(@NonNull final Executor executor, @NonNull final MessagesCallback cb) {

        // Same flow as the job-based remoteMessages: one callback per supported account, errors
        // routed to onException.
        try {
            // get the linked imap accounts
            final Task<List<PasswordCredentials>> proFlagTask =
                    Tasks.call(executor, () -> {
                        // Lookup errors are swallowed into an empty list and reported later as no
                        // accounts found.
                        try {
                            // get all imap accounts to scan
                            return filterNonImap(await(accounts()));
                        } catch (final Throwable ex) {
                            Timberland.e(ex);
                            return newArrayList();
                        }
                    });

            // scan all of the remote provider accounts
            proFlagTask
                    .continueWith(executor, (Task<List<PasswordCredentials>> result) -> {
                        // find the accounts to query
                        final List<PasswordCredentials> accounts = result.getResult();
                        // Fails the continuation so the failure listener reports it.
                        if (isNullOrEmpty(accounts)) {
                            throw new IllegalStateException("unable to find provider accounts");
                        }

                        // create a list of parallel tasks in order to process as fast as possible
                        final List<Task<Pair<PasswordCredentials, List<ScanResults>>>> parallelTasks = newArrayList();

                        // scan all of the accounts (log and add error if any occurred)
                        if (!isNullOrEmpty(accounts)) {
                            // Accounts are scanned in parallel on the same executor that runs this
                            // step, which must have spare threads or the await below can stall.
                            for (final PasswordCredentials account : accounts) {
                                // get the provider
                                final Provider provider = account.provider();

                                // check if this provider is supported
                                if (!Provider.checkIfImapProvider(provider, false)) {
                                    Timberland.d("provider is not supported for imap: " + provider);
                                    continue;
                                }

                                // Only scheduling errors are caught here; scan failures appear as
                                // failed tasks below.
                                try {
                                    parallelTasks.add(
                                            Tasks.call(
                                                    executor,
                                                    () -> new Pair<>(account, await(messages(executor, account)))));
                                } catch (final Exception ex) {
                                    Timberland.e(ex);
                                }
                            }

                            // return the outcome
                            return await(Tasks.whenAllComplete(parallelTasks));
                        }

                        // Unreachable since an empty list already threw above.
                        return com.microblink.core.internal.CollectionUtils.<Task<?>>newArrayList();
                    })
                    .addOnSuccessListener(tasks -> {
                        try {
                            // Also covers the case where every account had an unsupported
                            // provider.
                            if (isNullOrEmpty(tasks)) {
                                cb.onException(new Exception("unable to find provider accounts"));
                                return;
                            }

                            // One callback per account; a failed scan is sent to onException and
                            // the loop continues.
                            for (final Task<?> task : tasks) {
                                try {
                                    // results from latest run
                                    final Object result = task.getResult();

                                    // report the accounts and the outcome
                                    @SuppressWarnings("unchecked")
                                    final Pair<PasswordCredentials, List<ScanResults>> resultPair =
                                            (Pair<PasswordCredentials, List<ScanResults>>) result;

                                    // success callback
                                    cb.onComplete(resultPair.first, resultPair.second);
                                } catch (final Exception ex) {
                                    Timberland.e(ex);
                                    cb.onException(ex);
                                }
                            }
                        } catch (final Exception ex) {
                            Timberland.e(ex);
                            cb.onException(ex);
                        }
                    })
                    .addOnFailureListener(ex -> {
                        // failure callback
                        Timberland.e(ex);
                        cb.onException(ex);
                    });
        } catch (final Throwable ex) {
            Timberland.e(ex);
            cb.onException(ex);
        }
    } // end messages

    /**
     * Submits a remote messages job for the given email address.
     *
     * @param emailAddress used to generate mid.
     * @param providerType used to generate pid.
     * @param linkedMid the linked mid.
     * @return the job results
     */
    @NonNull
    public Task<JobResults> remoteMessages(
            @NonNull final String emailAddress,
            @NonNull final Provider providerType,
            @NonNull final String linkedMid) {
        return remoteMessages(
                ExecutorSupplier.getInstance().io(), emailAddress, providerType, linkedMid);
    }

    /**
     * Gets the messages of the given account.
     *
     * @param credentials the credentials to query.
     * @return the scan results.
     */
    @NonNull
    public Task<List<ScanResults>> messages(@NonNull final PasswordCredentials credentials) {
        return messages(ExecutorSupplier.getInstance().io(), credentials);
    }

    /**
     * Submits a remote messages job for the given email address.
     *
     * @param executor the executor to run on.
     * @param emailAddress used to generate mid.
     * @param providerType used to generate pid.
     * @param linkedMid the linked mid.
     * @return the job results
     */
    @NonNull
    public Task<JobResults> remoteMessages(
            @NonNull final Executor executor,
            @NonNull final String emailAddress,
            @NonNull final Provider providerType,
            @NonNull final String linkedMid) {
        // Only the hashed address is sent, and no credentials, since the linked mid identifies the
        // account.
        return Tasks.call(
                executor,
                () -> {
                    // check the email address
                    if (StringUtils.isNullOrEmpty(emailAddress)) {
                        // Checked inside the task so the error arrives as a failed Task.
                        throw new AuthenticationException("email address can't be null or empty.");
                    }

                    // helpful debug information
                    final Date dateOverride = overrideDate();
                    // Both override values are passed to the job as they are, even when null; the
                    // logs only record which.
                    if (dateOverride != null)
                        Timberland.d("imap remote messages override date: " + dateOverride);
                    else Timberland.d("imap remote messages override date is null");

                    final Long dateTime = overrideDateTime();
                    if (dateTime != null)
                        Timberland.d("imap remote messages override date time: " + dateTime);
                    else Timberland.d("imap remote messages override date time is null");

                    // Failures are logged here and still propagate, failing the returned Task.
                    return await(
                            jobService
                                    .createJob(
                                            Provider.imapId(providerType),
                                            Strings.toSha256(emailAddress),
                                            null,
                                            BlinkReceiptDigitalSdk.clientUserId(),
                                            overrideEndpoint(),
                                            dateOverride,
                                            dateTime,
                                            linkedMid,
                                            countryCode())
                                    .addOnFailureListener(Timberland::e));
                });
    } // end remoteMessages

    /**
     * Gets the messages of the given account.
     *
     * @param executor the executor to run on.
     * @param credentials the credentials to query.
     * @return the scan results.
     */
    @NonNull
    public Task<List<ScanResults>> messages(
            @NonNull final Executor executor, @NonNull final PasswordCredentials credentials) {

        // All checks run on the executor, so link and authorization errors come back as a failed
        // Task.
        return Tasks.call(
                executor,
                () -> {
                    // Throws unless the account is stored locally and uses a supported IMAP
                    // provider.
                    checkIfCredentialsLinked(credentials);

                    // get the provider
                    final Provider providerType = credentials.provider();

                    // skip if not authorized
                    if (!Security.checkProductIntel(
                            Objects.requireNonNull(applicationContext),
                            BlinkReceiptDigitalSdk.productIntelligenceKey())) {
                        // Without a valid product intelligence key no search is made at all.
                        throw new AuthenticationException(
                                "unauthorized access to " + providerType.type() + " e-receipts!");
                    }

                    // get the desired day cut off
                    final int daysInPast = dayCutoff();

                    // Stays null if the search throws, and is then turned into an empty list
                    // below.
                    List<ScanResults> results = null;

                    // get the batch size for the provider
                    final int batchSize = VideoRequestScope.batchSize(providerType);

                    // get the active merchant senders
                    final Set<Merchant> mailMerchants = activeMerchantSenders(merchants);

                    // create the imap email source
                    final EmailSource emailSource =
                            new ImapEmailSource(new ImapSession(), credentialService, folderService);

                    // Search failures are logged and swallowed so the caller gets an empty list
                    // rather than an error.
                    try {
                        // searchUntil is passed only when a date cutoff is set; otherwise the day
                        // count bounds the search.
                        results =
                                await(
                                        searchService
                                                .withAccountId(countryCode())
                                                .withRawHtml(filterSensitive())
                                                .withProductMatching(subProducts())
                                                .build(useAggregation())
                                                .setMerchants(sendersToSearch())
                                                .searchMerchants(
                                                        executor,
                                                        providerType,
                                                        VideoRequestScope.createCallable(mailMerchants, providerType),
                                                        batchSize,
                                                        new AppConfig(
                                                                executor,
                                                                dateService,
                                                                mailSearchService,
                                                                emailSource,
                                                                credentials,
                                                                providerType,
                                                                daysInPast,
                                                                batchSize,
                                                                rawEmails, // Raw Email
                                                                dateCutoff(),
                                                                dateCutoff() != null ? searchUntil() : null)));
                    } catch (final Throwable ex) {
                        // The email source is still disconnected after this, since the catch falls
                        // through.
                        Timberland.e(ex);
                    }

                    // disconnect from the imap service
                    emailSource.disconnect();

                    // The returned list is never null; an empty list can mean no receipts or a
                    // failed search.
                    if (results == null) results = newArrayList();

                    // make sure to return all results
                    return results;
                });
    } // end messages

    /**
     * Submits a remote messages job for the given account.
     *
     * @param provider the credentials to query.
     *
     * @return see {@link JobResults}.
     */
    @NonNull
    public Task<JobResults> remoteMessages(@NonNull final PasswordCredentials provider) {
        // Uses the shared IO executor; the returned Task fails if the account is not linked.
        return remoteMessages(ExecutorSupplier.getInstance().io(), provider);
    }

    /**
     * Submits a remote messages job for the given account.
     *
     * @param executor the executor to run on.
     * @param provider the credentials to query.
     * @return see {@link JobResults}.
     */
    @NonNull
    public Task<JobResults> remoteMessages(
            @NonNull final Executor executor, @NonNull final PasswordCredentials provider) {

        // Unlike the email-address overload, this sends encrypted credentials and no linked mid.
        return Tasks.call(
                executor,
                () -> {
                    // check the provider before proceeding
                    checkIfCredentialsLinked(provider);

                    // encrypt the credentials
                    final String credentials = Credentials.encrypt(provider, sdk.remoteToken());

                    // sanity check
                    if (StringUtils.isNullOrEmpty(credentials)) {
                        // An empty result means encryption with the remote token failed, so no job
                        // is submitted.
                        throw new AuthenticationException(
                                "Unable to encrypt credentials " + provider.username());
                    }

                    // generate the mid on device
                    final String mid = Strings.toSha256(provider.username());

                    // helpful debug information
                    final Date dateOverride = overrideDate();
                    if (dateOverride != null)
                        Timberland.d("imap remote messages override date: " + dateOverride);
                    else Timberland.d("imap remote messages override date is null");

                    final Long dateTime = overrideDateTime();
                    if (dateTime != null)
                        Timberland.d("imap remote messages override date time: " + dateTime);
                    else Timberland.d("imap remote messages override date time is null");

                    // job results
                    return await(
                            jobService.createJob(
                                    Provider.imapId(provider.provider()),
                                    mid,
                                    credentials,
                                    BlinkReceiptDigitalSdk.clientUserId(),
                                    overrideEndpoint(),
                                    dateOverride,
                                    dateTime,
                                    null,
                                    countryCode()));
                });
    } // end remoteMessages

    /**
     * Checks if credentials are linked
     *
     * @param credentials password credentials to check
     */
    @androidx.annotation.WorkerThread
    private void checkIfCredentialsLinked(@NonNull final PasswordCredentials credentials)
            throws AuthenticationException {
        // check the provider before proceeding
        Provider.checkIfImapProvider(credentials.provider(), true);

        // get the stored credentials on device store
        final List<PasswordCredentials> storedCredentials;
        // Any lookup failure is rethrown as AuthenticationException carrying the original message.
        try {
            storedCredentials = filterNonImap(await(accounts()));
        } catch (final Throwable e) {
            Timberland.e(e);
            throw new AuthenticationException(e.getMessage());
        }
        if (isNullOrEmpty(storedCredentials)) {
            // An empty store fails before matching, with a message naming the verify call.
            throw new AuthenticationException("Please link an account before calling verify!");
        }

        // check if the account is already stored
        final PasswordCredentials storedCredential = Credentials.account(storedCredentials, credentials);
        // Matching is done by Credentials.account against the filtered IMAP accounts only.
        if (storedCredential == null) {
            throw new AuthenticationException(credentials.username() + " must be linked before verifying!");
        }
    }
}

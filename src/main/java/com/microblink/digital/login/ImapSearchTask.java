/*
 * Searches a mailbox over IMAP for messages from a list of merchants. After connecting with the
 * credentials, it lists the folder names, starts one MerchantFetchTask for each folder and
 * merchant batch on the executor, and blocks until all of them finish. FolderSetMapper reduces
 * those finished tasks to a set of strings that is handed to one FolderSearchTask per folder.
 * Their finished tasks become EmailMessage objects through MerchantListMapper and
 * ProviderMerchantMapper. call blocks on Tasks.await, so it must run off the main thread.
 */
package com.microblink.digital.login;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.microblink.core.Timberland;
import com.microblink.core.internal.CollectionUtils;
import com.microblink.digital.Merchant;
import com.microblink.digital.PasswordCredentials;
import com.microblink.digital.Provider;
import com.microblink.digital.mail.EmailMessage;
import com.microblink.digital.mail.EmailSource;
import com.microblink.digital.mail2.MailSearchService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

/**
 * Imap logged search invocation callable, to be executed
 * asynchronously.
 */
public class ImapSearchTask implements Callable<List<EmailMessage>> {

    @NonNull
    public final EmailSource imapService;
    @NonNull
    public final Executor executor;
    @NonNull
    public final Provider provider;
    @NonNull
    public final List<Merchant> merchants;
    @NonNull
    public final PasswordCredentials credentials;
    /**
     * Created once per instance and returned by call, so calling call again on the same task
     * appends to the same list and returns it.
     */
    @NonNull
    public final List<EmailMessage> results;
    @NonNull
    public final MailSearchService mailClient;

    public final int searchDepth;
    /**
     * Number of merchants per MerchantFetchTask; it must be positive, because buildFolderTasks
     * advances its index by this amount.
     */
    public final int batchSize;
    public final boolean fullSearch;
    public final int maxResults;

    /**
     * Constructor
     *
     * @param executor    executor to use for parallel search of folders
     * @param client      mail client to use for parallel searching multiple folders
     * @param imapService imap service
     * @param credentials logged in user credentials
     * @param provider    enrolling provider
     * @param merchants   merchant list
     * @param searchDepth search depth
     * @param batchSize   search merchant batch size
     * @param fullSearch  should use full search
     * @param maxResults  max search results
     */
    public ImapSearchTask(
            @NonNull Executor executor,
            @NonNull MailSearchService client,
            @NonNull EmailSource imapService,
            @NonNull PasswordCredentials credentials,
            @NonNull Provider provider,
            @NonNull List<Merchant> merchants,
            int searchDepth,
            int batchSize,
            boolean fullSearch,
            int maxResults) {
        this.results = CollectionUtils.newArrayList();
        this.merchants = Objects.requireNonNull(merchants);
        this.provider = Objects.requireNonNull(provider);
        this.imapService = Objects.requireNonNull(imapService);
        this.mailClient = Objects.requireNonNull(client);
        this.executor = Objects.requireNonNull(executor);
        this.credentials = Objects.requireNonNull(credentials);
        this.searchDepth = searchDepth;
        this.batchSize = batchSize;
        this.fullSearch = fullSearch;
        this.maxResults = maxResults;
    }

    @NonNull
    @Override
    public List<EmailMessage> call() throws Exception {
        Timberland.d("checking imap connection");

        // If the connection fails, no folder is listed or searched and the else branch throws
        // IllegalAccessException.
        if (imapService.connect(credentials)) {
            final Set<String> folders = imapService.listFolderNames(
                    credentials.provider()
            );

            final Map<String, List<Task<?>>> tasks = buildFolderTasks(folders);
            final List<Task<?>> dispositions = CollectionUtils.newArrayList();
            // Flattening drops the folder keys because this step only waits for every fetch task
            // to complete.
            for (Map.Entry<String, List<Task<?>>> e : tasks.entrySet()) {
                dispositions.addAll(e.getValue());
            }

            // whenAllComplete finishes once every task has finished, whether it succeeded or
            // failed, so one failed batch does not end the wait early; await blocks this thread
            // until that point.
            final Task<List<Task<?>>> disTasks = Tasks.whenAllComplete(dispositions);
            final Set<String> dispositions2 = new FolderSetMapper().transform(Tasks.await(disTasks));
            // If the mapped set is null or empty, no folder search runs and call returns the
            // still-empty results list.
            if (!CollectionUtils.isNullOrEmpty(dispositions2)) {
                final List<Task<?>> searchTasks = CollectionUtils.newArrayList();
                // Each listed folder gets its own FolderSearchTask, and every one of them receives
                // the whole mapped set.
                for (String folder : folders) {
                    Timberland.d("imap folder to search: " + folder);
                    searchTasks.add(Tasks.call(
                            executor,
                            new FolderSearchTask(
                                    imapService,
                                    dispositions2,
                                    folder
                            )
                    ));
                }

                Timberland.d("waiting for search imap messages to complete");

                final Task<List<Task<?>>> m = Tasks.whenAllComplete(searchTasks);
                // MerchantListMapper, built around a ProviderMerchantMapper for this provider,
                // turns the finished search tasks into one list of EmailMessage.
                final List<EmailMessage> searchedMessages = new MerchantListMapper(
                        new ProviderMerchantMapper(provider)
                ).transform(Tasks.await(m));

                Timberland.d("searched messages size " + searchedMessages.size());

                if (!CollectionUtils.isNullOrEmpty(searchedMessages)) {
                    results.addAll(searchedMessages);
                }
            }
        } else {
            Timberland.e("imap service is not connected");
            throw new IllegalAccessException("unable to connect to imap service!");
        }

        Timberland.d("all messages size " + results.size());

        return results;
    }

    @NonNull
    public final Map<String, List<Task<?>>> buildFolderTasks(@NonNull Set<String> folders) {
        final Map<String, List<Task<?>>> tasks = new HashMap<>();
        for (String folder : folders) {
            final List<Task<?>> ts = CollectionUtils.newArrayList();
            // With 25 merchants and a batchSize of 10, i takes the values 0, 10 and 20, and
            // Math.min caps the last batch at 25, so the batches hold 10, 10 and 5 merchants and
            // each folder gets three fetch tasks.
            for (int i = 0; i < merchants.size(); i += batchSize) {
                try {
                    // subList returns a view backed by merchants, so that list must not be
                    // structurally changed while the fetch tasks run.
                    final List<Merchant> ml = merchants.subList(
                            i,
                            Math.min(i + batchSize, merchants.size())
                    );
                    Timberland.d("merchants count " + ml.size());
                    // Tasks.call starts the fetch on the executor straight away; here the returned
                    // Task is only collected so call can wait on it.
                    ts.add(Tasks.call(
                            executor,
                            new MerchantFetchTask(
                                    ml,
                                    provider,
                                    mailClient,
                                    credentials,
                                    folder,
                                    searchDepth,
                                    fullSearch,
                                    maxResults
                            )
                    ));
                } catch (Exception e) {
                    // A failure while building one batch is logged and only that batch is left
                    // out; the loop goes on with the remaining batches.
                    Timberland.e(e);
                }
            }

            // An empty merchant list, or a folder whose batches all failed to build, maps to an
            // empty task list.
            tasks.put(folder, ts);
        }
        return tasks;
    }
}

/*
 * Searches every folder of a mail account for messages from the given merchants within a date
 * range and maps them to EmailMessage objects. call first connects with the credentials. It then
 * starts one search per folder on the executor, blocks until all have finished, and passes the
 * finished tasks through a merchant mapper for the provider. A failing folder logs its error and
 * yields an empty list, so it does not fail the whole search; a refused connection makes call
 * throw IllegalAccessException.
 */
package com.microblink.digital.login;

import androidx.annotation.NonNull;

import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.microblink.core.Timberland;
import com.microblink.core.internal.CollectionUtils;
import com.microblink.digital.Merchant;
import com.microblink.digital.PasswordCredentials;
import com.microblink.digital.Provider;
import com.microblink.digital.mail.EmailMessage;
import com.microblink.digital.mail.EmailSource;
import com.microblink.digital.mail.ImapMessage;

import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

public final class ImapSearchTask2 implements Callable<List<EmailMessage>> {

    /**
     * Mapped messages are appended here and this same list is returned, so a second call on one
     * instance adds to what the first call returned.
     */
    @NonNull
    public final List<EmailMessage> results = CollectionUtils.newArrayList();

    @NonNull
    public final Executor executor;

    @NonNull
    public final EmailSource mailService;

    @NonNull
    public final List<Merchant> merchants;

    @NonNull
    public final PasswordCredentials credentials;

    @NonNull
    public final Provider provider;

    /**
     * Required lower bound of the search; endDate is an optional upper bound passed through as
     * given.
     */
    @NonNull
    public final Date startDate;

    @Nullable
    public final Date endDate;

    public ImapSearchTask2(@NonNull final Executor executor,
                   @NonNull final EmailSource mailService,
                   @NonNull final PasswordCredentials credentials,
                   @NonNull final Provider provider,
                   @NonNull final List<Merchant> merchants,
                   @NonNull final Date startDate,
                   @Nullable final Date endDate) {
        this.merchants = Objects.requireNonNull(merchants);
        this.startDate = Objects.requireNonNull(startDate);
        this.provider = Objects.requireNonNull(provider);
        this.mailService = Objects.requireNonNull(mailService);
        this.executor = Objects.requireNonNull(executor);
        this.credentials = Objects.requireNonNull(credentials);
        this.endDate = endDate;
    }

    @Override
    public List<EmailMessage> call() throws Exception {
        Timberland.d("checking imap connection");
        // Connecting must come before listing folders; a refused connection stops the task before
        // any search starts.
        if (!this.mailService.connect(this.credentials)) {
            Timberland.e("imap service is not connected");
            throw new IllegalAccessException("unable to connect to imap service!");
        }

        final Set<String> folders = this.mailService.listFolderNames(credentials.provider());
        final List<Task<List<ImapMessage>>> tasks = CollectionUtils.newArrayList();
        for (final String folder : folders) {
            Timberland.d("imap folder to search: " + folder);
            // Each folder gets its own task on the supplied executor, so folders are searched in
            // parallel as far as that executor allows.
            tasks.add(Tasks.call(this.executor, () -> searchFolder(folder)));
        }
        Timberland.d("waiting for search imap messages to complete");
        final MerchantListMapper mapper = new MerchantListMapper(new ProviderMerchantMapper(this.provider));
        // whenAllComplete succeeds once every folder task has finished, whether or not any failed.
        // Tasks.await blocks the calling thread until then, so call must not run on the main
        // thread, where Tasks.await throws.
        final List<EmailMessage> merchantMessages = mapper.transform(Tasks.await(Tasks.whenAllComplete(tasks)));
        if (!CollectionUtils.isNullOrEmpty(merchantMessages)) {
            Timberland.d("searched messages size " + merchantMessages.size());
            this.results.addAll(merchantMessages);
        }
        Timberland.d("all messages size " + this.results.size());
        return this.results;
    }

    /**
     * Exceptions from searchByMerchants are logged and replaced by an empty list, so this folder
     * task still succeeds and the other folders' results are kept.
     */
    private List<ImapMessage> searchFolder(final String folder) throws Exception {
        List<ImapMessage> messages;
        try {
            Timberland.d("searching messages for folder " + folder);
            messages = this.mailService.searchByMerchants(this.merchants, folder, this.startDate, this.endDate);
            if (!CollectionUtils.isNullOrEmpty(messages)) {
                Timberland.d("searching messages for folder " + folder + " message size " + messages.size());
            }
        } catch (Exception exception) {
            messages = CollectionUtils.newArrayList();
            Timberland.e(exception);
        }
        return messages;
    }

}

/*
 * Base class for mail receipt clients: it keeps per-client search settings and turns them into
 * fetch requests through the ReceiptFetchBuilder each subclass supplies. Setters write plain
 * fields without validation. messages() reads countryCode, filterSensitive and subProducts when it
 * is called, so those settings must be made before a fetch. Accounts are read from the credential
 * store built in the constructor, by default on the shared IO executor. A non-empty
 * sendersToSearch map replaces the merchant set passed to activeMerchantSenders.
 */
package com.microblink.digital;

import android.content.Context;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.microblink.core.ScanResults;
import com.microblink.core.Timberland;
import com.microblink.core.internal.CollectionUtils;
import com.microblink.core.internal.ExecutorSupplier;
import com.microblink.digital.mail.CredentialsServiceFactory;
import com.microblink.digital.mail.EmailMessage;
import com.microblink.digital.mail.PasswordCredentialsStore;
import com.microblink.digital.mail.ReceiptFetchBuilder;
import com.microblink.digital.internal.NativeLibraryLoader;
import com.microblink.digital.internal.Sdk;

import androidx.annotation.Nullable;

import java.io.Closeable;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Executor;

@Keep
public abstract class Client implements Closeable {

    /**
     * Merchant name given to every sender built from sendersToSearch keys in
     * activeMerchantSenders.
     */
    @NonNull
    private static final String SEARCHED_MERCHANT = "Searched Merchant";

    static {
        // Runs once on class load so the native library is present before any client is used.
        NativeLibraryLoader.loadNativeLibrary();
    }

    @NonNull
    protected final Context applicationContext;

    @NonNull
    protected final Sdk sdk;

    @NonNull
    protected final PasswordCredentialsStore credentialService;

    /**
     * Defaults to "US"; messages passes it to the builder's withAccountId.
     */
    @NonNull
    private String countryCode = "US";

    @Nullable
    private String overrideEndpoint = null;

    @Nullable
    private Date overrideDate = null;

    /**
     * Raw timestamp override kept apart from overrideDate; setting one does not change the other.
     */
    private Long overrideDateTime = null;

    /**
     * Defaults to 14; stored and returned as given, with no range check.
     */
    private int dayCutoff = 14;

    /**
     * Passed to withRawHtml when messages configures the builder.
     */
    private boolean filterSensitive = false;

    /**
     * Only the keys are used by activeMerchantSenders; the Merchant values are ignored there.
     */
    @Nullable
    private Map<String, Merchant> sendersToSearch = null;

    /**
     * Passed to withProductMatching when messages configures the builder.
     */
    private boolean subProducts = false;

    private boolean useAggregation = false;

    @Nullable
    private Date dateCutoff = null;

    @Nullable
    private Date searchUntil = null;

    public Client(@NonNull Context context, @NonNull Sdk sdk) {
        super();

        // requireNonNull throws on a null context, and keeping only the application context avoids
        // holding an Activity for the life of the client.
        this.applicationContext = Objects.requireNonNull(context).getApplicationContext();
        this.sdk = Objects.requireNonNull(sdk);
        // The credential store is built from the raw context passed in, while applicationContext
        // holds the application context.
        this.credentialService = CredentialsServiceFactory.factory(context, sdk);
    }

    @NonNull
    public Task<List<PasswordCredentials>> accounts() {
        // Uses the shared IO executor so the credential read runs off the calling thread.
        return accounts(ExecutorSupplier.getInstance().io());
    }

    @NonNull
    public Set<Merchant> activeMerchantSenders(@NonNull Set<Merchant> merchants) {
        try {
            // Example: keys "sender1" and "sender2" yield two Merchants named SEARCHED_MERCHANT
            // with those senders, and the passed set is ignored. A null or empty map returns
            // merchants unchanged.
            if (!CollectionUtils.isNullOrEmpty(sendersToSearch)) {
                Set<Merchant> newMerchantSet = new HashSet<>();

                for (Map.Entry<String, Merchant> entry : sendersToSearch.entrySet()) {
                    newMerchantSet.add(new Merchant(
                        Client.SEARCHED_MERCHANT,
                        entry.getKey())
                    );
                }

                if (!CollectionUtils.isNullOrEmpty(newMerchantSet)) {
                    return newMerchantSet;
                }
            }
        } catch (Exception e) {
            // Any exception while building the set is logged, and the caller's set is returned
            // instead.
            Timberland.e(e);
        }

        return merchants;
    }

    /** @noinspection unused*/
    @NonNull
    public String countryCode() {
        return countryCode;
    }

    /** @noinspection unused*/
    @Nullable
    public Date dateCutoff() {
        return dateCutoff;
    }

    /** @noinspection unused*/
    public int dayCutoff() {
        return dayCutoff;
    }

    public boolean filterSensitive() {
        return filterSensitive;
    }

    @NonNull
    public Task<List<ScanResults>> messages(@NonNull Provider provider,
                                            @NonNull String recipientEmail,
                                            @NonNull String messageId) {
        return this.messages(ExecutorSupplier.getInstance().io(),
            provider,
            recipientEmail,
            messageId);
    }

    /** @noinspection unused*/
    @Nullable
    public Date overrideDate() {
        return overrideDate;
    }

    @Nullable
    public Long overrideDateTime() {
        return overrideDateTime;
    }

    @Nullable
    public String overrideEndpoint() {
        return overrideEndpoint;
    }

    /** @noinspection unused*/
    @Nullable
    public Date searchUntil() {
        return searchUntil;
    }

    /** @noinspection unused*/
    public void sendersToSearch(@NonNull Map<String, Merchant> senders) {
        this.sendersToSearch = senders;
    }

    public boolean subProducts() {
        return subProducts;
    }

    /** @noinspection unused*/
    public void useAggregation(boolean useAggregation) {
        this.useAggregation = useAggregation;
    }

    @NonNull
    public Task<List<PasswordCredentials>> accounts(@NonNull Executor executor) {
        // Tasks.call runs getCredentials on the given executor; an exception it throws fails the
        // returned task.
        return Tasks.call(executor, credentialService::getCredentials);
    }

    /** @noinspection unused*/
    public void countryCode(@NonNull String countryCode) {
        this.countryCode = countryCode;
    }

    /** @noinspection unused*/
    @NonNull
    public Client dateCutoff(@Nullable Date dateCutoff) {
        // Null is accepted and clears the cutoff, logged as a warning; returns this so calls can
        // be chained.
        this.dateCutoff = dateCutoff;

        if (this.dateCutoff != null) {
            Timberland.d("client date cutoff: " + this.dateCutoff);
        } else {
            Timberland.w("client date cutoff was called with a null value");
        }

        return this;
    }

    /** @noinspection unused*/
    public void dayCutoff(int dayCutoff) {
        // Any int is accepted, including zero or negative values.
        this.dayCutoff = dayCutoff;
        Timberland.d("client day cutoff: " + this.dayCutoff);
    }

    /** @noinspection unused*/
    public void filterSensitive(boolean filterSensitive) {
        this.filterSensitive = filterSensitive;
    }

    @NonNull
    public Task<List<ScanResults>> messages(@NonNull Executor executor,
                                            @NonNull Provider provider,
                                            @NonNull String recipientEmail,
                                            @NonNull String messageId) {
        // The builder is configured from the current settings at call time. With defaults this is
        // withAccountId("US"), withRawHtml(false) and withProductMatching(false), and the single
        // message is wrapped in a one-element list for scheduleFetch.
        return searchService().withAccountId(countryCode())
            .withRawHtml(filterSensitive())
            .withProductMatching(subProducts())
            .scheduleFetch(executor, provider, CollectionUtils.newArrayList(
                new EmailMessage(provider, recipientEmail, messageId)
            ));
    }

    /** @noinspection unused*/
    @NonNull
    public Client overrideDate(@Nullable Date overrideDate) {
        this.overrideDate = overrideDate;

        if (this.overrideDate != null) {
            Timberland.d("client override date: " + this.overrideDate);
        } else {
            Timberland.w("client override date was called with a null value");
        }

        return this;
    }

    /** @noinspection unused*/
    @NonNull
    public Client overrideDateTime(@Nullable Long overrideDateTime) {
        // Unlike the Date setters, null is logged at debug level rather than as a warning.
        this.overrideDateTime = overrideDateTime;
        Timberland.d("client override timestamp: " + this.overrideDateTime);
        return this;
    }

    /** @noinspection unused*/
    @NonNull
    public Client overrideEndpoint(@Nullable String overrideEndpoint) {
        // Stored without logging or checks; null clears the override.
        this.overrideEndpoint = overrideEndpoint;
        return this;
    }

    /** @noinspection unused*/
    @NonNull
    public Client searchUntil(@Nullable Date searchUntil) {
        this.searchUntil = searchUntil;

        if (this.searchUntil != null) {
            Timberland.d("client search until: " + this.searchUntil);
        } else {
            Timberland.w("client search until was called with a null value");
        }

        return this;
    }

    /** @noinspection unused*/
    @Nullable
    public Map<String, Merchant> sendersToSearch() {
        return sendersToSearch;
    }

    /** @noinspection unused*/
    public void subProducts(boolean subProducts) {
        this.subProducts = subProducts;
    }

    /** @noinspection unused*/
    public boolean useAggregation() {
        return useAggregation;
    }

    /**
     * Called anew on every messages call, so a subclass may return a new builder each time.
     */
    @NonNull
    public abstract ReceiptFetchBuilder searchService();
}

/*
 * Holds the state of provider setup for a screen: the setup options, the IMAP client, the setup
 * script text and two LiveData streams. Setting a value on the verification trigger makes
 * switchMap start a fresh credential check, and that check's outcome becomes a VerificationStatus.
 * changePassword instead validates a new app password off the main thread and posts the outcome to
 * the setup status stream. Options live both in a field and in the SavedStateHandle, and options()
 * reconciles the two on each read, which is why the other methods read options through it rather
 * than through the field. onCleared closes the IMAP client.
 */
package com.microblink.digital;

import android.app.Application;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.Transformations;

import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.microblink.core.InitializeCallback;
import com.microblink.core.Timberland;
import com.microblink.core.internal.CollectionUtils;
import com.microblink.core.internal.ExecutorSupplier;
import com.microblink.core.internal.StringUtils;
import com.microblink.digital.internal.services.ScriptService;
import com.microblink.digital.internal.services.ScriptServiceImpl;
import com.microblink.digital.login.EventLogger;
import com.microblink.digital.login.VerificationStatus;
import com.microblink.digital.mail.EmailSource;
import com.microblink.digital.mail.ImapEmailSource;
import com.microblink.digital.mail.ImapSession;

import kotlin.jvm.functions.Function1;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;

@Keep
public class ProviderSetupViewModel extends AndroidViewModel {

    @NonNull
    public static final String OPTIONS = "options";

    /**
     * Cached options. options() replaces it when the saved state holds a different non-null value,
     * so the constructor value is used only until such a value appears.
     */
    @NonNull
    private ProviderSetupOptions options;

    @NonNull
    private final SavedStateHandle stateHandle;

    /**
     * Trigger for verification. Each value set here, one per verify() call, makes switchMap start
     * a new check, and that value supplies the URL and setup status of the result.
     */
    @NonNull
    private final MutableLiveData<EventLogger> verification = new MutableLiveData<>();
    /**
     * Verifies access credentials to the provider.
     */
    public final LiveData<VerificationStatus> verify = Transformations.switchMap(verification, new Function1<EventLogger, LiveData<VerificationStatus>>() {
        @Override
        public LiveData<VerificationStatus> invoke(EventLogger checker) {
            // A fresh LiveData for each trigger. switchMap stops observing the previous one, so a
            // slow earlier check cannot overwrite the latest result.
            final MutableLiveData<VerificationStatus> result = new MutableLiveData<>();
            // Task listeners added without an executor run on the main thread, which setValue
            // requires.
            client.verify(options().credentials())
                    .addOnSuccessListener(verified -> result.setValue(new VerificationStatus(checker.enroll(), verified, checker.setupStatus())))
                    .addOnFailureListener(e -> {
                        Timberland.e(e);
                        // A failed check still emits a status, marked unverified, with the same
                        // URL and setup status a success would carry.
                        result.setValue(new VerificationStatus(checker.enroll(), false, checker.setupStatus()));
                    });
            return result;
        }
    });

    /**
     * Credentials setup status updates.
     */
    @NonNull
    private final MutableLiveData<ProviderSetupResults> setupStatus = new MutableLiveData<>();

    /**
     * The imap client does the connection to the provider.
     */
    @NonNull
    private final ImapClient client;

    /**
     * Loads the JavaScript used during provider setup.
     */
    @NonNull
    private final ScriptService scriptService;

    /**
     * The setup scripts, if set.
     */
    @Nullable
    private String scripts;

    /**
     * The options argument is used directly for the script service, whereas later reads go through
     * options() and may see saved-state values. The IMAP client's init callback only logs.
     */
    public ProviderSetupViewModel(
            @NonNull Application application,
            @NonNull ProviderSetupOptions options,
            @NonNull SavedStateHandle stateHandle) {
        super(application);
        Objects.requireNonNull(options);
        this.options = options;
        this.stateHandle = stateHandle;
        this.scriptService = new ScriptServiceImpl(application, BlinkReceiptDigitalSdk.sdk(), options.credentials().provider());
        this.client = new ImapClient(application, new InitializeCallback() {
            @Override
            public void onComplete() {
                Timberland.d("provider setup IMAP client complete");
            }

            @Override
            public void onException(@NonNull Throwable e) {
                Timberland.e(e);
            }
        });
    }

    /**
     * Runs on the I/O executor. It rebuilds the credentials with the new app password, logs the
     * client out with them, then checks IMAP access through a fresh email source. A true result
     * posts CREATED_APP_PASSWORD. A false result or any thrown exception, including the
     * empty-username and empty-password checks, posts UNKNOWN.
     */
    public void changePassword(@NonNull final String appPassword) {
        final Executor executor = ExecutorSupplier.getInstance().io();
        Tasks.call(executor, () -> {
                    PasswordCredentials credentials = options().credentials();
                    String username = credentials.username();
                    if (StringUtils.isNullOrEmpty(username)) {
                        throw new IllegalArgumentException("username not found in imap client");
                    }
                    if (StringUtils.isNullOrEmpty(appPassword)) {
                        throw new IllegalArgumentException("app password not created while trying to change password");
                    }
                    // The new credentials keep the provider and username and replace only the
                    // password.
                    credentials = PasswordCredentials.newBuilder(credentials.provider(), username, appPassword).build();
                    // make sure the provider is an IMAP provider
                    Provider.checkIfImapProvider(credentials.provider(), true);
                    // log out with the new credentials
                    Tasks.await(client.logout(executor, credentials));
                    // check if we have imap access with new credentials
                    EmailSource source = new ImapEmailSource(
                            new ImapSession(),
                            client.credentialService,
                            client.folderService);
                    // The source is disconnected after validation, whether it returns or throws.
                    try {
                        return source.validateCredentials(credentials);
                    } finally {
                        source.disconnect();
                    }
                }
        ).addOnSuccessListener(success -> {
            if (success) {
                Timberland.d("change password success");
                setupStatus.setValue(ProviderSetupResults.CREATED_APP_PASSWORD);
            } else {
                Timberland.d("change password failure. Unable to update credentials in keystore");
                setupStatus.setValue(ProviderSetupResults.UNKNOWN);
            }
        }).addOnFailureListener(e -> {
            Timberland.e(e);
            setupStatus.setValue(ProviderSetupResults.UNKNOWN);
        });
    }

    /**
     * Loads the setup script on the I/O executor and wraps the load in whenAllComplete, so the
     * returned task succeeds even when loading fails; the inner task holds the script or the
     * error. The script text is not stored here, and scripts(String) is the only setter for it.
     */
    @NonNull
    public Task<List<Task<?>>> initialize() {
        return Tasks.whenAllComplete(CollectionUtils.newArrayList(new Task<?>[]{
                Tasks.call(ExecutorSupplier.getInstance().io(), scriptService::javaScript)}));
    }

    @Override
    public void onCleared() {
        // Errors from closing the client are logged and swallowed so that super.onCleared() still
        // runs.
        try {
            client.close();
        } catch (Exception e) {
            Timberland.e(e);
        }
        super.onCleared();
    }

    /**
     * Writes only to the saved state. The cached field picks up the new value on the next
     * options() call.
     */
    public void options(@NonNull ProviderSetupOptions options) {
        this.stateHandle.set(OPTIONS, options);
    }

    public void scripts(@NonNull String scripts) {
        this.scripts = scripts;
    }

    @NonNull
    public LiveData<ProviderSetupResults> setupStatus() {
        return setupStatus;
    }

    @NonNull
    public LiveData<VerificationStatus> verification() {
        // The same stream as the public verify field.
        return verify;
    }

    /**
     * Triggers verification of the current credentials.
     */
    public void verify() {
        // Each call sets a new EventLogger built from the current credentials, so repeated calls
        // start repeated checks even when the credentials are unchanged.
        verification.setValue(new EventLogger(options().credentials()));
    }

    @NonNull
    public ProviderSetupOptions options() {
        // A non-null saved-state value is preferred over the cached field and is stored back into
        // the field; when the two are equal the existing instance is kept. With no saved value,
        // the field set at construction is returned.
        if (stateHandle.contains(OPTIONS)) {
            ProviderSetupOptions ops = stateHandle.get(OPTIONS);
            if (ops != null && !options.equals(ops)) {
                options = ops;
            }
        }
        return Objects.requireNonNull(options);
    }

    @Nullable
    public String scripts() {
        return scripts;
    }
}

/*
 * Builds the form fields for a remote IMAP search and posts them synchronously through Retrofit,
 * so it must run off the main thread. The password is sent only AES-encrypted with the SDK's
 * remote token. Merchant emails become the senders list, and the day counts are converted to
 * seconds. Every failure path is logged and returns an empty MailMessages instead of throwing.
 */
package com.microblink.digital.mail2;

import androidx.annotation.NonNull;

import com.microblink.core.AESCrypt;
import com.microblink.core.Timberland;
import com.microblink.core.internal.CollectionUtils;
import com.microblink.core.internal.StringUtils;
import com.microblink.core.internal.services.ServiceGenerator;
import com.microblink.digital.Merchant;
import com.microblink.digital.PasswordCredentials;
import com.microblink.digital.Provider;
import com.microblink.digital.internal.Sdk;


import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

/** @exclude */
public class MailSearchServiceImpl implements MailSearchService {

    @NonNull
    public final Sdk sdk;

    public MailSearchServiceImpl(@NonNull Sdk sdk) {
        this.sdk = sdk;
    }

    @Override
    @androidx.annotation.WorkerThread
    @NonNull
    public MailMessages fetchMessages(@NonNull PasswordCredentials credentials, @NonNull Provider provider,
                                                  @NonNull String folder, @NonNull List<Merchant> merchants,
                                                  int since, boolean getRaw, int until) {

        // Any exception from building the params or from the network call is caught below, so
        // callers only need to check isSuccess on the result.
        try {
            Map<String, String> params = new LinkedHashMap<>();
            params.put("email", credentials.username());

            String encryptedPassword = null;

            // If encryption fails, the error is logged and the password field is left out
            // entirely; the plaintext password is never added to the params.
            try {
                encryptedPassword = AESCrypt.encrypt(sdk.remoteToken(), credentials.password());
            } catch (Throwable t) {
                Timberland.e(t);
            }

            if (!StringUtils.isNullOrEmpty(encryptedPassword)) {
                params.put("encrypted_password", encryptedPassword);
            }

            params.put("provider", provider.type());
            params.put("folder", folder);
            params.put("get_raw", String.valueOf(getRaw));
            // days are sent as seconds
            params.put("since", String.valueOf(86400L * since));
            // The long factor keeps both products out of int overflow. An until of 0 leaves the
            // key out, while until=3 sends 259200.
            if (until != 0) {
                params.put("until", String.valueOf(86400L * until));
            }

            List<String> senders = CollectionUtils.newArrayList(new String[0]);
            if (!CollectionUtils.isNullOrEmpty(merchants)) {
                for (Merchant merchant : merchants) {
                    senders.add(merchant.email());
                }
            }

            MailSearchApi api = ServiceGenerator.getInstance().createService(MailSearchApi.class);
            Response<MailMessages> response = api.searchMessages("https://licensing.vendor.example/api/emails/imap_search", params, senders).execute();
            if (response.isSuccessful()) {
                MailMessages mailMessages = response.body();
                // A successful response with an empty body still yields a non-null default
                // MailMessages.
                return mailMessages == null ? new MailMessages() : mailMessages;
            } else {
                Timberland.e(ServiceGenerator.getInstance().errorMessage(response.errorBody()));
            }
        } catch (Exception e) {
            Timberland.e(e);
        }

        return new MailMessages();
    }
}

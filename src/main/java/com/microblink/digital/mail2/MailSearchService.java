/*
 * Contract for searching one mail folder, using the given credentials and provider, for messages
 * from the given merchants within a day window. The result is marked non-null.
 */
package com.microblink.digital.mail2;

import androidx.annotation.NonNull;

import com.microblink.digital.Merchant;
import com.microblink.digital.PasswordCredentials;
import com.microblink.digital.Provider;

import java.util.List;

/** @exclude */
public interface MailSearchService {

    @NonNull MailMessages fetchMessages(@NonNull PasswordCredentials credentials, @NonNull Provider provider,
                                        @NonNull String folder, @NonNull List<Merchant> merchants, int since, boolean getRaw, int until);
}

package com.microblink.digital.mail;

import androidx.annotation.NonNull;

import com.microblink.core.internal.CollectionUtils;
import com.microblink.digital.Provider;

import java.util.Objects;
import java.util.Set;

/**
 * Utility class defining common mail folder names for each supported email provider
 */
public final class ProviderFolders {

    /**
     * Gets folder names to sync for a particular email provider type.
     *
     * @param type {@link Provider} object
     * @return Set of folder names that are usually used for an email provider type
     */
    @NonNull
    public static Set<String> getFolderNames(@NonNull Provider type) {
        Objects.requireNonNull(type);

        // Gmail keeps all messages under "[Gmail]/All Mail"
        if (type == Provider.GMAIL) {
            // A single folder is enough for Gmail, because All Mail already contains the inbox and
            // archived messages.
            return CollectionUtils.newHashSet("[Gmail]/All Mail");
        }

        // Other providers use Archive and Inbox folders.
        return CollectionUtils.newHashSet("Archive", "Inbox");
    }

}

/*
 * Flattens the results of completed tasks, each expected to hold a list of ImapMessage, into one
 * list of EmailMessage by passing every message through recordMapper.
 */
package com.microblink.digital.login;

import androidx.annotation.NonNull;


import com.google.android.gms.tasks.Task;
import com.microblink.core.Timberland;
import com.microblink.core.internal.CollectionUtils;
import com.microblink.core.internal.Mapper;
import com.microblink.digital.mail.EmailMessage;
import com.microblink.digital.mail.ImapMessage;

import java.util.List;
import java.util.Objects;

public final class MerchantListMapper implements Mapper<List<EmailMessage>, List<Task<?>>> {
    @NonNull
    public final Mapper<EmailMessage, ImapMessage> recordMapper;

    public MerchantListMapper(@NonNull Mapper<EmailMessage, ImapMessage> recordMapper) {
        this.recordMapper = Objects.requireNonNull(recordMapper);
    }

    @androidx.annotation.Nullable
    @Override
    public List<EmailMessage> transform(@NonNull List<Task<?>> tasks) {
        final List<EmailMessage> merchants = CollectionUtils.newArrayList();

        try {

            if (!CollectionUtils.isNullOrEmpty(tasks)) {

                for (final Task<?> task : tasks) {
                    try {
                        // The cast is unchecked, so a result holding another element type fails
                        // only when iterated below, where this task's catch still applies.
                        final List<ImapMessage> records = (List<ImapMessage>) task.getResult();
                        if (!CollectionUtils.isNullOrEmpty(records)) {
                            for (final ImapMessage record : records) {
                                final EmailMessage merchant = recordMapper.transform(record);
                                if (merchant != null) {
                                    merchants.add(merchant);
                                }
                            }
                        }
                    } catch (Exception e) {
                        Timberland.e(e);
                    }
                }

            }

        } catch (Exception e) {
            Timberland.e(e);
        }

        return merchants;
    }
}

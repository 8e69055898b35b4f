/*
 * Converts one ImapMessage into an EmailMessage tagged with the fixed provider, dropping messages
 * that lack a sender or an HTML body.
 */
package com.microblink.digital.login;

import androidx.annotation.NonNull;


import com.microblink.core.IdGenerator;
import com.microblink.core.internal.Mapper;
import com.microblink.core.internal.StringUtils;
import com.microblink.digital.Provider;
import com.microblink.digital.mail.EmailMessage;
import com.microblink.digital.mail.ImapMessage;

import java.util.Objects;

public final class ProviderMerchantMapper implements Mapper<EmailMessage, ImapMessage> {
    @NonNull
    public final Provider provider;

    public ProviderMerchantMapper(@NonNull Provider provider) {
        this.provider = Objects.requireNonNull(provider);
    }

    @androidx.annotation.Nullable
    @Override
    public EmailMessage transform(@NonNull ImapMessage record) {
        final String from = record.getFrom();
        final String html = record.getHtml();

        if (StringUtils.isNullOrEmpty(html) || StringUtils.isNullOrEmpty(from))
            return null;

        final IdGenerator generator = new IdGenerator();
        return new EmailMessage(generator.id(), from, html, record.getSubject(), String.valueOf(record.getMessageId()),
                provider, record.getReceivedDate());
    }
}

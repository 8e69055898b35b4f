/*
 * Holds one fetched e-mail as an immutable value: receipt id, sender, HTML body, message id,
 * provider, date, raw content and subject. Instances come from the constructors or from the nested
 * builder, whose fields are copied one-to-one. toBuilder copies all eight fields back into a new
 * builder, so a changed copy can be made without touching the original, as MerchantEmailMapper
 * does when it swaps a sender for a merchant address.
 */
package com.microblink.digital.mail;

import androidx.annotation.NonNull;

import androidx.annotation.Nullable;

import com.microblink.digital.Provider;

import java.util.Date;
import java.util.UUID;

public final class EmailMessage {

  @NonNull
  public final String blinkReceiptId;

  @Nullable
  public final String sender;

  @NonNull
  public final String htmlBody;

  @NonNull
  public final String messageId;

  @NonNull
  public final Provider provider;

  @Nullable
  public final Date date;

  @Nullable
  public final String rawContent;

  @Nullable
  public final String subject;

  @Override
  public String toString() {
    // The string includes the full HTML body and raw content, so it can be very long for real
    // messages.
    return "Message{"
        + "blinkReceiptId='" + blinkReceiptId + '\''
        + ", sender='" + sender + '\''
        + ", htmlBody='" + htmlBody + '\''
        + ", messageId='" + messageId + '\''
        + ", provider=" + provider
        + ", date=" + date
        + ", raw='" + rawContent + '\''
        + ", subject='" + subject + '\''
        + '}';
  }

  /**
   * Two separate random UUIDs fill blinkReceiptId and messageId, so the two differ; subject, date
   * and raw content stay null.
   */
  public EmailMessage(@NonNull Provider provider,
                      @Nullable String sender,
                      @NonNull String htmlBody) {
    this(UUID.randomUUID().toString(), sender, htmlBody, null, UUID.randomUUID().toString(), provider, null, null);
  }

  /**
   * Takes subject before messageId, unlike the field order, and delegates with rawContent set to
   * null.
   */
  public EmailMessage(@NonNull String id,
                      @Nullable String sender,
                      @NonNull String htmlBody,
                      @Nullable String subject,
                      @NonNull String messageId,
                      @NonNull Provider provider,
                      @Nullable Date date) {
    this(id, sender, htmlBody, subject, messageId, provider, date, null);
  }

  public EmailMessage(@NonNull String id,
                      @Nullable String sender,
                      @NonNull String htmlBody,
                      @Nullable String subject,
                      @NonNull String messageId,
                      @NonNull Provider provider,
                      @Nullable Date date,
                      @Nullable String rawContent) {
    blinkReceiptId = id;
    this.sender = sender;
    this.htmlBody = htmlBody;
    this.subject = subject;
    this.messageId = messageId;
    this.provider = provider;
    this.date = date;
    this.rawContent = rawContent;
  }

  public EmailMessage(@NonNull EmailMessageBuilder builder) {
    blinkReceiptId = builder.blinkReceiptId;
    sender = builder.sender;
    htmlBody = builder.htmlBody;
    messageId = builder.messageId;
    provider = builder.provider;
    date = builder.date;
    rawContent = builder.rawContent;
    subject = builder.subject;
  }

  /**
   * Returns a fresh builder on each call; setting values on it leaves this message unchanged, and
   * build() then yields a separate instance.
   */
  @NonNull
  public EmailMessageBuilder toBuilder() {
    return new EmailMessageBuilder()
            .setBlinkReceiptId(blinkReceiptId)
            .setSender(sender)
            .setHtmlBody(htmlBody)
            .setMessageId(messageId)
            .setProvider(provider)
            .setDate(date)
            .setRawContent(rawContent)
            .setSubject(subject);
  }

  @NonNull
  public String getCurrentBlinkReceiptId() {
    return blinkReceiptId;
  }

  @NonNull
  public String getHtmlBody() {
    return htmlBody;
  }

  @NonNull
  public String getMessageId() {
    return messageId;
  }

  @Nullable
  public String getRawContent() {
    return rawContent;
  }

  @Nullable
  public String getSender() {
    return sender;
  }

  @Nullable
  public String getSubject() {
    return subject;
  }

  @NonNull
  public Provider getProvider() {
    return provider;
  }

  @Nullable
  public Date getDate() {
    return date;
  }

  /**
   * Mutable counterpart of EmailMessage: every field starts null, each setter assigns one field
   * and returns this for chaining, and the fields are public so they can also be set directly.
   */
  public static class EmailMessageBuilder {

    @NonNull
    public String blinkReceiptId;

    @Nullable
    public String sender;

    @NonNull
    public String htmlBody;

    @NonNull
    public String messageId;

    @Nullable
    public String rawContent;

    @Nullable
    public String subject;

    @NonNull
    public Provider provider;

    @Nullable
    public Date date;

    /**
     * Uses the same layout as EmailMessage.toString but with a Builder prefix, so log lines tell
     * the two apart.
     */
    @Override
    public String toString() {
      return "Builder{"
          + "blinkReceiptId='" + blinkReceiptId + '\''
          + ", sender='" + sender + '\''
          + ", htmlBody='" + htmlBody + '\''
          + ", messageId='" + messageId + '\''
          + ", provider=" + provider
          + ", date=" + date
          + ", raw='" + rawContent + '\''
          + ", subject='" + subject + '\''
          + '}';
    }

    public EmailMessageBuilder() {
    }

    @NonNull
    public EmailMessageBuilder setSender(@NonNull String sender) {
      this.sender = sender;
      return this;
    }

    @NonNull
    public EmailMessageBuilder setMessageId(@NonNull String messageId) {
      this.messageId = messageId;
      return this;
    }

    @NonNull
    public EmailMessageBuilder setRawContent(@Nullable String rawContent) {
      this.rawContent = rawContent;
      return this;
    }

    @NonNull
    public EmailMessageBuilder setBlinkReceiptId(@NonNull String blinkReceiptId) {
      this.blinkReceiptId = blinkReceiptId;
      return this;
    }

    @NonNull
    public EmailMessageBuilder setSubject(@Nullable String subject) {
      this.subject = subject;
      return this;
    }

    @NonNull
    public EmailMessageBuilder setHtmlBody(@NonNull String htmlBody) {
      this.htmlBody = htmlBody;
      return this;
    }

    @NonNull
    public EmailMessageBuilder setProvider(@NonNull Provider provider) {
      this.provider = provider;
      return this;
    }

    @NonNull
    public EmailMessageBuilder setDate(@Nullable Date date) {
      this.date = date;
      return this;
    }

    /**
     * Creates a new message from the current field values on each call, so one builder can produce
     * several independent messages.
     */
    public EmailMessage build() {
      return new EmailMessage(this);
    }

  }

}

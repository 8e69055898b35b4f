/*
 * Continuation that flattens the message lists produced by several finished tasks into one list,
 * optionally rewriting senders. With a null or empty sender map, each task's messages are appended
 * unchanged. Otherwise each message whose sender is a key mapped to a non-null merchant is rebuilt
 * through toBuilder with the merchant's email as sender, and every other message passes through as
 * it is. A task whose result fails to read is logged and skipped.
 */
package com.microblink.digital.mail;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.microblink.core.Timberland;
import com.microblink.core.internal.CollectionUtils;
import com.microblink.digital.Merchant;

import androidx.annotation.Nullable;

import java.util.List;
import java.util.Map;

public final class MerchantEmailMapper implements Continuation<List<Task<?>>, List<EmailMessage>> {

  @Nullable
  public final Map<String, Merchant> merchantsBySender;

  /**
   * The map may be null; then() treats null and empty the same way.
   */
  public MerchantEmailMapper(@Nullable Map<String, Merchant> merchantsBySender) {
    this.merchantsBySender = merchantsBySender;
  }

  @NonNull
  @Override
  public List<EmailMessage> then(@NonNull Task<List<Task<?>>> results) throws Exception {
    List<EmailMessage> messages = CollectionUtils.newArrayList();

    try {
      final List<Task<?>> result = results.getResult();
      if (CollectionUtils.isNullOrEmpty(result)) {
        return messages;
      }

      for (Task<?> r : result) {
        try {
          @SuppressWarnings("unchecked")
          List<EmailMessage> emailMessages = (List<EmailMessage>) r.getResult();
          if (CollectionUtils.isNullOrEmpty(merchantsBySender)) {
            if (CollectionUtils.isNullOrEmpty(emailMessages)) {
              continue;
            }

            messages.addAll(emailMessages);
          } else {
            // a known sender is replaced by its merchant's e-mail
            for (EmailMessage em : emailMessages) {
              String sender = em.getSender();
              // Calling containsKey and then get lets a key present with a null value fall through
              // to the unchanged branch.
              if (merchantsBySender.containsKey(sender)) {
                Merchant merchant = merchantsBySender.get(sender);
                if (merchant != null) {
                  messages.add(em.toBuilder().setSender(merchant.email()).build());
                } else {
                  messages.add(em);
                }
              } else {
                messages.add(em);
              }
            }
          }

        } catch (Exception e) {
          Timberland.e(e);
        }
      }
    } catch (Exception e) {
      Timberland.e(e);
    }

    return messages;
  }

}

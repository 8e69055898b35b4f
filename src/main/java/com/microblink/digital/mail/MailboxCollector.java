/*
 * Continuation that gathers the results of a batch of finished tasks into a list of Mailbox
 * objects. A null or empty batch gives an empty list; null results are skipped, and a task whose
 * result cannot be read or cast is logged and skipped without dropping the others.
 */
package com.microblink.digital.mail;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.microblink.core.Timberland;
import com.microblink.core.internal.CollectionUtils;
import com.microblink.core.internal.services.Mailbox;

import java.util.List;

public final class MailboxCollector implements Continuation<List<Task<?>>, List<Mailbox>> {

  @NonNull
  @Override
  public List<Mailbox> then(@NonNull Task<List<Task<?>>> results) {
    List<Mailbox> mailboxes = CollectionUtils.newArrayList();

    try {
      final List<Task<?>> result = results.getResult();
      if (CollectionUtils.isNullOrEmpty(result)) {
        return mailboxes;
      }

      for (Task<?> r : result) {
        try {
          // getResult throws for a failed or cancelled task; the catch below turns that into a
          // skipped entry.
          final Mailbox mailbox = (Mailbox) r.getResult();
          if (mailbox == null) {
            continue;
          }

          mailboxes.add(mailbox);
        } catch (Exception e) {
          Timberland.e(e);
        }
      }
    } catch (Exception e) {
      Timberland.e(e);
    }

    return mailboxes;
  }

}

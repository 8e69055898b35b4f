package com.microblink.digital.mail;

import androidx.annotation.Nullable;

import java.util.Comparator;
import java.util.Date;

/**
 * Orders messages by date, oldest first; messages with a null date sort after all dated messages
 * and count as equal to each other.
 */
public final class MessageDateComparator implements Comparator<EmailMessage> {

  @Override
  public int compare(@Nullable EmailMessage message1, @Nullable EmailMessage message2) {
    // Both messages must be non-null or this throws.
    final Date date1 = message1.getDate();
    final Date date2 = message2.getDate();

    if (date1 != null && date2 != null) {
      return date1.compareTo(date2);
    }

    if (date1 != null) {
      return -1;
    }

    return date2 != null ? 1 : 0;
  }

}

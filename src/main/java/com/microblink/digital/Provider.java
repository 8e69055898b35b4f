package com.microblink.digital;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.microblink.core.internal.CollectionUtils;

import java.util.Objects;
import java.util.Set;

/**
 * <p>
 *     The list of providers that the SDK supports for the password grabbing process.
 * </p>
 */
@Keep
public enum Provider {
  /** Gmail */
  GMAIL("gmail"),

  /** AOL */
  AOL("aol"),

  /** Yahoo */
  YAHOO("yahoo"),

  /** Outlook */
  OUTLOOK_SDK("outlook");

  /**
   * Only these three constants count as IMAP providers; OUTLOOK_SDK is left out, so
   * checkIfImapProvider, imapHosts and imapId all reject it. Add a new IMAP provider here and to
   * both switches below.
   */
  public static final Set<Enum<Provider>> imap =
      CollectionUtils.newHashSet(AOL, YAHOO, GMAIL);

  /**
   * <p>
   *     The {@link Provider} is SharedPrefs friendly string field,
   * </p>
   */
  @NonNull private final String type;

  /**
   * <p>
   *     Creates the provider with its type.
   * </p>
   *
   * @param value define the provider type.
   */
  Provider(@NonNull String value) {
    // Fails fast if a constant is declared with a null type, so type() can keep its non-null
    // contract.
    Objects.requireNonNull(value);
    this.type = value;
  }

  /**
   * <p>
   *     Check into the internal provider listing if the service is supported.
   * </p>
   *
   * @param provider the provider for the verification
   * @param throwMe weather to throw an exception in case the provider is invalid or not.
   * @return true if the entry is in the IMAP provider set or false.
   */
  public static boolean checkIfImapProvider(@NonNull Provider provider, boolean throwMe) {
    // A provider outside the imap set either throws IllegalStateException (throwMe true) or
    // returns false; it never returns false when throwMe is true.
    if (!imap.contains(provider)) {
      if (throwMe) {
        throw new IllegalStateException("unable to store this provider " + provider);
      }
      return false;
    }
    return true;
  }

  /**
   * <p>
   *   Host is related to IMAP service.
   * </p>
   *
   * @param provider the host provider.
   * @return valid te host and it's port.
   */
  @NonNull
  public static Host imapHosts(@NonNull Provider provider) {
    //noinspection EnhancedSwitchMigration
    switch (provider) {
      // Every supported host uses port 993, the standard port for IMAP over TLS.
      case AOL:
        return new Host("imap.aol.com", 993);
      case YAHOO:
        return new Host("imap.mail.yahoo.com", 993);
      case GMAIL:
        return new Host("imap.gmail.com", 993);
      // Reached for OUTLOOK_SDK and for any constant added without a host, so callers should check
      // checkIfImapProvider first.
      default:
        throw new IllegalArgumentException(provider +
            " is not currently supported by the IMAP client!");
    }
  }

  /**
   * <p>
   *   The IMAP id of each supported provider.
   * </p>
   *
   * @param provider the IMAP provider.
   * @return the IMAP id of the provider.
   */
  public static String imapId(@NonNull Provider provider) {
    //noinspection EnhancedSwitchMigration
    switch (provider) {
      // Covers the same three providers as the imap set; a provider added there without an id here
      // throws below.
      case GMAIL:
        return "gmail-imap";
      case AOL:
        return "aol-imap";
      case YAHOO:
        return "yahoo-imap";
      default:
        throw new IllegalArgumentException(provider +
            " is not currently supported by the IMAP client!");
    }
  }

  /**
   * <p>
   *     The provider type
   * </p>
   *
   * @return {@code String} shared prefs friendly.
   */
  @NonNull
  public String type() {
    // Returns the string given to the constructor, not name(); for example OUTLOOK_SDK gives
    // "outlook".
    return type;
  }
}

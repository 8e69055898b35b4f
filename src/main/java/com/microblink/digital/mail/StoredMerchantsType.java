/*
 * Subclasses Gson's TypeToken so getType() returns the generic Set<Merchant> type used when
 * reading the cached merchant JSON back.
 */
package com.microblink.digital.mail;

import com.google.gson.reflect.TypeToken;
import com.microblink.digital.Merchant;

import java.util.Set;

public class StoredMerchantsType extends TypeToken<Set<Merchant>> {
    public final MerchantRepository repository;
    public StoredMerchantsType(MerchantRepository repository) { super(); this.repository = repository; }
}

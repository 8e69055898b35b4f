/*
 * Subclasses Gson's TypeToken so getType() returns the generic Set<Merchant> type used when
 * writing the merchant cache to JSON.
 */
package com.microblink.digital.mail;

import com.google.gson.reflect.TypeToken;
import com.microblink.digital.Merchant;

import java.util.Set;

public class CachedMerchantsType extends TypeToken<Set<Merchant>> {
    public final MerchantRepository repository;
    public CachedMerchantsType(MerchantRepository repository) { super(); this.repository = repository; }
}

/*
 * Keeps a process-wide table from merchant key to CsvMerchant, plus a list of merchant rows, and
 * answers banner id, channel, friendly name and fuel-merchant lookups from it. The shared instance
 * is created lazily with double-checked locking. The same static lock guards table replacement and
 * most reads, so a lookup never sees a half-replaced table. Both tables are replaced wholesale by
 * their setters, which ignore null. Lookups for unknown keys return Retailer.UNKNOWN's banner id
 * or null.
 */
package com.microblink;

import androidx.annotation.NonNull;

import com.microblink.core.Retailer;
import com.microblink.core.Timberland;
import com.microblink.core.internal.CollectionUtils;
import com.microblink.core.internal.StringUtils;
import com.microblink.internal.merchant.MerchantResult;

import androidx.annotation.Nullable;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LegacyMerchantManager {

    @NonNull
    private static final Object lock = new Object();
    @NonNull
    private final Map<String, CsvMerchant> matches;
    @NonNull
    private final CopyOnWriteArrayList<List<String>> merchants;
    /**
     * Volatile so that a thread reading a non-null instance outside the lock also sees it fully
     * constructed.
     */
    private static volatile LegacyMerchantManager instance;

    public LegacyMerchantManager() {
        matches = Collections.synchronizedMap(new HashMap<>());
        merchants = new CopyOnWriteArrayList<>();
    }

    @NonNull
    public static LegacyMerchantManager getInstance() {
        // Reading the volatile field into a local once keeps the fast path to a single volatile
        // read once the instance exists.
        LegacyMerchantManager result = instance;
        if (result == null) {
            synchronized (lock) {
                result = instance;
                if (result == null) {
                    instance = result = new LegacyMerchantManager();
                }
            }
        }

        return result;
    }

    public int bannerId(@NonNull String merchant) {
        synchronized (lock) {
            // containsKey and get run under the same lock, so a concurrent replace cannot remove
            // the entry between them; a missing key or a null value both give the UNKNOWN banner
            // id.
            if (matches.containsKey(merchant)) {
                final CsvMerchant value = matches.get(merchant);
                return value != null ? value.bannerId() : Retailer.UNKNOWN.bannerId();
            } else {
                return Retailer.UNKNOWN.bannerId();
            }
        }
    }

    public String channel(String merchant) {
        synchronized (lock) {
            if (matches.containsKey(merchant)) {
                final CsvMerchant value = matches.get(merchant);
                return value != null ? value.channel() : null;
            } else {
                return null;
            }
        }
    }

    @Nullable
    public String friendlyName(@NonNull String merchant) {
        synchronized (lock) {
            if (matches.containsKey(merchant)) {
                CsvMerchant value = matches.get(merchant);
                return value != null ? value.friendlyName() : null;
            } else {
                return null;
            }
        }
    }

    @NonNull
    public LegacyMerchantManager matches(@Nullable Map<String, CsvMerchant> value) {
        synchronized (lock) {
            if (value != null) {
                if (!matches.isEmpty()) {
                    matches.clear();
                }
                matches.putAll(value);
            }
            return this;
        }
    }

    /**
     * Reads while holding the lock, so a concurrent replace cannot disturb the iteration.
     */
    public MerchantResult merchantBannerIdForFuel(int bannerId) {
        synchronized (lock) {
        for (Map.Entry<String, CsvMerchant> entry : matches.entrySet()) {
            CsvMerchant value = entry.getValue();
            if (value != null && !StringUtils.isNullOrEmpty(value.fuelBannerId())) {
                try {
                    String csvToMerchantName = value.friendlyName();
                    // The matching entry's friendly name is then used as the key for
                    // merchantForFuel, so a result comes back only if the table also has an entry
                    // under that name; the nested call re-enters the same lock.
                    if (bannerId == value.bannerId() && !StringUtils.isNullOrEmpty(csvToMerchantName)) {
                        return merchantForFuel(csvToMerchantName);
                    }
                } catch (Exception e) {
                    // An exception for one entry is logged and the scan goes on with the remaining
                    // entries.
                    Timberland.e(e);
                }
            }
        }
        }

        return null;
    }

    @Nullable
    public MerchantResult merchantForFuel(@NonNull String channel) {
        synchronized (lock) {
            final Collection<CsvMerchant> allMerchants = matches.values();
            if (CollectionUtils.isNullOrEmpty(allMerchants)) {
                return null;
            } else {
                CsvMerchant merchant = matches.get(channel);
                String fuelBannerId = merchant != null ? merchant.fuelBannerId() : null;
                if (StringUtils.isNullOrEmpty(fuelBannerId)) {
                    return null;
                } else {
                    int fuelBannerIdInt = Retailer.UNKNOWN.bannerId();

                    try {
                        fuelBannerIdInt = Integer.parseInt(fuelBannerId);
                    } catch (Exception e) {
                        Timberland.e(e);
                    }

                    // An unparsable fuelBannerId leaves the UNKNOWN id, so it returns null just
                    // like an explicit UNKNOWN value.
                    if (fuelBannerIdInt == Retailer.UNKNOWN.bannerId()) {
                        return null;
                    } else {
                        // The values come from a HashMap, so when several merchants share the fuel
                        // banner id, which one is returned is not fixed.
                        for (CsvMerchant m : allMerchants) {
                            if (m != null && fuelBannerIdInt == m.bannerId()) {
                                final MerchantResult m2 = new MerchantResult();
                                m2.bannerId = m.bannerId();
                                m2.name = m.friendlyName();
                                m2.channel = m.channel();
                                m2.merchantMatchBannerIdIfFuel = merchant.bannerId();
                                m2.merchantMatchNameIfFuel = merchant.friendlyName();
                                m2.source = "CSV";
                                return m2;
                            }
                        }
                    }
                }
            }

            return null;
        }
    }

    @Nullable
    public MerchantResult merchantResult(@NonNull String matchName) {
        // This is a single get on the synchronized map and does not take the static lock; the
        // result is tagged with source "CSV" and has no fuel fields.
        CsvMerchant merchant = matches.get(matchName);
        if (merchant != null) {
            final MerchantResult m2 = new MerchantResult();
            m2.name = merchant.friendlyName();
            m2.bannerId = merchant.bannerId();
            m2.channel = merchant.channel();
            m2.source = "CSV";
            return m2;
        } else {
            return null;
        }
    }

    @NonNull
    public LegacyMerchantManager merchants(@Nullable List<List<String>> value) {
        synchronized (lock) {
            if (value != null) {
                if (!merchants.isEmpty()) {
                    merchants.clear();
                }
                merchants.addAll(value);
            }
            return this;
        }
    }

    @NonNull
    public List<List<String>> merchants() {
        synchronized (lock) {
            // The live CopyOnWriteArrayList is returned, so callers see later replacements, and
            // iterating it works on a snapshot that is never disturbed by them.
            return merchants;
        }
    }
}

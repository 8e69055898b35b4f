/*
 * Immutable holder for one merchant row: a numeric banner id plus an optional friendly name,
 * channel and fuel banner id, all kept as text. fuelBannerIdAsInt converts the fuel banner id on
 * demand.
 */
package com.microblink;

import com.microblink.core.Timberland;
import com.microblink.core.internal.StringUtils;

import androidx.annotation.Nullable;

public final class CsvMerchant {

    private final int bannerId;

    @Nullable
    private final String channel;

    @Nullable
    private final String friendlyName;

    @Nullable
    private final String fuelBannerId;

    public CsvMerchant(int bannerId, @Nullable String friendlyName, @Nullable String channel, @Nullable String fuelBannerId) {
        this.bannerId = bannerId;
        this.friendlyName = friendlyName;
        this.channel = channel;
        this.fuelBannerId = fuelBannerId;
    }

    public int bannerId() {
        return bannerId;
    }

    @Nullable
    public String channel() {
        return channel;
    }

    @Nullable
    public String friendlyName() {
        return friendlyName;
    }

    @Nullable
    public String fuelBannerId() {
        return fuelBannerId;
    }

    /**
     * Returns -1 when the fuel banner id is null or empty, and also when parsing fails. For
     * example "12" gives 12, while "12a" throws NumberFormatException, which is logged and leaves
     * -1. A stored "-1" also yields -1, so it cannot be told apart from a missing id.
     */
    public int fuelBannerIdAsInt() {
        int fuelBannerId = -1;
        try {
            String fuelBannerId2 = this.fuelBannerId;
            if (!StringUtils.isNullOrEmpty(fuelBannerId2)) {
                fuelBannerId = Integer.parseInt(fuelBannerId2);
            }
        } catch (Exception e) {
            Timberland.e(e);
        }
        return fuelBannerId;
    }

    @Override
    public String toString() {
        return "CsvMerchant{" +
                "bannerId=" + bannerId +
                ", friendlyName='" + friendlyName + '\'' +
                ", channel='" + channel + '\'' +
                ", fuelBannerId='" + fuelBannerId + '\'' +
                '}';
    }
}

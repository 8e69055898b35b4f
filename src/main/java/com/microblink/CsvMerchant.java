package com.microblink;

import com.microblink.core.Timberland;
import com.microblink.core.internal.StringUtils;

import annotations.Nullable2;

/**
 * Holds one merchant row's banner id, friendly name, channel and fuel banner id; only bannerId is
 * always present.
 */
public final class CsvMerchant {

    private final int bannerId;

    @Nullable2
    private final String channel;

    @Nullable2
    private final String friendlyName;

    @Nullable2
    private final String fuelBannerId;

    public CsvMerchant(int bannerId, @Nullable2 String friendlyName, @Nullable2 String channel, @Nullable2 String fuelBannerId) {
        this.bannerId = bannerId;
        this.friendlyName = friendlyName;
        this.channel = channel;
        this.fuelBannerId = fuelBannerId;
    }

    public int bannerId() {
        return bannerId;
    }

    @Nullable2
    public String channel() {
        return channel;
    }

    @Nullable2
    public String friendlyName() {
        return friendlyName;
    }

    @Nullable2
    public String fuelBannerId() {
        return fuelBannerId;
    }

    /**
     * Returns -1 when fuelBannerId is null or empty, and also when it is not a parseable int, e.g.
     * "12a" is logged and gives -1.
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

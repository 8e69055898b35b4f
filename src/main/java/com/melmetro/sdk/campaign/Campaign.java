/*
 * Read-only view of a campaign: its identifier, start and end times, type, and messages.
 */
package com.melmetro.sdk.campaign;

import java.util.List;

public interface Campaign {

    int CAMPAIGN_TYPE_GEOFENCING = 2;

    String getCampaignId();
    long getEndTime();
    List<Message> getMessages();
    long getStartTime();
    int getType();
}

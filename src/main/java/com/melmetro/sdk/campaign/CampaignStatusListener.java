/*
 * Callback receiving updated campaign messages or an error reason.
 */
package com.melmetro.sdk.campaign;

import java.util.Collection;

public interface CampaignStatusListener {

    void onCampaignsUpdated(Collection<Message> messages);
    void onErrorReceived(CampaignStatusError failure);
}

/*
 * Callback type notified with the chain, department and campaign IDs of a campaign event.
 */
package com.melmetro.app.campaigns;

public interface CampaignEventListener {

    void onCampaignEvent(String chainID, String departmentID, String campaignID);
}

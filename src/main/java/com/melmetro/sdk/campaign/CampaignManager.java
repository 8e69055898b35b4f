/*
 * Contract for running campaigns. It starts and stops them, registers message and status
 * listeners, and looks up campaigns for a zone. It also routes message events and
 * local-notification intents to a given listener.
 */
package com.melmetro.sdk.campaign;

import android.content.Intent;

import com.melmetro.sdk.zone.Zone;

import java.util.List;

public interface CampaignManager {

    void addCampaignListener(MessageListener messageListener);
    void addStatusListener(CampaignStatusListener statusListener);

    List<Campaign> getCampaignsForZone(Zone zone);
    void handleCampaignMessage(MessageEvent messageEvent, MessageListener messageListener);


    void processLocalNotification(Intent intent, MessageListener messageListener);

    void removeCampaignListener(MessageListener listener);

    void removeStatusListener(CampaignStatusListener listener);

    boolean start();
    void stop();
}

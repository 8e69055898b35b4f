/*
 * Carries the contacts picked for each channel and an optional existing Facebook request id into
 * InviteManager.sendInvites.
 */
package com.melmetro.app.contacts;

import com.melmetro.app.fetchers.api.SKAPI;

import java.util.ArrayList;

public class InviteSendDetails {
	public ArrayList<SKAPI.DeviceContact> emailContactsToSend;
	public ArrayList<SKAPI.DeviceContact> smsContactsToSend;
	public ArrayList<SKAPI.DeviceContact> fbContactsToSend;
    public String facebookInviteRequestId;
}

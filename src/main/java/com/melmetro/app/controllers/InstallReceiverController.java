/*
 * Handles an install broadcast by saving its referrer extra, and one parameter taken from it, in
 * the app's shared preferences.
 */
package com.melmetro.app.controllers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.net.URLDecoder;

public class InstallReceiverController extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		saveReferrer(context, intent);
	}

	private void saveReferrer(Context context, Intent intent) {
		String referrer = null;
		String melmetroWebRegistrationId = null;
		try {
			referrer = intent.getStringExtra("referrer");
			if(referrer != null)
			{
				String decodedReferrer = URLDecoder.decode(referrer, "UTF-8");
				// The decoded referrer is read as a query string. For example, a=1&sk_wr_id=42
				// yields 42; pairs without exactly one '=' are skipped, and a later sk_wr_id wins.
				String[] refParams = decodedReferrer.split("&");
				for(String param : refParams)
				{
					String[] keyValue = param.split("=");
					if(keyValue.length == 2 && keyValue[0].equals("sk_wr_id"))
					{
						melmetroWebRegistrationId = keyValue[1];
					}
				}
			}
		} catch (Exception e) {}
		
		SharedPreferences preferences_settings = context.getSharedPreferences("com.melmetro.app.prefs", 0);
		SharedPreferences.Editor preferences_editor = preferences_settings.edit();
		
		preferences_editor.putString("melmetro_web_registration_id", melmetroWebRegistrationId);
		if(referrer != null)
		{
			preferences_editor.putString("install_referrer", referrer);	
		}
		preferences_editor.commit();
	}
}

/*
 * Runs the contact sync named by the intent extra by calling a syncer held on the application
 * object. IntentService handles the intents one at a time on its worker thread.
 */
package com.melmetro.app.contacts;

import android.app.IntentService;
import android.content.Intent;

import com.melmetro.app.application.SKApp;

public class SKContactsDatabaseSyncService extends IntentService {

	public SKContactsDatabaseSyncService(String name) {
		super(name);
	}

	/**
	 * The no-argument constructor lets Android instantiate the service from the manifest.
	 */
	public SKContactsDatabaseSyncService() {
		super("SKContactsDatabaseSyncService");
	}

	private void syncDeviceContact(){
		((SKApp)getApplication()).deviceContactsSyncer.syncDeviceContactsToSkContactsDatabase();
	}
	
	private void syncSKContact(){
		((SKApp)getApplication()).skContactsDatabaseSyncer.syncSKContactDatabase();
	}
	
	private void syncDeviceContactsToServer(){
		((SKApp)getApplication()).deviceContactsSyncerV2.syncDeviceContactsToServer();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String call = intent.getStringExtra(SKContactsDatabaseSyncObserver.INTENT_TO_PROCESS);
		
		// Names that match none of the three events are ignored.
		if(call.equals(SKContactsDatabaseSyncObserver.START_DEVICE_SYNC)){
			syncDeviceContact();
		}else if (call.equals(SKContactsDatabaseSyncObserver.START_SK_SYNC)){
			syncSKContact();
		}else if (call.equals(SKContactsDatabaseSyncObserver.START_DEVICE_CONTACTS_TO_SERVER_SYNC)){
			syncDeviceContactsToServer();
		}
	}
}

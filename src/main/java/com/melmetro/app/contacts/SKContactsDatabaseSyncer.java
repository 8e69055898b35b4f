package com.melmetro.app.contacts;

import android.content.Context;
import android.database.Cursor;

/**
 * Brings the melmetro user ids that the app holds for device contacts (DeviceContactsUtils'
 * contact id to user id map) into the rows of SKContactsDatabase, keeping each contact's score and
 * image url.
 */
public class SKContactsDatabaseSyncer {

	private SKContactsDatabase skContactsDatabase;
	private Context context;

	public SKContactsDatabaseSyncer(SKContactsDatabase skContactsDatabase, Context context) {
		this.skContactsDatabase = skContactsDatabase;
		this.context = context;
	}

	public void syncSKContactDatabase() {
		skContactsDatabase.startTransaction();
		// The sync cursor is ordered by contact id, so each contact is handled once, at its first row.
		Cursor cursor = skContactsDatabase.getSyncCursor();
		Long lastContactId = null;
		if (cursor != null && cursor.moveToFirst()) {
			do {
				Long contactId = SKContactsDatabaseUtils.getContactId(cursor);
				if (contactId != null && !contactId.equals(lastContactId)) {
					lastContactId = contactId;
					Long melmetroUserId = DeviceContactsUtils.getMelmetroUserIdForContactId(context, contactId);
					if (melmetroUserId != null && !melmetroUserId.equals(SKContactsDatabaseUtils.getMelmetroUserId(cursor))) {
						skContactsDatabase.updateContactId(contactId, melmetroUserId,
								SKContactsDatabaseUtils.getMelmetroImgUrl(cursor), SKContactsDatabaseUtils.getRecommendationScore(cursor));
					}
				}
			} while (cursor.moveToNext());
		}
		if (cursor != null) {
			cursor.close();
		}
		skContactsDatabase.stopTransaction();
	}
}

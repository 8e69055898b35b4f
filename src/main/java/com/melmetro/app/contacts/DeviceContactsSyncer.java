package com.melmetro.app.contacts;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Mirrors device phone and email rows into SKContactsDatabase, keeping score and user fields
 * already stored for matching rows and deleting rows no longer on the device.
 */
public class DeviceContactsSyncer {
    
    private ContentResolver contentResolver;
    
    private SKContactsDatabase skContactsDatabase;
    
    private static class StructuredNameData {
        public String firstName;
        public String lastName;
        public StructuredNameData(String firstName, String lastName) {
            this.firstName = firstName;
            this.lastName = lastName;
        }
    }
    
    public DeviceContactsSyncer(ContentResolver contentResolver, SKContactsDatabase skContactsDatabase) {
        this.contentResolver = contentResolver;
        this.skContactsDatabase = skContactsDatabase;
    }
    
    private Cursor getContactsDataCursor() {
        String selection = ContactsContract.Data.MIMETYPE+"=? or "+ContactsContract.Data.MIMETYPE+"=?";
        String[] selectionArgs = new String[] {ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE};
        return contentResolver.query(ContactsContract.Data.CONTENT_URI, null, selection, selectionArgs, null);
    }
    
    private Cursor getContactsStructuredNameCursor() {
        String selection = ContactsContract.Data.CONTACT_ID+" is not null and "+ContactsContract.Data.MIMETYPE+" =?";
        String[] selectionArgs = new String[] {ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE};
        String[] projection = {ContactsContract.Data.CONTACT_ID,
                               ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
                               ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME};
        
        return contentResolver.query(ContactsContract.Data.CONTENT_URI, projection, selection, selectionArgs, null);
    }
    
    /**
     * All writes, including the final delete, run between startTransaction and stopTransaction; an
     * exception partway through skips stopTransaction.
     */
    public void syncDeviceContactsToSkContactsDatabase() {
        skContactsDatabase.startTransaction();
        // Step 1: get all structured name information, and associate it with the contact id
        Cursor contactsStructuredNameCursor = getContactsStructuredNameCursor();
        HashMap<Long, StructuredNameData> structuredNameDataHashMap = new HashMap<Long, StructuredNameData>();
        
        
        // A null cursor or an empty result leaves the name map empty, so Step 2 saves nothing and
        // Step 3 deletes every unseen row.
        if (contactsStructuredNameCursor!=null && contactsStructuredNameCursor.moveToFirst()) {
            do {
                Long contactId = contactsStructuredNameCursor.getLong(contactsStructuredNameCursor.getColumnIndex(ContactsContract.Data.CONTACT_ID));
                String firstName = contactsStructuredNameCursor.getString(contactsStructuredNameCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
                String lastName = contactsStructuredNameCursor.getString(contactsStructuredNameCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));
                
                // If a contact has several name rows, the last one read wins.
                structuredNameDataHashMap.put(contactId, new StructuredNameData(firstName, lastName));
            } while (contactsStructuredNameCursor.moveToNext());
        }
        
        if (contactsStructuredNameCursor != null) {
            contactsStructuredNameCursor.close();
        }
        
        // Step 2: get all contacts data information, associate the structured name information using the
        // CONTACT_ID key and find associate the corresponding information in the SKContactsDatabase
        Cursor contactsDataCursor = getContactsDataCursor();
        // Collects the row id of every row updated or inserted in this pass; Step 3 removes the
        // rest.
        HashSet<Long> rowIdsSeen = new HashSet<Long>();
        
        if (contactsDataCursor!=null && contactsDataCursor.moveToFirst()) {
            do {
                Long contactId = contactsDataCursor.getLong(contactsDataCursor.getColumnIndex(ContactsContract.Data.CONTACT_ID));
                StructuredNameData contactStructuredName = structuredNameDataHashMap.get(contactId);
                // Step 2.1: Don't save any contacts that don't have at least  first name or last name
                // Step 2.2: Don't save any contacts that don't have any valid contact data
                if (contactStructuredName != null && (contactStructuredName.firstName != null || contactStructuredName.lastName != null)) {
                    // Step 2.3: For all contacts we are saving, make sure that first name and last name
                    // are non-null. We set them to "" if they are null.
                    if (contactStructuredName.firstName == null) {
                        // The blank is written into the shared map entry, so later data rows for
                        // the same contact see it already filled.
                        contactStructuredName.firstName = "";
                    }
                    if (contactStructuredName.lastName == null) {
                        contactStructuredName.lastName = "";
                    }
                    
                    // Step 2.4: Now that we know the contact we are trying to save has the right
                    // first and last name, we now save all the data types associated with that contact
                    String photoId = contactsDataCursor.getString(contactsDataCursor.getColumnIndex(ContactsContract.Data.PHOTO_ID));
                    // This is the data row's _ID, not a raw-contact id, despite the name.
                    Long rawContactId = contactsDataCursor.getLong(contactsDataCursor.getColumnIndex(ContactsContract.Data._ID));
                    String mimeType = contactsDataCursor.getString(contactsDataCursor.getColumnIndex(ContactsContract.Data.MIMETYPE));
                    Integer contactType = null;
                    // Email is stored as type 1 and phone as type 0; Step 2.6 looks rows up by
                    // these values.
                    if (mimeType.equals(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)) {
                        contactType = 1;
                    } else if (mimeType.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)) {
                        contactType = 0;
                    }
                    String contactData = contactsDataCursor.getString(contactsDataCursor.getColumnIndex(ContactsContract.Data.DATA1));

                    // Every row written here has source 0, and Step 3 passes the same 0.
                    Integer contactSource = 0;
                    // Step 2.5: Don't save any contacts that don't have a proper data type
                    // Note: we also ignore any contacts that don't have any contact data
                    //this is handled transitively since our where clause is using the MIMETYPE to join against the data table
                    if (contactData != null && contactType != null) {                       
                        // Step 2.6: Query the SKContactsDatabase to see if the unique key is in the database
                        // Note that we choose to find the row matching the type (is this an Email or SMS)
                        // and the actual contact data
                        Cursor currentDbData = skContactsDatabase.getCursorForContactData(contactData, contactType);
                        
                        // Step 2.7: If the row already exists, then keep the old recommendation score
                        // and melmetro user id
                        if (currentDbData != null && currentDbData.moveToFirst()) {
                            // Score, user id and image url are kept from the stored row so a
                            // resync does not reset them.
                            Double recommendationScore = SKContactsDatabaseUtils.getRecommendationScore(currentDbData);
                            Long melmetroUserId = SKContactsDatabaseUtils.getMelmetroUserId(currentDbData);
                            String melmetroImgUrl = SKContactsDatabaseUtils.getMelmetroImgUrl(currentDbData);
                            Long rowId = SKContactsDatabaseUtils.getRowId(currentDbData);
                            rowIdsSeen.add(rowId);
                            
                            skContactsDatabase.updateRow(rowId, rawContactId, contactId,
                                                         contactStructuredName.firstName, contactStructuredName.lastName, contactType,
                                                         contactSource, contactData, 
                                                         recommendationScore, photoId, melmetroUserId, melmetroImgUrl);
                        
                        // Step 2.8: If the row doesn't already exist in the db, then insert it in
                        } else {
                        
                            // New rows start with no score, user id or image url.
                            Long rowId = skContactsDatabase.insertRow(rawContactId, contactId,
                                                                      contactStructuredName.firstName, contactStructuredName.lastName, contactType,
                                                                      contactSource, contactData, 
                                                                      null, photoId, null, null);
                            rowIdsSeen.add(rowId);
                        }
                        
                        if (currentDbData != null) {
                            currentDbData.close();
                        }
                    }
                }
            } while (contactsDataCursor.moveToNext());
        }
        
        if (contactsDataCursor != null) {
            contactsDataCursor.close();
        }
        
        // Step 3: Delete all rows that we did not see in step 2
        skContactsDatabase.deleteUnseenRowIds(rowIdsSeen,0);
        
        // Step 4: End transaction
        skContactsDatabase.stopTransaction();
    }
}

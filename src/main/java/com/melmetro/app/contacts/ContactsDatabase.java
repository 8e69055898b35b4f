/*
 * Deletes, in one provider batch, every contacts Data row tagged with the app's own mimetype,
 * through the ContentResolver taken from the context at construction.
 */
package com.melmetro.app.contacts;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.provider.ContactsContract;

import java.util.ArrayList;

public class ContactsDatabase {
    
  private ContentResolver contentResolver;
  
  /**
   * The delete selection must match this value exactly, so rows stored under any other mimetype
   * are left alone.
   */
  public static final String MELMETRO_CONTACT_MIMETYPE = "com.melmetro.app/melmetroContactMimetype";
  
  public ContactsDatabase(Context context) {
      contentResolver = context.getContentResolver();
  }
  
  public void clearContact() {
      // Delete all data rows stored with our mimetype
      ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
      ops.add(ContentProviderOperation.newDelete(ContactsContract.Data.CONTENT_URI).withSelection("mimetype=?", new String[] {MELMETRO_CONTACT_MIMETYPE}).build());
      // Both provider exceptions are caught and ignored, so clearContact returns normally whether
      // or not the rows were removed.
      try {
        contentResolver.applyBatch(ContactsContract.AUTHORITY, ops);
      } catch (RemoteException e) {
      } catch (OperationApplicationException e) {
      }      
  }
}

/*
 * Builds the contact picker's query over phone and email Data rows and reads single values from
 * the resulting cursor. getNewCursorLoader can filter by display name and sorts either
 * alphabetically or by a recommendation score computed in SQL. getRecommendedScore computes the
 * same weights in Java for one row, and getSectionHeader uses that score to choose between the
 * recommended-friends title and the name's first letter. Contacts found in the private shared
 * preferences of app user ids score zero on both paths.
 */
package com.melmetro.app.contacts;

import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import androidx.loader.content.CursorLoader;

import com.melmetro.app.R;
import com.melmetro.app.util.StringUtils;

import java.util.Arrays;

public class DeviceContactsUtils {
	/**
	 * Gives a purely alphabetical list because no recommendation thresholds are supplied.
	 */
	public static CursorLoader getNewCursorLoader(Context context, String searchString) {
	  return getNewCursorLoader(context, searchString, null, null, null);
	}
	
	/**
	 * All three thresholds must be non-null to turn on recommendation ordering. If any of them is
	 * null, rows are sorted by display name only, ignoring case.
	 */
	public static CursorLoader getNewCursorLoader(Context context, String searchString,
	      Integer recommendedNumTimesContacted, Integer recommendedLastTimeContactedDays,
	      Integer recommendedNumTimesContactedForLastTimeContacted) {
    final String[] projection = new String[] {  
    		ContactsContract.Data._ID,                              // The row id
        ContactsContract.Data.DISPLAY_NAME,                     // The Name of the User
        ContactsContract.RawContacts.ACCOUNT_TYPE_AND_DATA_SET, // The type of the account the contact is under (i.e. gmail vs exchange)
        ContactsContract.CommonDataKinds.Phone.NUMBER,          // The phone number or email address
        ContactsContract.Data.MIMETYPE,                         // The type of that contact info (i.e phone number)
        ContactsContract.Data.TIMES_CONTACTED,                  // The number of times user has called or SMS-ed that individual
        ContactsContract.Data.LAST_TIME_CONTACTED,              // The last time the user has contacted them
        ContactsContract.Data.STARRED,                          // Whether or not the user starred the contact on Android
        ContactsContract.Data.CUSTOM_RINGTONE,                  // The custom ringtone of the contact
        ContactsContract.Data.CONTACT_ID,                       // The contact id of the Data
        ContactsContract.Data.PHOTO_ID                          // The id of the contact's photo
    };
    
    // The search string is bound as a selection argument
    String selection = ContactsContract.Data.MIMETYPE + " in (?,?)" + " AND " + ContactsContract.RawContacts.ACCOUNT_TYPE_AND_DATA_SET + " not in (?,?)"; 
    // The LIKE clause and its argument are added under the same test, so placeholders and
    // arguments stay in step: four without a search string, five with one.
    if(!StringUtils.isEmpty(searchString)){
      selection += " AND " + ContactsContract.Data.DISPLAY_NAME + " LIKE ?";
    }
    
    String[] selectionArgs = new String[] {
    			ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
    			ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE,
    			WHATSAPP_TYPE,
    			GOOGLE_PLUS_TYPE
    };
    if(!StringUtils.isEmpty(searchString)){
      selectionArgs = Arrays.copyOf(selectionArgs, selectionArgs.length + 1);
      // Wrapping the text in % matches it anywhere in the name; e.g. "ann" becomes %ann% and
      // matches "Joanne".
      selectionArgs[selectionArgs.length - 1] = "%" + searchString + "%";
    }
    // Preference keys are contact ids. Set.toString gives "[12, 40]", and stripping the brackets
    // leaves "12, 40" for the NOT IN list below.
    String allUserContactIds = getMelmetroUserIdMap(context).getAll().keySet().toString();
    allUserContactIds=allUserContactIds.replaceAll("[\\[\\]]", "");
    String orderBy;
    // Depending on the parameters, either order by display name only
    // or order by sensical attributes that correspond to a user picking favorites
    if (recommendedNumTimesContacted != null && recommendedLastTimeContactedDays != null
            && recommendedNumTimesContactedForLastTimeContacted != null) {
      long currentTimeInMS = System.currentTimeMillis();
      // Converts the window to milliseconds; e.g. 7 days gives 7 * 86400000 = 604800000.
      long lastTimeContacted = recommendedLastTimeContactedDays*MILLISECONDS_IN_DAY;
      // The weights match getRecommendedScore: starred 10, custom ringtone 5, contacted more than
      // the first threshold 3, contacted recently and more than the third threshold 1. The sum is
      // multiplied by 0 for ids in the app-user list, which puts those rows with unscored ones.
      // Ties sort by name. The thresholds and the current time are written into the SQL as numbers
      // when the loader is built.
      orderBy = "(("
          + "CASE WHEN " + ContactsContract.Data.STARRED + " == 1 THEN 10 ELSE 0 END + "
          + "CASE WHEN " + ContactsContract.Data.CUSTOM_RINGTONE + " IS NOT NULL THEN 5 ELSE 0 END + "
          + "CASE WHEN " + ContactsContract.Data.TIMES_CONTACTED + " > "
              + recommendedNumTimesContacted + " THEN 3 ELSE 0 END + "
          + "CASE WHEN ((" +  currentTimeInMS + " - " + ContactsContract.Data.LAST_TIME_CONTACTED
              + ") < " + lastTimeContacted + ") AND (" + ContactsContract.Data.TIMES_CONTACTED + " > "
              + recommendedNumTimesContactedForLastTimeContacted + ") THEN 1 ELSE 0 END) * "
                  + "(CASE WHEN " + ContactsContract.Data.CONTACT_ID + " NOT IN (" + allUserContactIds + ") THEN 1 ELSE 0 END)"
                  + ") DESC,"
          + ContactsContract.Data.DISPLAY_NAME + " COLLATE NOCASE ASC";
    } else {
      orderBy = ContactsContract.Data.DISPLAY_NAME + " COLLATE NOCASE ASC";
    }
	    
	    return new CursorLoader(context, ContactsContract.Data.CONTENT_URI, projection, selection, selectionArgs, orderBy);
	  }
	  
	  public static Long getRowId(Cursor cursor) {
	      return cursor.getLong(cursor.getColumnIndex(ContactsContract.Data._ID));
	  }
	  
	  public static String getDisplayName(Cursor cursor) {
	      return cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
	  }
	  
	  public static String getContactData(Cursor cursor) {
	      return cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA1));
	  }

	  /**
	   * The cursor must carry the loader's STARRED, CUSTOM_RINGTONE, TIMES_CONTACTED,
	   * LAST_TIME_CONTACTED and CONTACT_ID columns. Example with the defaults 5/7/2: a starred
	   * contact with a ringtone, contacted 6 times and last contacted 2 days ago, scores 10 + 5 +
	   * 3 + 1 = 19.
	   */
	  public static int getRecommendedScore(Context context, Cursor cursor,
	          int recommendedNumTimesContacted, int recommendedLastTimeContactedDays,
	          int recommendedNumTimesContactedForLastTimeContacted) {
	      // Check if user is already a Melmetro user. If it is, don't show it as a recommended user
        int recommendedScore = 0;
        // A contact already mapped to an app user id returns 0, so it never reaches the
        // recommended section.
        Long melmetroUserId = getMelmetroUserIdForContactId(context,getContactId(cursor));
        if (melmetroUserId != null) {
            return recommendedScore;
        }
        // Calculates a recommendation score based on contact information

	      String starred = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.STARRED));
	      if (starred != null && starred.equals("1")) {
	          recommendedScore += 10;
	      }
	      
        String customRingtone = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.CUSTOM_RINGTONE));
        // Columns are read as strings, so a missing value is tested both as Java null and as the
        // literal text "null".
        if (customRingtone != null && !customRingtone.equals("null")) {
            recommendedScore += 5;
        }

        String timesContactedStr = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.TIMES_CONTACTED));
        if (timesContactedStr != null && !timesContactedStr.equals("null")) {
            // parseInt throws NumberFormatException if the column holds non-numeric text.
            int timesContacted = Integer.parseInt(timesContactedStr);
            if (timesContacted > recommendedNumTimesContacted) {
                recommendedScore += 3;
            }
        }

        String lastTimeContactedStr = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.LAST_TIME_CONTACTED));
        if (lastTimeContactedStr != null && !lastTimeContactedStr.equals("null")) {
            long lastTimeContacted = Long.parseLong(lastTimeContactedStr);
            long currentTimeInMS = System.currentTimeMillis();
            // Uses long arithmetic because MILLISECONDS_IN_DAY is a long, so the int number of
            // days is widened before multiplying.
            long lastTimeContactedCheck = recommendedLastTimeContactedDays * MILLISECONDS_IN_DAY;
            // The time since the last contact must be inside the window. The count is then read
            // again and compared with the third threshold (2 by default) rather than the first
            // (5).
            if ((currentTimeInMS - lastTimeContacted) < lastTimeContactedCheck) {
                timesContactedStr = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.TIMES_CONTACTED));
                if (timesContactedStr != null && !timesContactedStr.equals("null")) {
                    int timesContacted = Integer.parseInt(timesContactedStr);
                    if (timesContacted > recommendedNumTimesContactedForLastTimeContacted) {
                        recommendedScore += 1;
                    }
                }  
            }
        }
	      
	      return recommendedScore;
	    }
  
  /**
   * Any row scoring above 0 gets the localized recommended-friends title; all others get the
   * upper-cased first character of their display name.
   */
  public static String getSectionHeader(Context context, Cursor cursor, int recommendedNumTimesContacted, int recommendedLastTimeContactedDays,
          int recommendedNumTimesContactedForLastTimeContacted) {
    int recommendedSectionScore = getRecommendedScore(context, cursor, recommendedNumTimesContacted,
            recommendedLastTimeContactedDays, recommendedNumTimesContactedForLastTimeContacted);
    String sectionHeader = null;
    if (recommendedSectionScore > 0) {
        // Recommends the user in general due to frequency of contact
        sectionHeader = context.getString(R.string.contact_picker_v2_screen_recommended_friends_section_title);
    } else {
        // If this is displayed in the normal section
        String sectionDisplayName = getDisplayName(cursor);
        sectionHeader = sectionDisplayName;
        // A name that StringUtils.isEmpty accepts is returned unchanged instead of being cut.
        if (!StringUtils.isEmpty(sectionDisplayName)) {
            // Upper-cases before taking the first character; e.g. "bob" gives "B".
            sectionHeader = sectionDisplayName.toUpperCase().substring(0,1);
        }
    }
    return sectionHeader;
  }
	  
  // Returns the contact type matching the row's mimetype
  // Can be null
  public static ContactType getContactType(Cursor cursor) {
      // Only the phone mimetype maps to SMS and only the email mimetype maps to EMAIL.
      String mimeTypeString = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.MIMETYPE));
      if (mimeTypeString!=null) {
          if (mimeTypeString.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)) {
              return ContactType.SMS;
          } else if (mimeTypeString.equals(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)) {
              return ContactType.EMAIL;
          }
      }
      return null;
  }
  
  public static long getContactId(Cursor cursor) {
      return cursor.getLong(cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID));
  }
  
  public static String getPhotoId(Cursor cursor) {
    return cursor.getString(cursor.getColumnIndex(ContactsContract.Data.PHOTO_ID));
  }
  
  // Returns the contact's photo uri, or null if the contact has no photo
  public static android.net.Uri getNativePhotoUri(Cursor cursor) {
      long contactId = getContactId(cursor);
      String photoId = getPhotoId(cursor);
      // Whether a photo exists is judged by PHOTO_ID, but the uri is built from CONTACT_ID; e.g.
      // contact 42 gives the contacts uri with 42 and then the photo directory appended.
      if (photoId != null) {
          Uri photoUri = Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId), ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
          return photoUri;
      }
      return null;
  }
  
  /**
   * Private preferences whose keys are contact ids written as strings and whose values are long
   * user ids.
   */
  public static SharedPreferences getMelmetroUserIdMap(Context context){
	  return context.getSharedPreferences(MELMETRO_USER_ID_PREFS_PATH, Context.MODE_PRIVATE);
  }
  
  // Returns null if it is not a user, otherwise returns the user id
  public static Long getMelmetroUserIdForContactId(Context context, Long contactId) {
	  if(contactId == null){
		  return null;
	  }
	  SharedPreferences melmetroUserIdPrefs = getMelmetroUserIdMap(context);
	  // A missing key and a stored 0 both read as 0, so both mean the contact is not a user.
	  Long melmetroUserId = melmetroUserIdPrefs.getLong(String.valueOf(contactId), 0);
	  if(melmetroUserId.longValue() == 0){
		  return null;
	  }
	  return melmetroUserId;
  }

  public enum ContactType {
    SMS,
    EMAIL
  }
  public static final String MELMETRO_USER_ID_PREFS_PATH = "com.melmetro.app.contacts.suid";
  /**
   * The three thresholds in order: contacted more than 5 times, within 7 days, and more than 2
   * times inside that window.
   */
  public static final Integer RECOMMENDED_NUM_TIMES_CONTACTED_DEFAULT = 5;
  public static final Integer RECOMMENDED_LAST_TIME_CONTACTED_DAYS_DEFAULT = 7;
  public static final Integer RECOMMENDED_NUM_TIMES_CONTACTED_FOR_LAST_TIME_CONTACTED_DEFAULT = 2;
  /**
   * Equals 24 * 60 * 60 * 1000.
   */
  private static final long MILLISECONDS_IN_DAY = 86400000;
  /**
   * Account types whose rows the loader's selection excludes through its NOT IN clause.
   */
  private static final String WHATSAPP_TYPE = "com.whatsapp";
  private static final String GOOGLE_PLUS_TYPE = "com.google/plus";
}

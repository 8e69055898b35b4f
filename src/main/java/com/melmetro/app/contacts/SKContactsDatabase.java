/*
 * Stores a flat table of contact entries, one row per contact data value such as a phone number or
 * email, each tagged with a type, a source, a recommendation score and a service id and image url.
 * The constructor opens one writable database handle that every query and write method then
 * shares, and the row insert, update and delete methods are synchronized on this object. The read
 * methods return open cursors that the caller must close. Two AsyncTasks run the recommendation
 * query on the thread pool and publish either the cursor or a list of contact ids through the
 * NotificationCenter, with at most one task of each kind pending at a time.
 */
package com.melmetro.app.contacts;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class SKContactsDatabase extends SQLiteOpenHelper {
	
	private static final String DATABASE_NAME = "SKContactsDatabase";
	private static final String TABLE_NAME = "sk_contacts";
	private static final String CONTACT_TYPE_INDEX = "contact_type_index";
	
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_RAW_CONTACT_ID = "raw_contact_id";
	public static final String COLUMN_CONTACT_ID = "contact_id";
	public static final String COLUMN_FIRST_NAME = "first_name";
	public static final String COLUMN_LAST_NAME= "last_name";
	public static final String COLUMN_CONTACT_TYPE = "contact_type";
	public static final String COLUMN_CONTACT_SOURCE = "contact_source";
	public static final String COLUMN_CONTACT_DATA = "contact_data";
	public static final String COLUMN_RECOMMENDATION_SCORE = "recommendation_score";
	public static final String COLUMN_PHOTO_ID = "photo_id";
	public static final String COLUMN_MELMETRO_ID = "sk_id";
	public static final String COLUMN_MELMETRO_IMG_URL = "sk_img_url";
	
	/**
	 * Specify the constraint that the ContactData is unique. Sqlite automatically creates an index for unique fields
	 */
	private static final String DATABASE_CREATE = "create table " + TABLE_NAME + "(" +
			COLUMN_ID + " integer primary key autoincrement, " +
			COLUMN_RAW_CONTACT_ID + " integer , " +
			COLUMN_CONTACT_ID + " integer , " +
			COLUMN_FIRST_NAME + " text, " +
			COLUMN_LAST_NAME + " text, " +
            COLUMN_CONTACT_TYPE + " integer not null, " +
            COLUMN_CONTACT_SOURCE + " integer not null, " +
            COLUMN_CONTACT_DATA + " text unique not null, " +
            COLUMN_RECOMMENDATION_SCORE + " real, " + 
            COLUMN_PHOTO_ID + " text, " + 
            COLUMN_MELMETRO_ID + " integer, " +
            COLUMN_MELMETRO_IMG_URL + " text);" +
            "CREATE INDEX " + CONTACT_TYPE_INDEX + " ON " + TABLE_NAME + "(" + COLUMN_CONTACT_DATA + ")" + ";";
	
	/**
	 * Raising this number makes onUpgrade drop and rebuild the table, which loses every stored
	 * row.
	 */
	private static final int DATABASE_VERSION = 1;

	/**
	 * Integer codes stored in contact_type; queries compare against them as bound text arguments
	 * or as strings joined into an in (...) filter.
	 */
	public static class ContactType{
        public static final int SMS = 0;
        public static final int EMAIL = 1;
        public static final int FACEBOOK = 2;
	}

	/**
	 * Integer codes stored in contact_source; the delete and source queries select rows by these
	 * values.
	 */
	public static class ContactSource{
        public static final int DEVICE = 0;
        public static final int FACEBOOK = 1;
	}

	/**
	 * Opened once in the constructor and kept for the object's lifetime; every method works
	 * through this handle.
	 */
	private SQLiteDatabase skContactDatabase = null;
	private NotificationCenter notificationCenter;
	
	/**
	 * Posted when the id task finishes; its data map holds an ArrayList<Long> of contact ids under
	 * RECOMMENDED_CONTACT_IDS.
	 */
	public static final String FETCH_RECOMMENDED_ID_EVENT = "FetchRecommendedIdEvent";
	public static final String RECOMMENDED_CONTACT_IDS = "RecommendedContactIds";
	
	/**
	 * Posted when the cursor task finishes; the receiver gets an open Cursor under
	 * RECOMMENDED_CURSOR and becomes responsible for closing it.
	 */
	public static final String FETCH_RECOMMENDED_CURSOR_EVENT = "FetchRecommendedCursorEvent";
	public static final String RECOMMENDED_CURSOR = "RecommendedCursor";
	
	
	/**
	 * Non-null while a task of that kind is pending; the run methods check it to ignore new
	 * requests until onPostExecute or onCancelled sets it back to null.
	 */
	private GetRecommendedContactIdTask getRecommendedContactIdTask = null;
	private GetRecommendedCursorTask getRecommendedCursorTask = null;

	public SKContactsDatabase(Context context, NotificationCenter notificationCenter) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		
		// Opening here runs onCreate on first use, or onUpgrade after a version change, before the
		// constructor returns, so constructing this object can do disk I/O.
		this.skContactDatabase = this.getWritableDatabase();
		this.notificationCenter = notificationCenter;
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	/**
	 * No data is migrated between versions; every existing row is discarded and the table is
	 * recreated empty.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Simple way of just dropping this DB
		db.execSQL("DROP TABLE IF EXISTS '" + TABLE_NAME + "'");
		onCreate(db);
	}
	
	/**
	 * Removes the table without recreating it, so queries and inserts on this instance fail until
	 * the table exists again.
	 */
	public void dropTable(){
		this.skContactDatabase.execSQL("DROP TABLE IF EXISTS '" + TABLE_NAME + "'");
	}
	
	/**
	 * Transactions are bound to the calling thread, so stopTransaction must be called on the same
	 * thread.
	 */
	public void startTransaction(){
		skContactDatabase.beginTransaction();
	}
	
	/**
	 * The transaction is marked successful before it ends, so everything written since
	 * startTransaction is committed; there is no rollback path.
	 */
	public void stopTransaction(){
		skContactDatabase.setTransactionSuccessful();
		skContactDatabase.endTransaction();
	}

	/**
	 * Returns the new _id, or -1 when SQLiteDatabase.insert fails, for example when contact_data
	 * repeats a value already stored under its unique constraint.
	 */
	public synchronized Long insertRow(Long rawContactId, Long contactId, String firstname, String lastname, Integer contactType, Integer contactSource, String contactData, Double recommendationScore, String photoId, Long melmetroId, String melmetroImgUrl){
		ContentValues values = getContentValue(rawContactId, contactId, firstname, lastname, contactType, contactSource, contactData, recommendationScore, photoId, melmetroId, melmetroImgUrl);
		return skContactDatabase.insert(TABLE_NAME, null, values);
	}

	/**
	 * Rewrites every data column of the row whose _id is rowId; a null argument stores SQL NULL
	 * instead of keeping the old value, so callers pass the current values for fields they don't
	 * change.
	 */
	public synchronized void updateRow(Long rowId, Long rawContactId, Long contactId, String firstName, String lastname, Integer contactType, Integer contactSource, String contactData, Double recommendationScore, String photoId, Long melmetroId, String melmetroImgUrl){
		ContentValues values = getContentValue(rawContactId, contactId, firstName, lastname, contactType, contactSource, contactData, recommendationScore, photoId, melmetroId, melmetroImgUrl);
		skContactDatabase.update(TABLE_NAME, values, COLUMN_ID+"=?", new String[]{Long.toString(rowId)});
	}

	/**
	 * Applies a server result to every row of one device contact: each row with this contact_id is
	 * read back and rewritten with its own fields, replacing only the score, service id and image
	 * url. A contact with a phone row and an email row gets both rows updated.
	 */
	public void updateContactId(Long contactId, Long melmetroId, String melmetroImgUrl, Double recommendationScore){
		// Get all rows having contactId = input contactId
		Cursor infoCursor = skContactDatabase.query(TABLE_NAME, null, COLUMN_CONTACT_ID+"=?", new String[]{Long.toString(contactId)},null,null,null);

		if((infoCursor!=null)){
			if(infoCursor.moveToFirst()){
				do{
					updateRow(
							SKContactsDatabaseUtils.getRowId(infoCursor),
							SKContactsDatabaseUtils.getRawContactId(infoCursor),
							SKContactsDatabaseUtils.getContactId(infoCursor),
							SKContactsDatabaseUtils.getFirstName(infoCursor),
							SKContactsDatabaseUtils.getLastName(infoCursor),
							SKContactsDatabaseUtils.getContactType(infoCursor),
							SKContactsDatabaseUtils.getContactSource(infoCursor),
							SKContactsDatabaseUtils.getContactData(infoCursor),
							recommendationScore,
							SKContactsDatabaseUtils.getPhotoId(infoCursor),
							melmetroId,
							melmetroImgUrl
							);
				}while(infoCursor.moveToNext());
			}
			infoCursor.close();
		}
	}

	public synchronized void deleteForContactSource(Integer contactSource){
		skContactDatabase.delete(TABLE_NAME,COLUMN_CONTACT_SOURCE+"=?",new String[]{Integer.toString(contactSource)});
	}

	/**
	 * Deletes rows of the given source whose _id is not in rowIdsSeen and returns how many were
	 * removed; a null set deletes nothing and returns 0. For example, seen ids {3, 5} with source
	 * DEVICE remove every device-source row except _id 3 and 5.
	 */
	public synchronized int deleteUnseenRowIds(HashSet<Long> rowIdsSeen, Integer contactSource){
		int count = 0;
		if(rowIdsSeen!=null){
			ArrayList<String> rowIdsSeenAsStr = new ArrayList<String>();
			for(Long rowId : rowIdsSeen){
				rowIdsSeenAsStr.add(Long.toString(rowId));
			}
			// The comma-joined ids go straight into the SQL text; only the source value is passed
			// as a bound argument.
			String rowIdSeenString = StringUtils.toString(rowIdsSeenAsStr, ",");
			count = skContactDatabase.delete(TABLE_NAME, COLUMN_ID+" not in (" + rowIdSeenString +") and " + COLUMN_CONTACT_SOURCE + "=?", new String[]{Integer.toString(contactSource)});
		}

		return count;
	}

	/**
	 * Matches both the exact data value and its type; the caller must close the returned cursor.
	 */
	public Cursor getCursorForContactData(String contactData, Integer contactType){
		return skContactDatabase.query(TABLE_NAME, null, COLUMN_CONTACT_DATA+"=? and " + COLUMN_CONTACT_TYPE + "=?" , new String[]{contactData, Integer.toString(contactType)}, null, null,null);
	}
	
	public Cursor getCursorForContactSource(Integer contactSource){
		return skContactDatabase.query(TABLE_NAME, null, COLUMN_CONTACT_SOURCE+"=?" , new String[]{Integer.toString(contactSource)}, null, null,null);
	}

	/**
	 * Returns null for a null or empty list, so the query gets no WHERE clause; otherwise the
	 * strings are placed into the SQL as given, e.g. ["0","2"] gives contact_type in (0,2).
	 */
	private String getSelectionForContactTypeFilter(ArrayList<String> contactTypeFilter){
		String contactTypeFilterStatement = null;
		if(contactTypeFilter!= null && !contactTypeFilter.isEmpty()){
			contactTypeFilterStatement = COLUMN_CONTACT_TYPE + " in (" + TextUtils.join(",",contactTypeFilter) + ")";
		}
		return contactTypeFilterStatement;
	}

	/**
	 * Sorts case-insensitively on first and last name joined without a separator, so Ann plus Lee
	 * sorts as annlee.
	 */
	private String getSortOrder(){
		return "lower("+ COLUMN_FIRST_NAME + " || " + COLUMN_LAST_NAME +")";
	}
	
	/*
	 * This cursor is ordered by contact id and provides the sync data structure
	 */
	public Cursor getSyncCursor(){
		return skContactDatabase.query(TABLE_NAME, null, null, null, null, null, COLUMN_CONTACT_ID);
	}
	
	/**
	 * Returns every contact of the filtered types, with recommended contacts first in the order of
	 * recommendedContactsId and the rest after them by name.
	 */
	public Cursor getCursorForFilterTypes(ArrayList<String> contactTypefilter, ArrayList<Long> recommendedContactsId){
		// filter
		String contactTypeFilterStatement = getSelectionForContactTypeFilter(contactTypefilter);
		String orderBy = "";
		if((recommendedContactsId!=null) && (recommendedContactsId.size()>0)){
			// Add the prefix to sort by
			int i = 1;
			// For ids [42, 7] the prefix becomes CASE contact_id WHEN 42 THEN 1 WHEN 7 THEN 2 ELSE
			// 3 END, so rows of contact 42 come first, then 7, then all others, with ties broken
			// by the name order appended below.
			orderBy += "CASE " + COLUMN_CONTACT_ID;
			for(Long contactId : recommendedContactsId){
				orderBy +=  " WHEN " + Long.toString(contactId) + " THEN " + Integer.toString(i);
				i = i + 1;
			}
			orderBy +=  " ELSE " + Integer.toString(i) + " END, ";
		}
		orderBy += getSortOrder();
		return skContactDatabase.query(TABLE_NAME, null, contactTypeFilterStatement, null,null,null,orderBy);
	}

	/**
	 * searchString is bound as the LIKE pattern exactly as given, so the caller supplies any %
	 * wildcards; it is matched against first and last name joined by a space, so "ann l%" matches
	 * Ann Lee.
	 */
	public Cursor getCursorForSearchString(String searchString, ArrayList<String> contactTypefilter){
		// Query
        String[] selectionArgs = new String[]{searchString};

		// filter
        String selection = COLUMN_FIRST_NAME + " || ' ' || " + COLUMN_LAST_NAME + " like ?";
		String filter = getSelectionForContactTypeFilter(contactTypefilter);
		if(filter!=null){
			selection = selection + " AND " + filter;
		}
		
		// Sort
		String sortOrder = getSortOrder();
		return skContactDatabase.query(TABLE_NAME, null, selection, selectionArgs, null, null, sortOrder);		
	}

	/**
	 * Groups by contact_id so each contact appears once, orders the groups by recommendation_score
	 * descending and caps the count at limit. When shouldRecommendShopkickers is false, only rows
	 * with no service id are eligible. Both the Boolean and the Integer are unboxed, so neither
	 * may be null.
	 */
	public Cursor getRecommendedContactsCursor(ArrayList<String> contactTypefilter, Boolean shouldRecommendShopkickers, Integer limit){
		// filter
		String selection = getSelectionForContactTypeFilter(contactTypefilter);
		if(!shouldRecommendShopkickers){
			if(selection == null){
				selection = COLUMN_MELMETRO_ID + " is null";
			}else{
				selection = selection + " AND " + COLUMN_MELMETRO_ID + " is null";
			}
		}
		
		// Sort
		String orderBy = COLUMN_RECOMMENDATION_SCORE + " DESC";
		
		return skContactDatabase.query(TABLE_NAME, null, selection, null, COLUMN_CONTACT_ID, null, orderBy, Integer.toString(limit));
	}
	
	/**
	 * Starts a task only when none is pending; a call made while one runs is ignored, even with
	 * different arguments.
	 */
	public void runGetRecommendationCursorTask(ArrayList<String> contactTypeFilter, Boolean shouldRecommendShopkickers, Integer limit){
		if(getRecommendedCursorTask == null){
			getRecommendedCursorTask = new GetRecommendedCursorTask(contactTypeFilter, shouldRecommendShopkickers, limit);
			getRecommendedCursorTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * Only requests cancellation; the field stays set until onCancelled runs on the main thread.
	 */
	public void cancelGetRecommendationCursorTask(){
		if(getRecommendedCursorTask != null){
			getRecommendedCursorTask.cancel(true);
		}
	}

	/**
	 * Runs the recommendation query on the thread pool and hands the open cursor to observers
	 * instead of reading it.
	 */
	private class GetRecommendedCursorTask extends AsyncTask<Void, Void, HashMap<String, Object>>{
		private ArrayList<String> contactTypeFilter;
		private boolean shouldRecommendShopkickers;
		private int limit=10;

		public GetRecommendedCursorTask(ArrayList<String> contactTypeFilter, Boolean shouldRecommendShopkickers, Integer limit){
			this.contactTypeFilter = contactTypeFilter;
			this.shouldRecommendShopkickers = shouldRecommendShopkickers;
			this.limit = limit;
		}
		
		@Override
		protected HashMap<String, Object> doInBackground(Void... arg0) {
			Cursor cursor = getRecommendedContactsCursor(contactTypeFilter, shouldRecommendShopkickers, limit);

			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put(RECOMMENDED_CURSOR, cursor);

			return data;
		}


		@Override
		protected void onPostExecute(HashMap<String, Object> result){
			// Observers receive the open cursor in the map and own it from here; setting the field
			// to null lets the next run call start a new task.
			notificationCenter.notifyEvent(FETCH_RECOMMENDED_CURSOR_EVENT,result);
			getRecommendedCursorTask = null;
		}

		@Override
		protected void onCancelled(HashMap<String, Object> result){
			// If the task was cancelled after its query finished, no observer will get the cursor,
			// so it is closed here; super.onCancelled(result) then calls onCancelled(), which sets
			// the field back to null.
			if(result != null){
				Cursor cursor = (Cursor) result.get(RECOMMENDED_CURSOR);
				if(cursor != null){
					cursor.close();
				}
			}
			super.onCancelled(result);
		}

		@Override
		protected void onCancelled(){
			getRecommendedCursorTask = null;
		}
	}

	public void runGetRecommendationIdTask(ArrayList<String> contactTypeFilter, Boolean shouldRecommendShopkickers, Integer limit){
		if(getRecommendedContactIdTask== null){
			getRecommendedContactIdTask = new GetRecommendedContactIdTask(contactTypeFilter, shouldRecommendShopkickers, limit);
			getRecommendedContactIdTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
	
	public void cancelGetRecommendationIdTask(){
		if(getRecommendedContactIdTask!=null){
			getRecommendedContactIdTask.cancel(true);
		}
	}
	
	private class GetRecommendedContactIdTask extends AsyncTask<Void, Void, HashMap<String, Object>>{
		private ArrayList<String> contactTypeFilter;
		private boolean shouldRecommendShopkickers;
		private int limit = 10;
		
		public GetRecommendedContactIdTask(ArrayList<String> contactTypeFilter, Boolean shouldRecommendShopkickers, Integer limit){
			this.contactTypeFilter = contactTypeFilter;
			this.shouldRecommendShopkickers = shouldRecommendShopkickers;
			this.limit = limit;
		}
		
		@Override
		protected HashMap<String, Object> doInBackground(Void... params) {
			Cursor cursor = getRecommendedContactsCursor(contactTypeFilter, shouldRecommendShopkickers, limit);
			ArrayList<Long> recommendedContactIds = new ArrayList<Long>();

			HashMap<String, Object> data = new HashMap<String, Object>();
			// The GROUP BY yields one row per contact; rows with a null contact_id are skipped.
			if(cursor.moveToFirst()){
				do{
					Long contactId = SKContactsDatabaseUtils.getContactId(cursor);
					if(contactId != null){
						recommendedContactIds.add(contactId);
					}
				}while(cursor.moveToNext());
			}
			// Closed on the background thread because only the id list leaves this task.
			cursor.close();
			data.put(RECOMMENDED_CONTACT_IDS, recommendedContactIds);
			return data;
		}
		
		@Override
		protected void onPostExecute(HashMap<String, Object> result){
			// Setting the field to null after notifying lets the next run call start a new task.
			notificationCenter.notifyEvent(FETCH_RECOMMENDED_ID_EVENT, result);
			getRecommendedContactIdTask = null;
		}
		
		@Override
		protected void onCancelled(){
			getRecommendedContactIdTask = null;
		}
	}

	///////////////////////////////////////////////
	/////////////// Utility routines //////////////
	///////////////////////////////////////////////
	private ContentValues getContentValue(Long rawContactId, Long contactId, String firstname, String lastname, Integer contactType, Integer contactSource, String contactData, Double recommendationScore, String photoId, Long melmetroId, String melmetroImgUrl){
		ContentValues values = new ContentValues();

		contentValuePut(values, COLUMN_RAW_CONTACT_ID, rawContactId);
		contentValuePut(values, COLUMN_CONTACT_ID, contactId);

		contentValuePut(values, COLUMN_FIRST_NAME, firstname);
		contentValuePut(values, COLUMN_LAST_NAME, lastname);

		contentValuePut(values, COLUMN_CONTACT_TYPE, contactType);
		contentValuePut(values, COLUMN_CONTACT_SOURCE, contactSource);
		contentValuePut(values, COLUMN_CONTACT_DATA, contactData);

		contentValuePut(values, COLUMN_RECOMMENDATION_SCORE, recommendationScore);
		contentValuePut(values, COLUMN_PHOTO_ID, photoId);

		contentValuePut(values, COLUMN_MELMETRO_ID, melmetroId);
		contentValuePut(values, COLUMN_MELMETRO_IMG_URL, melmetroImgUrl);

		return values;
	}


	/**
	 * One overload per boxed type because ContentValues.put is typed; a null goes in through
	 * putNull, so the column is set to NULL rather than left out of the write.
	 */
	private void contentValuePut(ContentValues values, String tag, String data){
		if(data!=null){
			values.put(tag, data);
		}else{
			values.putNull(tag);
		}
	}

	private void contentValuePut(ContentValues values, String tag, Integer data){
		if(data!=null){
			values.put(tag, data);
		}else{
			values.putNull(tag);
		}
	}

	private void contentValuePut(ContentValues values, String tag, Double data){
		if(data!=null){
			values.put(tag, data);
		}else{
			values.putNull(tag);
		}
	}

	private void contentValuePut(ContentValues values, String tag, Long data){
		if(data!=null){
			values.put(tag, data);
		}else{
			values.putNull(tag);
		}
	}

}

/*
 * Keeps cached byte blobs as files named by their SQLite row id under the app files directory,
 * with one metadata row per entry in a table named after the cache inside the shared "cache"
 * database. open() builds the database helper and starts the persist thread. That thread first
 * reconciles files against rows, then repeatedly snapshots the pending list, stores each entry
 * (row, then file, then eviction) and waits on the list when it is empty. pendingCacheEntries and
 * pendingCacheSize are shared with that thread under the list's monitor, and killPersistThread
 * signals the thread and blocks until done is set.
 */
package com.melmetro.app.fetchers;

import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Process;
import android.util.Log;

import com.melmetro.app.application.ClientFlagsManager;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class DiskCache implements INotificationObserver {
	/*
	 * Disk-backed cache. Each entry's bytes are stored in a file named after its row id in the
	 * disk cache folder, while the metadata (key, pinned flag, last use time, size, expiration)
	 * is kept in a SQLite table named after the cache. Entries are written to disk by a
	 * background persist thread, and unpinned entries are evicted by last use time once the
	 * total size exceeds the maximum size on disk.
	 */
	
	public static final String				DISK_CACHE_FOLDER_NAME = "disk_cache";
	private static final String 			DATABASE_NAME = "cache";
	private static final int 				DATABASE_VERSION = 3;
	private static final String 			KEY_COLUMN = "key";
	private static final String 			ID_COLUMN = "id";
	private static final String				PINNED_COLUMN = "pinned";
	private static final String				LAST_USE_TIME_COLUMN = "last_use_time";
	private static final String				SIZE_COLUMN = "size";			
	private static final String 			EXPIRATION_TIME_COLUMN = "expiration_time";
	
	/**
	 * Eviction target as a fraction of the cap: with a cap of 1,000,000 bytes, eviction trims the
	 * total to 750,000, and any single entry over 750,000 bytes is never stored.
	 */
	private static final double				EVICTION_MULTIPLIER = 0.75;
	private static final int				LAST_USE_TIME_GRANULARITY = 3000;
    private static final long               MAX_PENDING_CACHE_SIZE_BYTES = 2097152L;
    
	private static final String 			whereClause = KEY_COLUMN + " = ?";
	private static final String[] 			whereParam = new String[1];
	/**
	 * An expiration of 0 means the entry never expires; only rows with a positive timestamp
	 * earlier than the bound passed in match.
	 */
	private static final String 			expireWhereClause = EXPIRATION_TIME_COLUMN + " < ? AND " + EXPIRATION_TIME_COLUMN + " > 0";
	/**
	 * Only unpinned rows are eviction candidates, so pinned rows stay even while the total is over
	 * the cap.
	 */
	private static final String				evictWhereClause = PINNED_COLUMN + " = 0";
	private static final String[]			selectCol = {ID_COLUMN, LAST_USE_TIME_COLUMN, SIZE_COLUMN, EXPIRATION_TIME_COLUMN};
    private static final String             LOG_TAG = DiskCache.class.getName();
	
	private String 							mTableName;
	private Context 						mContext;
	private DatabaseHelper 					mDatabaseHelper;
	private SQLiteDatabase 					mDatabase;
	private int 							mMaxSizeOnDisk;
	
	/**
	 * shouldRun is read by the persist loop. done is set by that thread under its own monitor when
	 * the loop exits, and killPersistThread waits for it.
	 */
	private boolean                         shouldRun = true;
	private boolean                         done = false;
	/**
	 * Lowered by each stored entry's data length once the persist thread has written it.
	 */
	private long                            pendingCacheSize = 0; // in bytes
	private ArrayList<CacheEntry>	        pendingCacheEntries = new ArrayList<CacheEntry>();
	private DiskCachePersistThread	 		persistThread;
    private NotificationCenter              notificationCenter;
    private ClientFlagsManager              clientFlagsManager;
	
	/**
	 * One queued write. expirationTimestamp is compared with System.currentTimeMillis(), and 0
	 * means no expiry.
	 */
	static class CacheEntry {
		public String		key;
		public byte[]		data;
		public boolean		isPinned;
		public long			expirationTimestamp;
	}
	
	/**
	 * Only stores its arguments; nothing touches disk until open(). The name is rejected when null
	 * or empty because it becomes the SQL table name.
	 */
	public DiskCache(Context context, String cacheName) throws IllegalArgumentException {
		if (cacheName == null || "".equals(cacheName)) {
			throw new IllegalArgumentException("The argument 'cacheName' cannot be null");
		}

		mContext = context;
		mTableName = cacheName;
	}
	
	private File getDiskCacheDirectory() {
		ContextWrapper cw = new ContextWrapper(mContext);
		File directory = new File (cw.getFilesDir(), DISK_CACHE_FOLDER_NAME);
		if (!directory.exists()) {
			directory.mkdirs();
		}
		return directory;
	}
	
	/**
	 * The file name is the decimal row id, e.g. row 42 maps to disk_cache/42, which is the form
	 * cleanupOldState compares against.
	 */
	private File getFileFromId(Long id) {
		File directory = getDiskCacheDirectory();
		File file = new File (directory, Long.toString(id));
		return file;
	}

	public void	deleteAll() {	/* Deletes all cached files and drops the cache table. */
		ContextWrapper cw = new ContextWrapper(mContext);
		File directory = new File (cw.getFilesDir(), DISK_CACHE_FOLDER_NAME);
		if (directory.exists()) {
			File[] files = directory.listFiles();
			for (File file : files) {
				file.delete();
			}
			directory.delete();
		}
		
		if (mDatabaseHelper != null) {
			mDatabaseHelper.close();
		}
		// A fresh helper gives a writable handle for the DROP. The table stays absent until a
		// later open() reopens the helper, whose onOpen recreates it.
		mDatabaseHelper = new DatabaseHelper(mContext, mTableName);
		mDatabase = mDatabaseHelper.getWritableDatabase();
		if (mDatabase != null) {
			mDatabase.execSQL("DROP TABLE IF EXISTS " + mTableName);
		}
	}
	
	/**
	 * Calling open again reopens the database, but at most one persist thread runs at a time per
	 * instance.
	 */
	public DiskCache open() throws SQLException {
		if (mDatabaseHelper != null) {
			mDatabaseHelper.close();
		}
		mDatabaseHelper = new DatabaseHelper(mContext, mTableName);
		mDatabase = mDatabaseHelper.getWritableDatabase();
		// A running thread is kept as is, so repeated open() calls never start a second writer.
		if (persistThread == null) {
			shouldRun = true;
			done = false;
			persistThread = new DiskCachePersistThread();
			persistThread.start();
		}
		return this;
	}
	
	/**
	 * Stops the persist thread before closing the helper, so the thread does not use a database
	 * whose helper is closed.
	 */
	public void close() {
		if (persistThread != null) {
			killPersistThread();
			persistThread = null;
		}
		mDatabaseHelper.close();
	}

	/**
	 * Looks up the row id first so the file can be deleted before the row that names it. storeItem
	 * calls this before each insert, which keeps one row per key.
	 */
	public void removeItemForKey(String key) {		
		if (key != null) {
			// A per-call array avoids sharing the static whereParam between the caller's thread
			// and the persist thread.
			String[] localWhereParam = new String[1];
			localWhereParam[0] = key;
			
			Cursor cursor = mDatabase.query(false, mTableName, new String[] {ID_COLUMN}, whereClause, localWhereParam, null, null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				long id = cursor.getLong(0);
				deleteFile(id);
			}
			if (cursor != null)
				cursor.close();
			
			mDatabase.delete(mTableName, whereClause, localWhereParam);
		}
	}
	
	private void	deleteFile(long id) {
		// Row ids from AUTOINCREMENT start at 1, so a non-positive id has no file.
		if (id > 0) {
			File file = getFileFromId(id);
			file.delete();
		}
	}
	
	/**
	 * Collects expired ids, deletes their files, then deletes the rows. For example, at time
	 * 1,000, rows expiring at 500 and at 0 leave only the 0 row.
	 */
	public void removeExpiredItems() {
        // delete items by time
		long currentTime = System.currentTimeMillis();
		Cursor cursor = mDatabase.query(false, mTableName, new String[] {ID_COLUMN}, expireWhereClause, new String[] {String.valueOf(currentTime)}, null, null, null, null);
				
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			do {
				long id = cursor.getLong(0);
				deleteFile(id);
			} while (cursor.moveToNext());
		}
		if (cursor != null)
			cursor.close();

		// Reuses the same currentTime, so the rows deleted are exactly those whose files were
		// removed above.
		mDatabase.delete(mTableName, expireWhereClause, new String[] {String.valueOf(currentTime)});
		
	}
	
	public int maxSize() {
		return mMaxSizeOnDisk;
	}
	
	/**
	 * Sums only stored rows; entries still queued in pendingCacheEntries are not counted.
	 */
	public int size() {
		int size = 0;
		String query = "SELECT SUM(" + SIZE_COLUMN + ") FROM " + mTableName;
		Cursor cursor = mDatabase.rawQuery(query, null);

		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			size = cursor.getInt(0);
		}
		if (cursor != null)
			cursor.close();
		
		return size;
	}

	/**
	 * Same sum restricted to rows whose pinned flag, written from a boolean in storeItem, is 1.
	 */
	public int pinnedSize() {
		int size = 0;
		String query = "SELECT SUM(" + SIZE_COLUMN + ") FROM " + mTableName + " WHERE " + PINNED_COLUMN + " = 1";
		Cursor cursor = mDatabase.rawQuery(query, null);

		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			size = cursor.getInt(0);
		}
		if (cursor != null)
			cursor.close();
	
		return size;
	}
	
	/**
	 * Stops the writer before dropping the table. Files are left on disk, and cleanupOldState on
	 * the next thread start deletes them because no row names them.
	 */
	public void drop() {
		killPersistThread();
		mDatabase.execSQL("DROP TABLE IF EXISTS " + mTableName);
	}
	
	/**
	 * Counts queued entries plus stored rows. An entry leaves the queue only after it is written,
	 * so it is counted once, in the queue, while it is in flight.
	 */
	public int getNumItems() {
		int numPending = pendingCacheEntries.size();
		Cursor cursor = mDatabase.query(false, mTableName, new String[] {KEY_COLUMN}, null, null, null, null, null, null);
		if (cursor != null) {
			int count = cursor.getCount();
			cursor.close();
			numPending += count;
		}
		return numPending;
	}

	/**
	 * Order matters: clear shouldRun, wake the thread if it is parked on pendingCacheEntries, then
	 * wait on the thread object, which is the monitor the thread notifies after setting done. An
	 * interrupt ends the wait early and is only logged.
	 */
	public void	killPersistThread() {
		shouldRun = false;

		synchronized (pendingCacheEntries) {
			pendingCacheEntries.notify();
		}
		
		if (!done) {
            synchronized (persistThread) {
                try {
                    while (!done) {
                        persistThread.wait();
                    }
                } catch (InterruptedException e) {
                    Log.e(LOG_TAG, e.toString());
                }
            }

		}
	}
	
	/**
	 * Every cache shares one database file and each helper manages only its own table. onOpen
	 * creates the table too, because onCreate runs only once per database file, and a second cache
	 * name would otherwise have no table.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		private String mTableName;

		DatabaseHelper(Context context, String tableName) {
	        super(context, DATABASE_NAME, null, DATABASE_VERSION);
			mTableName = tableName;
	    }
		
		@Override
	    public void onCreate(SQLiteDatabase db) {
			createTable(db);
	    }
	    
		@Override
	    public void onOpen(SQLiteDatabase db) {
			if (!db.isReadOnly()) {
				createTable(db);
			}
	    }
	    
		/**
		 * A version change drops and recreates this table only. The leftover files then match no
		 * row and are removed by cleanupOldState.
		 */
		@Override
	    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	        Log.w(LOG_TAG, "Upgrading database from version " + oldVersion
	                + " to " + newVersion + ", which will destroy all old data");
	        dropTable(db);
	        onCreate(db);
	    }
		
	    private void createTable(SQLiteDatabase db) {
	    	String createStmt =  "CREATE TABLE IF NOT EXISTS "  + mTableName + 
								 " (" +
								 ID_COLUMN + " INTEGER" + " PRIMARY KEY" + " AUTOINCREMENT, " + 
								 KEY_COLUMN + " TEXT" + " NOT NULL, " + 
								 PINNED_COLUMN + " INTEGER" + " NOT NULL, " + 
								 LAST_USE_TIME_COLUMN + " INTEGER" + " NOT NULL, " +
								 SIZE_COLUMN + " INTEGER" + " NOT NULL, " +
								 EXPIRATION_TIME_COLUMN + " INTEGER" + " NOT NULL)"; 
	    	db.execSQL(createStmt);
	    }
	    
	    private void dropTable(SQLiteDatabase db) {
	    	db.execSQL("DROP TABLE IF EXISTS " + mTableName);
	    }
	}

    
	class DiskCachePersistThread extends Thread {

		@Override
		public void run() {

			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

			// Runs once before the loop so the folder and the table agree before any new write.
			cleanupOldState();

			for (;;) {
				if (!shouldRun)
					break;

				ArrayList<CacheEntry> 	tmpCacheEntries;
				synchronized (pendingCacheEntries) {
					// A snapshot lets file I/O run without holding the lock, so callers can keep
					// queueing. Each entry is removed from the live list only after it is stored.
					tmpCacheEntries = (ArrayList<CacheEntry>) pendingCacheEntries.clone();
				}

                Iterator<CacheEntry> iter = tmpCacheEntries.iterator();
                CacheEntry entry;
                while (iter.hasNext()) {
                    entry = iter.next();
                    storeItem(entry);
                    synchronized(pendingCacheEntries) {
                        pendingCacheEntries.remove(entry);
                        pendingCacheSize -= entry.data.length;
                    }
                }

				// Checked after each batch so a kill stops the loop without waiting for more
				// entries.
				if (!shouldRun) {
					break;
				}

				synchronized(pendingCacheEntries) {
					// Both conditions are checked while holding the lock, so an entry queued or a
					// kill signalled after the batch skips the wait instead of being missed.
					if (shouldRun && pendingCacheEntries.isEmpty()) {
						try {
							pendingCacheEntries.wait();
						} catch (InterruptedException e) {
							Log.e(LOG_TAG, e.toString());
						}
					}
				}
			}

			// Synchronizes on the thread object, the same monitor killPersistThread waits on
			// through persistThread.
			synchronized(this) {
				done = true;
				notify();
			}
		}

		private void cleanupOldState(){
			// Algorithm:
			//1. Get list of directory entries
			//2. get list of all ids in db
			//3. Delete all items in DB to ids not in directory
			//4. delete all items in related directory not in db

			//1. Get list of directory entries
			File directory = getDiskCacheDirectory();
			File[] files = directory.listFiles();
			// A missing folder counts as empty, so every row is then treated as orphaned. For
			// example, with files {1,3} and ids {1,2}, row 2 and file 3 are deleted.
			if (files == null) {
				files = new File[0];
			}

			// 2. get list of all ids in db
			ArrayList<Long> idsFromDb = new ArrayList<Long>();
			Cursor cursor = mDatabase.query(false, mTableName, new String[] {ID_COLUMN}, null, null, null, null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					long id = cursor.getLong(0);
					idsFromDb.add(id);
				} while (cursor.moveToNext());
			}
			if (cursor != null)
				cursor.close();

			//3. Delete all items in db that are not in the directory
			HashSet<String>	fileNames = new HashSet<String>();
			ArrayList<Long>	itemsToDelete = new ArrayList<Long>();
			for (File file : files) {
				fileNames.add(file.getName());
			}
			for (Long id : idsFromDb) {
				if (!fileNames.contains(Long.toString(id))) {
					itemsToDelete.add(id);
				}
			}

			StringBuilder builder = new StringBuilder();
			for (Long id : itemsToDelete) {
				builder.append(id.toString());
				builder.append(",");
			}
			if (builder.length() > 0) {
				String idsToDelete = builder.substring(0, builder.length()-1);
				// The ids come from the integer primary key, so they are joined directly into the
				// IN list.
				mDatabase.delete(mTableName, ID_COLUMN + " IN (" + idsToDelete +")", null);
			}

			// 4. delete all items in related directory not in db

			HashSet<String> strIdsFromDb = new HashSet<String>();
			for (Long id : idsFromDb) {
				strIdsFromDb.add(Long.toString(id));
			}
			for (File file : files) {
				if (!strIdsFromDb.contains(file.getName())) {
					file.delete();
				}
			}

		}
		
	    /**
	     * Replaces any entry with the same key, inserts the metadata row, writes the bytes to the
	     * file named by the new row id, drops the row if the write fails, then evicts. An
	     * oversized entry is skipped entirely, so an older value for that key stays.
	     */
	    private void storeItem(CacheEntry entry) {
	    	
	    	boolean 	addToDb = true;

	    	// entries too large to fit under the eviction target are not stored
	    	if (entry.data.length > mMaxSizeOnDisk * EVICTION_MULTIPLIER) {
	    		addToDb = false;
	    	}
			
	    	if (addToDb)
	    		removeItemForKey(entry.key);

	    	if (addToDb) {
		    	ContentValues newEntry = new ContentValues();
		    	newEntry.put(KEY_COLUMN, entry.key);
		    	newEntry.put(PINNED_COLUMN, entry.isPinned);
		    	// Last use time is the moment the entry is stored, and eviction orders rows by
		    	// this value.
		    	newEntry.put(LAST_USE_TIME_COLUMN, System.currentTimeMillis());
		    	newEntry.put(SIZE_COLUMN, entry.data.length);
		    	newEntry.put(EXPIRATION_TIME_COLUMN, entry.expirationTimestamp);
		    	
		        // add item to db
				long rowId = mDatabase.insert(mTableName, null, newEntry);
				
				// add item to disk
				try {
					File file = getFileFromId(rowId);
					// Clears any file already at this path before writing the new bytes.
					file.delete();
					FileOutputStream os = new FileOutputStream(file);
					BufferedOutputStream writer = new BufferedOutputStream (os);
					try {
						writer.write(entry.data);
					} finally {
						writer.close();
					}
				} catch (FileNotFoundException e) {
                    Log.e(LOG_TAG, e.toString());
					mDatabase.delete(mTableName, ID_COLUMN+"="+rowId, null);
				} catch (IOException e) {
                    Log.e(LOG_TAG, e.toString());
					mDatabase.delete(mTableName, ID_COLUMN+"="+rowId, null);
				}
				// Runs after every store attempt that reached the insert, whether or not the file
				// write succeeded.
				evictToSize();
	    	}
	    }
		
		private int getCurrentSize() {

			int size = 0;
			String query = "SELECT SUM(" + SIZE_COLUMN + ") FROM " + mTableName;
			Cursor cursor = mDatabase.rawQuery(query, null);

			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				size = cursor.getInt(0);
			}
			if (cursor != null)
				cursor.close();
			return size;
		}
		
		
		
		/**
		 * Example with a cap of 1,000 and a total of 1,200 after expired rows are removed: the
		 * target is 750; unpinned rows sized 300, 200 and 100, oldest first, take the total to 900
		 * and then 700, so the first two rows are deleted.
		 */
		private void evictToSize() {
			// get current size of the database
			int currentSize = getCurrentSize();

			if (currentSize > mMaxSizeOnDisk) {
				// delete expired items first
				removeExpiredItems();
				currentSize = getCurrentSize();
				
				// if still over size, delete unpinned items by least recent use
				// until the size drops to the eviction target
                Cursor cursor = mDatabase.query(false, mTableName, new String[] {ID_COLUMN, SIZE_COLUMN}, evictWhereClause, null, null, null, LAST_USE_TIME_COLUMN + " ASC", null);
				
				ArrayList<Long> toDeleteList = new ArrayList<Long>();
				
				if (cursor != null && cursor.getCount() > 0) {
					int targetSize = (int) (mMaxSizeOnDisk * EVICTION_MULTIPLIER);
					int size = currentSize;
					cursor.moveToFirst();
					do {
						long id = cursor.getLong(0);
						toDeleteList.add(id);
						size = size - cursor.getInt(1);
					} while (size > targetSize && cursor.moveToNext());
					StringBuilder builder = new StringBuilder();
					for (Long id : toDeleteList) {
						builder.append(id);
						builder.append(",");
					}
					if (builder.length() > 0) {
						String idsToDelete = builder.substring(0, builder.length()-1);
						mDatabase.delete(mTableName, ID_COLUMN + " IN (" + idsToDelete +")", null);
					}
				}
				if (cursor != null)
					cursor.close();
				
				// now delete the items from disk
				for (Long id : toDeleteList) {
					File file = getFileFromId(id);
					file.delete();
				}
			}
			
		}
		
	}
	
	@Override
	public void onNotification(String eventName, HashMap<String, Object> kvPairs) {
        // Compares the event name by value. The
        // size is applied only once, because the observer is then removed.
        if ("ClientFlagsUpdated".equals(eventName) && this.clientFlagsManager.clientFlags != null) {
            // Until this runs mMaxSizeOnDisk is 0, so storeItem skips every non-empty entry.
            this.mMaxSizeOnDisk = this.clientFlagsManager.clientFlags.diskCacheSize;
            notificationCenter.removeObserver(this);
        }
    }
}

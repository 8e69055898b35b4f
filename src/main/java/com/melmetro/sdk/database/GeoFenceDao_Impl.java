/*
 * Data access for GeoFence rows on the shared RoomDatabase. The constructor builds the insert and
 * delete adapters and two reusable statements once; each write method then runs its statement
 * inside its own transaction and commits only if no exception escapes. getAllGeoFence reads every
 * row into new GeoFence objects.
 */
package com.melmetro.sdk.database;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import com.melmetro.sdk.sensor.GeoFence;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

public final class GeoFenceDao_Impl implements GeoFenceDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<GeoFence> __insertionAdapterOfGeoFence;

  private final EntityDeletionOrUpdateAdapter<GeoFence> __deletionAdapterOfGeoFence;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  public GeoFenceDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfGeoFence = new EntityInsertionAdapter<GeoFence>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE means inserting a fence whose id already exists overwrites that row,
        // since id is the primary key.
        return "INSERT OR REPLACE INTO `GeoFence` (`latitude`,`longitude`,`radius`,`id`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GeoFence value) {
        // Parameter positions 1 to 4 follow the column order in the INSERT text; changing one
        // requires changing the other.
        stmt.bindDouble(1, value.getLatitude());
        stmt.bindDouble(2, value.getLongitude());
        stmt.bindLong(3, value.getRadius());
        if (value.getId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getId());
        }
      }
    };
    this.__deletionAdapterOfGeoFence = new EntityDeletionOrUpdateAdapter<GeoFence>(__db) {
      @Override
      public String createQuery() {
        // Rows are matched by id alone, so a GeoFence with stale coordinates still deletes the
        // stored row with the same id.
        return "DELETE FROM `GeoFence` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GeoFence value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // geoFence here and GeoFence in the table definition name the same table, as SQLite
        // identifiers are case-insensitive.
        final String _query = "DELETE FROM geoFence";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM geoFence WHERE id = ?";
        return _query;
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insert(final GeoFence geoFence) {
    // Room check that rejects this blocking call inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfGeoFence.insert(geoFence);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final List<GeoFence> geoFenceList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Deletes each list entry by id within one transaction, so a failure on any item rolls back
      // the whole batch; an empty list deletes nothing.
      __deletionAdapterOfGeoFence.handleMultiple(geoFenceList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired outside the transaction and released in finally, so it goes
    // back for reuse even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public void deleteById(final String geoFenceId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    // A null id binds SQL NULL, and id = NULL is never true, so nothing is deleted.
    if (geoFenceId == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, geoFenceId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  @Override
  public List<GeoFence> getAllGeoFence() {
    final String _sql = "SELECT * FROM geoFence";
    // 0 is the number of bind arguments; the pooled query object is released in finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up once before the loop; each lookup throws if its column is
      // absent from the result.
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfRadius = CursorUtil.getColumnIndexOrThrow(_cursor, "radius");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      // Sized to the row count so the list need not grow while filling.
      final List<GeoFence> _result = new ArrayList<GeoFence>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final GeoFence _item;
        _item = new GeoFence();
        _item.setLatitude(_cursor.getDouble(_cursorIndexOfLatitude));
        _item.setLongitude(_cursor.getDouble(_cursorIndexOfLongitude));
        _item.setRadius(_cursor.getInt(_cursorIndexOfRadius));
        if (_cursor.isNull(_cursorIndexOfId)) {
          _item.setId(null);
        } else {
          _item.setId(_cursor.getString(_cursorIndexOfId));
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closes the cursor and returns the query to its pool whether mapping succeeds or throws.
      _cursor.close();
      _statement.release();
    }
  }
}

/*
 * Stores, prunes and reads MelmetroVisit rows through Room. insert and deleteOlderThan are
 * coroutine calls (they take a Continuation), and each runs its SQL inside a Room transaction.
 * getAll and getLast return Flows that run their query again whenever the MelmetroVisit table
 * changes. A visit reaches the row through component accessors on the write side and comes back
 * through the constructor on the read side, so the bind code and both read paths must agree on the
 * seven columns. deleteOlderThan prunes by arrivalTimestamp, the same column getLast orders by.
 */
package app.cache;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.melmetro.app.location.foursquare.MelmetroLocation;
import com.melmetro.app.location.foursquare.MelmetroVenue;
import com.melmetro.app.location.foursquare.MelmetroVisit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

/**
 * Room data access for MelmetroVisit rows in the MelmetroVisit table. MelmetroVenue and MelmetroLocation are flattened
 * into name, latitude and longitude columns.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class VisitDao implements MelmetroVisitDao {
  // Database holding the MelmetroVisit table; all four operations run on it.
  private final RoomDatabase __db;

  // Reused for every insert; it binds one visit per row into the INSERT below.
  private final EntityInsertionAdapter<MelmetroVisit> __insertionAdapterOfVisit;

  // One DELETE statement shared by all deleteOlderThan calls. Each call acquires it, binds a new
  // timestamp and releases it.
  private final SharedSQLiteStatement __preparedStmtOfDeleteOlderThan;

  public VisitDao(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfVisit = new EntityInsertionAdapter<MelmetroVisit>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE lets a new row replace an existing one that clashes on a primary key or
        // unique constraint. Placeholders 1 to 7 follow this column order, not the order of the
        // visit's components.
        return "INSERT OR REPLACE INTO `MelmetroVisit` (`visitId`,`foursquareLocationId`,`arrivalTimestamp`,`foursquareConfidence`,`name`,`latitude`,`longitude`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final MelmetroVisit value) {
        // Fields are taken by component position. MelmetroVisit's constructor order is (visitId,
        // locationId, venue, arrivalTimestamp, location, confidence), as the reads below show, so
        // component3 is the venue and component4 the timestamp.
        final String _tmpVisitId = value.component1();
        if (_tmpVisitId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, _tmpVisitId);
        }
        final String _tmpFoursquareLocationId = value.component2();
        if (_tmpFoursquareLocationId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmpFoursquareLocationId);
        }
        // arrivalTimestamp is a primitive long, so it is always bound and never NULL. The reads
        // rely on this when they call getLong without an isNull check.
        final long _tmpArrivalTimestamp = value.component4();
        stmt.bindLong(3, _tmpArrivalTimestamp);
        // component6 is the confidence, bound to placeholder 4.
        final String _tmpFoursquareConfidence = value.component6();
        if (_tmpFoursquareConfidence == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmpFoursquareConfidence);
        }
        // Only the venue name is kept; a null venue and a venue with a null name both store NULL
        // in name.
        final MelmetroVenue _tmpVenue = value.component3();
        if (_tmpVenue != null) {
          final String _tmpName = _tmpVenue.component1();
          if (_tmpName == null) {
            stmt.bindNull(5);
          } else {
            stmt.bindString(5, _tmpName);
          }
        } else {
          stmt.bindNull(5);
        }
        // A null location stores NULL coordinates. The reads use getDouble with no null check, so
        // such a row reads back as a MelmetroLocation rather than null.
        final MelmetroLocation _tmpLocation = value.component5();
        if (_tmpLocation != null) {
          final double _tmpLatitude = _tmpLocation.component1();
          stmt.bindDouble(6, _tmpLatitude);
          final double _tmpLongitude = _tmpLocation.component2();
          stmt.bindDouble(7, _tmpLongitude);
        } else {
          stmt.bindNull(6);
          stmt.bindNull(7);
        }
      }
    };
    this.__preparedStmtOfDeleteOlderThan = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The comparison is inclusive: with timestamp 1000, visits arriving at 999 and 1000 are
        // deleted and one arriving at 1001 is kept.
        final String _query = "DELETE FROM MelmetroVisit WHERE arrivalTimestamp <= ?";
        return _query;
      }
    };
  }

  // Empty, so this DAO needs no converter instances from the database.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public Object insert(final MelmetroVisit[] visits, final Continuation<? super Unit> continuation) {
    // Runs the callable through Room's coroutine support with inTransaction set to true, and
    // resumes the caller's continuation when it finishes. The returned Object follows Kotlin's
    // suspend calling convention.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // All visits in the array are written in one transaction. If binding or writing any of
        // them throws, the transaction ends without the success flag and none are kept.
        __db.beginTransaction();
        try {
          __insertionAdapterOfVisit.insert(visits);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object deleteOlderThan(final long timestamp,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The shared statement is bound afresh on each call, so a previous timestamp never carries
        // over.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOlderThan.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, timestamp);
        __db.beginTransaction();
        try {
          // The count of deleted rows is dropped; the caller learns only that the delete finished.
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          // Released after endTransaction inside the finally, so the statement goes back for reuse
          // even when the delete throws.
          __preparedStmtOfDeleteOlderThan.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Flow<List<MelmetroVisit>> getAll() {
    final String _sql = "SELECT * FROM MelmetroVisit";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Emits every stored visit and re-queries whenever MelmetroVisit changes. An empty table gives
    // an empty list.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"MelmetroVisit"}, new Callable<List<MelmetroVisit>>() {
      @Override
      public List<MelmetroVisit> call() throws Exception {
        // The cursor is read fully into a list and closed in the finally below.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfVisitId = CursorUtil.getColumnIndexOrThrow(_cursor, "visitId");
          final int _cursorIndexOfFoursquareLocationId = CursorUtil.getColumnIndexOrThrow(_cursor, "foursquareLocationId");
          final int _cursorIndexOfArrivalTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "arrivalTimestamp");
          final int _cursorIndexOfFoursquareConfidence = CursorUtil.getColumnIndexOrThrow(_cursor, "foursquareConfidence");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
          final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
          final List<MelmetroVisit> _result = new ArrayList<MelmetroVisit>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final String _tmpVisitId;
            if (_cursor.isNull(_cursorIndexOfVisitId)) {
              _tmpVisitId = null;
            } else {
              _tmpVisitId = _cursor.getString(_cursorIndexOfVisitId);
            }
            final String _tmpFoursquareLocationId;
            if (_cursor.isNull(_cursorIndexOfFoursquareLocationId)) {
              _tmpFoursquareLocationId = null;
            } else {
              _tmpFoursquareLocationId = _cursor.getString(_cursorIndexOfFoursquareLocationId);
            }
            final long _tmpArrivalTimestamp;
            // Read without an isNull check, since bind always stores a value in this column.
            _tmpArrivalTimestamp = _cursor.getLong(_cursorIndexOfArrivalTimestamp);
            final String _tmpFoursquareConfidence;
            if (_cursor.isNull(_cursorIndexOfFoursquareConfidence)) {
              _tmpFoursquareConfidence = null;
            } else {
              _tmpFoursquareConfidence = _cursor.getString(_cursorIndexOfFoursquareConfidence);
            }
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            // A MelmetroVenue is always built, even when the name is NULL, so callers never see a null
            // venue.
            final MelmetroVenue _tmpVenue = new MelmetroVenue(_tmpName);
            final MelmetroLocation _tmpLocation;
            final double _tmpLatitude;
            _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
            final double _tmpLongitude;
            _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
            _tmpLocation = new MelmetroLocation(_tmpLatitude,_tmpLongitude);
            _result.add(new MelmetroVisit(_tmpVisitId,_tmpFoursquareLocationId,_tmpVenue,_tmpArrivalTimestamp,_tmpLocation,_tmpFoursquareConfidence));
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        // Releases the pooled query object when the callable is finalized.
        _statement.release();
      }
    });
  }

  @Override
  public Flow<MelmetroVisit> getLast() {
    // Picks the visit with the largest arrivalTimestamp. If several visits share that value,
    // SQLite does not fix which one is returned.
    final String _sql = "SELECT * FROM MelmetroVisit ORDER BY arrivalTimestamp DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"MelmetroVisit"}, new Callable<MelmetroVisit>() {
      @Override
      public MelmetroVisit call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfVisitId = CursorUtil.getColumnIndexOrThrow(_cursor, "visitId");
          final int _cursorIndexOfFoursquareLocationId = CursorUtil.getColumnIndexOrThrow(_cursor, "foursquareLocationId");
          final int _cursorIndexOfArrivalTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "arrivalTimestamp");
          final int _cursorIndexOfFoursquareConfidence = CursorUtil.getColumnIndexOrThrow(_cursor, "foursquareConfidence");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
          final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
          final MelmetroVisit _result;
          // At most one row comes back, so only the first row is read.
          if (_cursor.moveToFirst()) {
            final String _tmpVisitId;
            if (_cursor.isNull(_cursorIndexOfVisitId)) {
              _tmpVisitId = null;
            } else {
              _tmpVisitId = _cursor.getString(_cursorIndexOfVisitId);
            }
            final String _tmpFoursquareLocationId;
            if (_cursor.isNull(_cursorIndexOfFoursquareLocationId)) {
              _tmpFoursquareLocationId = null;
            } else {
              _tmpFoursquareLocationId = _cursor.getString(_cursorIndexOfFoursquareLocationId);
            }
            final long _tmpArrivalTimestamp;
            _tmpArrivalTimestamp = _cursor.getLong(_cursorIndexOfArrivalTimestamp);
            final String _tmpFoursquareConfidence;
            if (_cursor.isNull(_cursorIndexOfFoursquareConfidence)) {
              _tmpFoursquareConfidence = null;
            } else {
              _tmpFoursquareConfidence = _cursor.getString(_cursorIndexOfFoursquareConfidence);
            }
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            // Venue and location are built the same way as in getAll, so the same null handling
            // applies to the single result.
            final MelmetroVenue _tmpVenue = new MelmetroVenue(_tmpName);
            final MelmetroLocation _tmpLocation;
            final double _tmpLatitude;
            _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
            final double _tmpLongitude;
            _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
            _tmpLocation = new MelmetroLocation(_tmpLatitude,_tmpLongitude);
            _result = new MelmetroVisit(_tmpVisitId,_tmpFoursquareLocationId,_tmpVenue,_tmpArrivalTimestamp,_tmpLocation,_tmpFoursquareConfidence);
          } else {
            // An empty table emits null, so collectors must accept a null MelmetroVisit.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        // Same release as in getAll.
        _statement.release();
      }
    });
  }
}

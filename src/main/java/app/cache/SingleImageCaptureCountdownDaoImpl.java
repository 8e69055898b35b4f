/*
 * Stores countdown records looked up by product family id through Room, with a batch
 * insert-or-replace, a delete by product family id, and a Flow that watches a single record.
 * Inserts and deletes suspend through CoroutinesRoom.execute, and each runs in its own
 * transaction. The flow from getByProductFamilyId is registered on the SingleImageCaptureCountdown
 * table, so it queries again after each such write and emits the current record or null.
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

import app.offer.SingleImageCaptureCountdown;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

public final class SingleImageCaptureCountdownDaoImpl implements SingleImageCaptureCountdownDao {
  public final RoomDatabase database;

  /**
   * A row that conflicts on a unique or primary key is replaced rather than rejected, so
   * re-inserting a countdown for an existing key overwrites its timestamp and skip flag.
   */
  public final EntityInsertionAdapter<SingleImageCaptureCountdown> insertionAdapter;

  public final SharedSQLiteStatement deleteStatement;

  public SingleImageCaptureCountdownDaoImpl(final RoomDatabase __db) {
    this.database = __db;
    this.insertionAdapter = new EntityInsertionAdapter<SingleImageCaptureCountdown>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `SingleImageCaptureCountdown` (`productFamilyId`,`timestamp`,`userManualSkip`) VALUES (?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt,
          final SingleImageCaptureCountdown value) {
        if (value.getProductFamilyId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getProductFamilyId());
        }
        // The timestamp is a boxed Long, so null is kept as SQL NULL and read back as null.
        if (value.getTimestamp() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getTimestamp());
        }
        final int _tmp;
        // The boolean is stored as an integer, with true written as 1 and false as 0.
        _tmp = value.isUserManualSkip() ? 1 : 0;
        stmt.bindLong(3, _tmp);
      }
    };
    // One compiled delete with a single placeholder, rebound with the given id on every call to
    // delete.
    this.deleteStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM SingleImageCaptureCountdown WHERE productFamilyId=?";
        return _query;
      }
    };
  }

  @Override
  public Object insert(final SingleImageCaptureCountdown[] items,
      final Continuation<? super Unit> completion) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        database.beginTransaction();
        try {
          // All items share one transaction, so a failure on any item rolls back the whole batch.
          insertionAdapter.insert(items);
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, completion);
  }

  @Override
  public Object delete(final String productFamilyId, final Continuation<? super Unit> completion) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The id is bound before the transaction begins; a null id binds NULL, which
        // productFamilyId=? never matches, so nothing is deleted.
        final SupportSQLiteStatement _stmt = deleteStatement.acquire();
        int _argIndex = 1;
        if (productFamilyId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, productFamilyId);
        }
        database.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
          // Releasing after endTransaction returns the statement for reuse whether or not the
          // delete threw.
          deleteStatement.release(_stmt);
        }
      }
    }, completion);
  }

  @Override
  public Flow<SingleImageCaptureCountdown> getByProductFamilyId(
      final String productFamilyId) {
    final String _sql = "SELECT * FROM SingleImageCaptureCountdown WHERE productFamilyId=?";
    // The id is bound once, so every re-run of the flow queries the same product family.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (productFamilyId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, productFamilyId);
    }
    return CoroutinesRoom.createFlow(database, false, new String[] {"SingleImageCaptureCountdown"}, new Callable<SingleImageCaptureCountdown>() {
      @Override
      public SingleImageCaptureCountdown call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfProductFamilyId = CursorUtil.getColumnIndexOrThrow(_cursor, "productFamilyId");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfUserManualSkip = CursorUtil.getColumnIndexOrThrow(_cursor, "userManualSkip");
          final SingleImageCaptureCountdown _result;
          // Only the first row is mapped and any further rows are ignored; if the query matches
          // nothing, including when productFamilyId is null, the flow emits null.
          if(_cursor.moveToFirst()) {
            final String _tmpProductFamilyId;
            if (_cursor.isNull(_cursorIndexOfProductFamilyId)) {
              _tmpProductFamilyId = null;
            } else {
              _tmpProductFamilyId = _cursor.getString(_cursorIndexOfProductFamilyId);
            }
            final Long _tmpTimestamp;
            if (_cursor.isNull(_cursorIndexOfTimestamp)) {
              _tmpTimestamp = null;
            } else {
              _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            }
            final boolean _tmpUserManualSkip;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfUserManualSkip);
            // Any nonzero stored value reads as true, e.g. 1 or 2 both give true and 0 gives
            // false.
            _tmpUserManualSkip = _tmp != 0;
            _result = new SingleImageCaptureCountdown(_tmpProductFamilyId,_tmpTimestamp,_tmpUserManualSkip);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The query stays bound for the lifetime of the flow
      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Returns an empty list since the String, Long and boolean columns need no converter here.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}

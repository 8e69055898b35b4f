/*
 * Caches PromoUnit rows, each with a promoUnitId, a timestamp and three optional text fields, and
 * streams them back as a list. insert writes a batch through an INSERT OR REPLACE adapter in one
 * transaction, and clear deletes every row through a reused DELETE statement; both run on the
 * calling thread. getAll returns a Flow that re-reads the whole table whenever it is invalidated.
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

import app.storelisting.PromoUnit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlinx.coroutines.flow.Flow;

public final class PromoUnitDaoImpl implements PromoUnitDao {
  public final RoomDatabase __db;

  /**
   * INSERT OR REPLACE adapter, so a promo unit that clashes with an existing row on a unique key
   * replaces that row.
   */
  public final EntityInsertionAdapter<PromoUnit> __insertionAdapterOfPromoUnit;

  /**
   * Compiled once and shared by every clear call; each call must release it after use.
   */
  public final SharedSQLiteStatement __preparedStmtOfClear;

  public PromoUnitDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPromoUnit = new EntityInsertionAdapter<PromoUnit>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `PromoUnit` (`promoUnitId`,`timestamp`,`priority`,`mainImageUrl`,`skLink`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, PromoUnit entity) {
        // promoUnitId and timestamp are primitives and are bound on every call; the three text
        // fields below bind NULL when absent.
        statement.bindLong(1, entity.getPromoUnitId());
        statement.bindLong(2, entity.getTimestamp());
        // priority is stored as text, not as a number.
        if (entity.getPriority() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getPriority());
        }
        if (entity.getMainImageUrl() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getMainImageUrl());
        }
        if (entity.getSkLink() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getSkLink());
        }
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM PromoUnit";
        return _query;
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insert(final PromoUnit... promoUnit) {
    // Room rejects this blocking call when the thread is inside a suspending Room transaction.
    __db.assertNotSuspendingTransaction();
    // One transaction per call, so a batch is either fully written or, if any unit fails, fully
    // rolled back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfPromoUnit.insert(promoUnit);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clear() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction begins so the same compiled DELETE is reused across calls.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after endTransaction and inside finally, so the statement goes back even when the
      // delete throws.
      __preparedStmtOfClear.release(_stmt);
    }
  }

  @Override
  public Flow<List<PromoUnit>> getAll() {
    final String _sql = "SELECT * FROM PromoUnit";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // false leaves the read outside a transaction; the table name array tells Room to re-run call
    // after insert or clear.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"PromoUnit"}, new Callable<List<PromoUnit>>() {
      @Override
      public List<PromoUnit> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Indexes are looked up by column name on each run; a missing column throws rather than
          // reading the wrong one.
          final int _cursorIndexOfPromoUnitId = CursorUtil.getColumnIndexOrThrow(_cursor, "promoUnitId");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
          final int _cursorIndexOfMainImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "mainImageUrl");
          final int _cursorIndexOfSkLink = CursorUtil.getColumnIndexOrThrow(_cursor, "skLink");
          // Pre-sized to the row count; an empty table yields an empty list, not null.
          final List<PromoUnit> _result = new ArrayList<PromoUnit>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final PromoUnit _item;
            final long _tmpPromoUnitId;
            _tmpPromoUnitId = _cursor.getLong(_cursorIndexOfPromoUnitId);
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            final String _tmpPriority;
            // Each text column is checked with isNull so a stored NULL comes back as null,
            // mirroring bindNull on insert.
            if (_cursor.isNull(_cursorIndexOfPriority)) {
              _tmpPriority = null;
            } else {
              _tmpPriority = _cursor.getString(_cursorIndexOfPriority);
            }
            final String _tmpMainImageUrl;
            if (_cursor.isNull(_cursorIndexOfMainImageUrl)) {
              _tmpMainImageUrl = null;
            } else {
              _tmpMainImageUrl = _cursor.getString(_cursorIndexOfMainImageUrl);
            }
            final String _tmpSkLink;
            if (_cursor.isNull(_cursorIndexOfSkLink)) {
              _tmpSkLink = null;
            } else {
              _tmpSkLink = _cursor.getString(_cursorIndexOfSkLink);
            }
            // Arguments follow the constructor's parameter order, which matches the INSERT column
            // order.
            _item = new PromoUnit(_tmpPromoUnitId,_tmpTimestamp,_tmpPriority,_tmpMainImageUrl,_tmpSkLink);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closed in finally so a mapping failure does not leak the cursor.
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        // Returns the pooled query once the Flow's Callable is finalized, since call may run many
        // times over the Flow's life.
        _statement.release();
      }
    });
  }
}

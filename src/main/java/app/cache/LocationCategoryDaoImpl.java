/*
 * Caches LocationCategory rows, each a categoryId with an optional categoryName, and streams them
 * back. insert writes a batch through an INSERT OR REPLACE adapter on the calling thread,
 * deleteAll empties the table as a suspend call run through Room's coroutine support, and getAll
 * returns a Flow that re-reads the table after either write.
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

import app.storelisting.LocationCategory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

public final class LocationCategoryDaoImpl implements LocationCategoryDao {
  public final RoomDatabase __db;

  /**
   * INSERT OR REPLACE means a row that clashes with an existing one on a unique key replaces it
   * instead of raising an error.
   */
  public final EntityInsertionAdapter<LocationCategory> __insertionAdapterOfLocationCategory;

  public final SharedSQLiteStatement __preparedStmtOfClear;

  public LocationCategoryDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLocationCategory = new EntityInsertionAdapter<LocationCategory>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `LocationCategory` (`categoryId`,`categoryName`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, LocationCategory entity) {
        // categoryId is a primitive and is bound on every call; only categoryName can be NULL.
        statement.bindLong(1, entity.getCategoryId());
        if (entity.getCategoryName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getCategoryName());
        }
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM LocationCategory";
        return _query;
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insert(final LocationCategory... locationCategory) {
    __db.assertNotSuspendingTransaction();
    // One transaction covers the whole batch, so a failure part way leaves none of the categories
    // written.
    __db.beginTransaction();
    try {
      __insertionAdapterOfLocationCategory.insert(locationCategory);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Object deleteAll(final Continuation<? super Unit> $completion) {
    // true makes Room run the Callable inside a transaction on its coroutine dispatcher rather
    // than on the caller's thread.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // Acquired inside the Callable so the shared statement is only held while the delete runs.
        final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          // Returned before the finally block runs, so the transaction is ended and the statement
          // released before the caller resumes.
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfClear.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Flow<List<LocationCategory>> getAll() {
    final String _sql = "SELECT * FROM LocationCategory";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Re-runs call and emits a new list whenever the LocationCategory table is invalidated,
    // including by insert and deleteAll above.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"LocationCategory"}, new Callable<List<LocationCategory>>() {
      @Override
      public List<LocationCategory> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfCategoryIdValue = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryId");
          final int _cursorIndexOfCategoryNameValue = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryName");
          final List<LocationCategory> _result = new ArrayList<LocationCategory>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final LocationCategory _item;
            final long _tmpCategoryIdValue;
            // Read as long to match the bindLong used on insert.
            _tmpCategoryIdValue = _cursor.getLong(_cursorIndexOfCategoryIdValue);
            final String _tmpCategoryNameValue;
            // isNull is checked first so a stored NULL comes back as a null name, mirroring
            // bindNull on insert.
            if (_cursor.isNull(_cursorIndexOfCategoryNameValue)) {
              _tmpCategoryNameValue = null;
            } else {
              _tmpCategoryNameValue = _cursor.getString(_cursorIndexOfCategoryNameValue);
            }
            _item = new LocationCategory(_tmpCategoryIdValue,_tmpCategoryNameValue);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        // Returns the pooled query once the Flow's Callable is finalized rather than after a
        // single run.
        _statement.release();
      }
    });
  }
}

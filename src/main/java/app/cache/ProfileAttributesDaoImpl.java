/*
 * Stores ProfileAttributes records, each an integer id with an optional age and an optional
 * gender, and streams one of them back. insert writes through an INSERT OR REPLACE adapter and
 * clear deletes every row; both block on the calling thread inside their own transaction. get
 * returns a Flow that reads a single row, re-reads it after each change to the table, and emits
 * null when the table is empty.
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

import app.profile.ProfileAttributes;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlinx.coroutines.flow.Flow;

public final class ProfileAttributesDaoImpl implements ProfileAttributesDao {
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<ProfileAttributes> __insertionAdapterOfProfileAttributes;

  public final SharedSQLiteStatement __preparedStmtOfClear;

  public ProfileAttributesDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // INSERT OR REPLACE lets a record that clashes with an existing row on a unique key overwrite
    // it instead of failing.
    this.__insertionAdapterOfProfileAttributes = new EntityInsertionAdapter<ProfileAttributes>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `ProfileAttributes` (`id`,`age`,`gender`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, ProfileAttributes entity) {
        // id is a primitive and is bound on every call; age is a boxed Integer, unboxed into
        // bindLong only after the null check.
        statement.bindLong(1, entity.getId());
        if (entity.getAge() == null) {
          statement.bindNull(2);
        } else {
          statement.bindLong(2, entity.getAge());
        }
        if (entity.getGender() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getGender());
        }
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM ProfileAttributes";
        return _query;
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insert(final ProfileAttributes... profileAttributes) {
    __db.assertNotSuspendingTransaction();
    // One transaction covers the whole varargs batch, so a failure rolls back all of it.
    __db.beginTransaction();
    try {
      __insertionAdapterOfProfileAttributes.insert(profileAttributes);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clear() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released in finally after it ends, so the shared
    // statement goes back even if the delete fails.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClear.release(_stmt);
    }
  }

  @Override
  public Flow<ProfileAttributes> get() {
    // LIMIT 1 with no ORDER BY, so when several rows exist SQLite decides which one is read.
    final String _sql = "SELECT * FROM ProfileAttributes LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Re-runs call whenever the ProfileAttributes table is invalidated, including by insert and
    // clear above.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"ProfileAttributes"}, new Callable<ProfileAttributes>() {
      @Override
      public ProfileAttributes call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfProfileIdValue = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfAgeOrNull = CursorUtil.getColumnIndexOrThrow(_cursor, "age");
          final int _cursorIndexOfGenderValue = CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
          final ProfileAttributes _result;
          // moveToFirst returns false on an empty table; the Flow then emits null instead of
          // throwing.
          if (_cursor.moveToFirst()) {
            final int _tmpProfileIdValue;
            _tmpProfileIdValue = _cursor.getInt(_cursorIndexOfProfileIdValue);
            final Integer _tmpAgeOrNull;
            // isNull is checked first so a missing age stays a null Integer, mirroring bindNull on
            // insert.
            if (_cursor.isNull(_cursorIndexOfAgeOrNull)) {
              _tmpAgeOrNull = null;
            } else {
              _tmpAgeOrNull = _cursor.getInt(_cursorIndexOfAgeOrNull);
            }
            final String _tmpGenderValue;
            if (_cursor.isNull(_cursorIndexOfGenderValue)) {
              _tmpGenderValue = null;
            } else {
              _tmpGenderValue = _cursor.getString(_cursorIndexOfGenderValue);
            }
            _result = new ProfileAttributes(_tmpProfileIdValue,_tmpAgeOrNull,_tmpGenderValue);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        // Returns the pooled query once the Flow's Callable is finalized rather than after one
        // run.
        _statement.release();
      }
    });
  }
}

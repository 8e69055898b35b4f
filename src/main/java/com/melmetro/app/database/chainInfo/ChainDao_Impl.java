/*
 * Implements the chain DAO over a Room database, mapping ChainInfo2 objects to rows of the chains
 * table. The constructor builds one prepared-statement adapter for each kind of write
 * (insert-or-replace, delete by chainId, full update by chainId, delete-all). Each write method
 * runs its adapter inside CoroutinesRoom.execute with its own begin, commit and end transaction.
 * getAllChains reads every row back into an array and turns the integer flags back into booleans.
 * The column order in the SQL, the bind positions and the constructor arguments must stay in step,
 * because binding is by position while reading is by column name.
 */
package com.melmetro.app.database.chainInfo;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import androidx.room.util.DBUtil;

public final class ChainDao_Impl implements ChainInfoDao {
  /**
   * Database that every adapter and statement below is bound to; all transactions in this class
   * begin and end on it.
   */
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<ChainInfo2> __insertionAdapterOfChainInfo2;

  public final EntityDeletionOrUpdateAdapter<ChainInfo2> __deletionAdapterOfChainInfo2;

  public final EntityDeletionOrUpdateAdapter<ChainInfo2> __updateAdapterOfChainInfo2;

  public final SharedSQLiteStatement __preparedStmtOfClearAll;

  public ChainDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // OR REPLACE means inserting a chain whose chainId already exists overwrites that row instead
    // of failing.
    this.__insertionAdapterOfChainInfo2 = new EntityInsertionAdapter<ChainInfo2>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `chains` (`chainId`,`isOnline`,`chainName`,`chainWhiteLogoImageUrl`,`chainLogoImageUrl`,`isFavorite`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, ChainInfo2 value) {
        // Nullable strings are bound as SQL NULL rather than passed as a null string; getAllChains
        // turns a NULL column back into null.
        if (value.getChainIdentifier() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getChainIdentifier());
        }
        final int _tmp;
        // Booleans are stored as integers, true as 1 and false as 0; getAllChains treats any
        // non-zero value as true.
        _tmp = value.isConnected() ? 1 : 0;
        stmt.bindLong(2, _tmp);
        if (value.getChainTitle() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getChainTitle());
        }
        if (value.getWhiteLogoImageUrl() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getWhiteLogoImageUrl());
        }
        if (value.getLogoImageUrl() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getLogoImageUrl());
        }
        final int _tmp_1;
        _tmp_1 = value.isChainFavorite() ? 1 : 0;
        stmt.bindLong(6, _tmp_1);
      }
    };
    // Only the chainId of the passed object matters for deletion; its other fields are ignored,
    // and an id with no matching row deletes nothing.
    this.__deletionAdapterOfChainInfo2 = new EntityDeletionOrUpdateAdapter<ChainInfo2>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `chains` WHERE `chainId` = ?";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, ChainInfo2 value) {
        if (value.getChainIdentifier() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getChainIdentifier());
        }
      }
    };
    // Rewrites every column of the row whose chainId equals the object's id; OR ABORT makes a
    // constraint violation fail the statement instead of skipping it.
    this.__updateAdapterOfChainInfo2 = new EntityDeletionOrUpdateAdapter<ChainInfo2>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `chains` SET `chainId` = ?,`isOnline` = ?,`chainName` = ?,`chainWhiteLogoImageUrl` = ?,`chainLogoImageUrl` = ?,`isFavorite` = ? WHERE `chainId` = ?";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, ChainInfo2 value) {
        if (value.getChainIdentifier() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getChainIdentifier());
        }
        final int _tmp;
        _tmp = value.isConnected() ? 1 : 0;
        stmt.bindLong(2, _tmp);
        if (value.getChainTitle() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getChainTitle());
        }
        if (value.getWhiteLogoImageUrl() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getWhiteLogoImageUrl());
        }
        if (value.getLogoImageUrl() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getLogoImageUrl());
        }
        final int _tmp_1;
        _tmp_1 = value.isChainFavorite() ? 1 : 0;
        stmt.bindLong(6, _tmp_1);
        // Position 7 is the WHERE key and reuses the id bound at position 1, so this update can
        // never move a row to a different chainId.
        if (value.getChainIdentifier() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getChainIdentifier());
        }
      }
    };
    // Compiled once and reused across deleteAll calls; each use must acquire the statement and
    // release it back when done.
    this.__preparedStmtOfClearAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM chains";
        return _query;
      }
    };
  }

  /**
   * No type converters are needed because every column is a plain string or integer.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public Object insertOrReplace(final ChainInfo2 chainInfo,
      final Continuation<? super Unit> continuation) {
    // The true flag marks the work as transactional for Room's coroutine dispatch; the Callable
    // runs off the caller's thread and resumes the continuation with Unit.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // If the adapter throws, setTransactionSuccessful is skipped and endTransaction in the
        // finally rolls the change back, so a failed write leaves the table unchanged.
        __db.beginTransaction();
        try {
          __insertionAdapterOfChainInfo2.insert(chainInfo);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object delete(final ChainInfo2 chainInfo, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __deletionAdapterOfChainInfo2.handle(chainInfo);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object update(final ChainInfo2 chainInfo,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // An object whose chainId has no row updates nothing and raises no error.
          __updateAdapterOfChainInfo2.handle(chainInfo);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object deleteAll(final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // Acquired before the transaction and released in the finally after it ends, so the shared
        // statement goes back even if the delete throws.
        final androidx.sqlite.db.SupportSQLiteStatement _stmt = __preparedStmtOfClearAll.acquire();
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfClearAll.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object getAllChains(final Continuation<? super ChainInfo2[]> continuation) {
    final String _sql = "SELECT * FROM chains";
    // Zero bind arguments because the query has no placeholders; the pooled statement is released
    // in the finally below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The cancellation signal lets the running query be interrupted if the calling coroutine is
    // cancelled.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false means this read does not open a transaction.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<ChainInfo2[]>() {
      @Override
      public ChainInfo2[] call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indexes are looked up by name once before the loop; a missing column throws
          // instead of reading the wrong field.
          final int _cursorIndexOfChainIdentifier = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "chainId");
          final int _cursorIndexOfIsConnected = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "isOnline");
          final int _cursorIndexOfChainTitle = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "chainName");
          final int _cursorIndexOfWhiteLogoImageUrl = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "chainWhiteLogoImageUrl");
          final int _cursorIndexOfLogoImageUrl = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "chainLogoImageUrl");
          final int _cursorIndexOfIsChainFavorite = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
          // The array is sized from the row count up front and filled in cursor order; an empty
          // table yields a zero-length array.
          final ChainInfo2[] _result = new ChainInfo2[_cursor.getCount()];
          int _index = 0;
          while(_cursor.moveToNext()) {
            final String _tmpChainIdentifier;
            if (_cursor.isNull(_cursorIndexOfChainIdentifier)) {
              _tmpChainIdentifier = null;
            } else {
              _tmpChainIdentifier = _cursor.getString(_cursorIndexOfChainIdentifier);
            }
            final boolean _tmpIsConnected;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsConnected);
            _tmpIsConnected = _tmp != 0;
            final String _tmpChainTitle;
            if (_cursor.isNull(_cursorIndexOfChainTitle)) {
              _tmpChainTitle = null;
            } else {
              _tmpChainTitle = _cursor.getString(_cursorIndexOfChainTitle);
            }
            final String _tmpWhiteLogoImageUrl;
            if (_cursor.isNull(_cursorIndexOfWhiteLogoImageUrl)) {
              _tmpWhiteLogoImageUrl = null;
            } else {
              _tmpWhiteLogoImageUrl = _cursor.getString(_cursorIndexOfWhiteLogoImageUrl);
            }
            final String _tmpLogoImageUrl;
            if (_cursor.isNull(_cursorIndexOfLogoImageUrl)) {
              _tmpLogoImageUrl = null;
            } else {
              _tmpLogoImageUrl = _cursor.getString(_cursorIndexOfLogoImageUrl);
            }
            final boolean _tmpIsChainFavorite;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsChainFavorite);
            _tmpIsChainFavorite = _tmp_1 != 0;
            // Argument order follows ChainInfo2's constructor: id, isOnline, name, white logo URL,
            // logo URL, favorite.
            _result[_index] = new ChainInfo2(_tmpChainIdentifier,_tmpIsConnected,_tmpChainTitle,_tmpWhiteLogoImageUrl,_tmpLogoImageUrl,_tmpIsChainFavorite);
            _index++;
          }
          return _result;
        } finally {
          // Closing the cursor and releasing the pooled query happen even when reading a row
          // throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }
}

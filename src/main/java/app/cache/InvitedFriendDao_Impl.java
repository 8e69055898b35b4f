/*
 * Stores InvitedFriend records in the InvitedFriend table of a Room database and streams them
 * back. One RoomDatabase is shared by a reusable DELETE statement, an upsertion adapter pairing an
 * INSERT with an UPDATE keyed on userId, and a query that rebuilds each row as an InvitedFriend.
 * insert and clear are blocking calls that each run in their own transaction. getAll returns a
 * Flow that Room re-runs whenever the InvitedFriend table is invalidated, so writes made through
 * insert or clear reach its collectors.
 */
package app.cache;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.EntityUpsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.lookbook.model.InvitedFriend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlinx.coroutines.flow.Flow;

public final class InvitedFriendDao_Impl implements InvitedFriendDao {
  /**
   * Database that every statement, adapter and query here runs against, and the object that owns
   * the transactions begun below.
   */
  public final RoomDatabase __db;

  public final EntityUpsertionAdapter<InvitedFriend> __upsertionAdapterOfInvitedFriend;

  /**
   * Compiled once and reused by clear; acquire hands out the shared statement and release must
   * give it back, which clear does in its finally block.
   */
  public final SharedSQLiteStatement __preparedStmtOfClear;

  public InvitedFriendDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM InvitedFriend";
        return _query;
      }
    };
    // Inserts a friend, or updates the row with the same userId if it already exists
    this.__upsertionAdapterOfInvitedFriend = new EntityUpsertionAdapter<InvitedFriend>(new EntityInsertionAdapter<InvitedFriend>(__db) {
      // The INSERT has no conflict clause, so a duplicate userId raises a unique-constraint error,
      // which Room's upsertion adapter answers by running the UPDATE adapter instead.
      @Override
      public String createQuery() {
        return "INSERT INTO `InvitedFriend` (`userId`,`name`,`kicksAward`,`kicksAwarded`,`timeLeftInMillis`,`joinedTimestamp`) VALUES (?,?,?,?,?,?)";
      }

      // Slots follow the INSERT column list; nullable strings get bindNull, and kicksAwarded is
      // stored as 1 for true and 0 for false because SQLite has no boolean type.
      @Override
      public void bind(SupportSQLiteStatement statement, InvitedFriend entity) {
        if (entity.getUserId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getUserId());
        }
        if (entity.getName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getName());
        }
        statement.bindLong(3, entity.getKicksAward());
        final int _tmp = entity.getKicksAwarded() ? 1 : 0;
        statement.bindLong(4, _tmp);
        statement.bindLong(5, entity.getTimeLeftInMillis());
        statement.bindLong(6, entity.getJoinedTimestamp());
      }
    }, new EntityDeletionOrUpdateAdapter<InvitedFriend>(__db) {
      @Override
      public String createQuery() {
        // userId is both set (slot 1) and matched (slot 7), so the existing row is rewritten in
        // place with its key unchanged.
        return "UPDATE `InvitedFriend` SET `userId` = ?,`name` = ?,`kicksAward` = ?,`kicksAwarded` = ?,`timeLeftInMillis` = ?,`joinedTimestamp` = ? WHERE `userId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, InvitedFriend entity) {
        if (entity.getUserId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getUserId());
        }
        if (entity.getName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getName());
        }
        statement.bindLong(3, entity.getKicksAward());
        final int _tmp = entity.getKicksAwarded() ? 1 : 0;
        statement.bindLong(4, _tmp);
        statement.bindLong(5, entity.getTimeLeftInMillis());
        statement.bindLong(6, entity.getJoinedTimestamp());
        // Slot 7 feeds the WHERE clause; a null userId binds NULL, and since userId = NULL never
        // matches in SQL, such an entity updates no row.
        if (entity.getUserId() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getUserId());
        }
      }
    });
  }

  /**
   * Lists no type converters, because every column maps straight onto a SQLite text or integer
   * value.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insert(final InvitedFriend... invitedFriend) {
    // Room rejects this blocking call when the thread is inside a suspending Room transaction.
    __db.assertNotSuspendingTransaction();
    // The whole varargs batch shares one transaction: if any entity fails, endTransaction runs
    // without setTransactionSuccessful and the batch rolls back. An empty array commits an empty
    // transaction.
    __db.beginTransaction();
    try {
      __upsertionAdapterOfInvitedFriend.upsert(invitedFriend);
      __db.setTransactionSuccessful();
    } finally {
      // Reached even when upsert throws; the transaction then ends unmarked and is rolled back.
      __db.endTransaction();
    }
  }

  @Override
  public void clear() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction begins and released only after it ends, so the shared
    // statement is not handed back while still in use.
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
  public Flow<List<InvitedFriend>> getAll() {
    final String _sql = "SELECT * FROM InvitedFriend";
    // The query takes no arguments, so the pooled query is acquired with zero bind slots.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // false leaves the read outside a transaction; the table name array tells Room which changes
    // should re-run call and emit a fresh list.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"InvitedFriend"}, new Callable<List<InvitedFriend>>() {
      @Override
      public List<InvitedFriend> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Indexes are looked up by column name on each run; a missing column throws rather than
          // reading the wrong one.
          final int _cursorIndexOfUserIdText = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
          final int _cursorIndexOfNameText = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfKicksAwardAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "kicksAward");
          final int _cursorIndexOfKicksAwardedFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "kicksAwarded");
          final int _cursorIndexOfTimeLeft = CursorUtil.getColumnIndexOrThrow(_cursor, "timeLeftInMillis");
          final int _cursorIndexOfJoinedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "joinedTimestamp");
          // Pre-sized to the row count; an empty table yields an empty list, not null.
          final List<InvitedFriend> _result = new ArrayList<InvitedFriend>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final InvitedFriend _item;
            final String _tmpUserIdText;
            if (_cursor.isNull(_cursorIndexOfUserIdText)) {
              _tmpUserIdText = null;
            } else {
              _tmpUserIdText = _cursor.getString(_cursorIndexOfUserIdText);
            }
            final String _tmpNameText;
            if (_cursor.isNull(_cursorIndexOfNameText)) {
              _tmpNameText = null;
            } else {
              _tmpNameText = _cursor.getString(_cursorIndexOfNameText);
            }
            final int _tmpKicksAwardAmount;
            _tmpKicksAwardAmount = _cursor.getInt(_cursorIndexOfKicksAwardAmount);
            final boolean _tmpKicksAwardedFlag;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfKicksAwardedFlag);
            // Any nonzero stored value reads as true, matching the 1/0 written by bind.
            _tmpKicksAwardedFlag = _tmp != 0;
            final int _tmpTimeLeft;
            _tmpTimeLeft = _cursor.getInt(_cursorIndexOfTimeLeft);
            final long _tmpJoinedTime;
            _tmpJoinedTime = _cursor.getLong(_cursorIndexOfJoinedTime);
            _item = new InvitedFriend(_tmpUserIdText,_tmpNameText,_tmpKicksAwardAmount,_tmpKicksAwardedFlag,_tmpTimeLeft,_tmpJoinedTime);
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
        // Hands the pooled query back when the Callable is finalized, because the Flow may run
        // call many times and cannot release it after the first run.
        _statement.release();
      }
    });
  }
}

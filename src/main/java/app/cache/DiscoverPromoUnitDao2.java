/*
 * Keeps DiscoverPromoUnit rows in a Room table. insert writes any number of units in one
 * transaction, clear empties the table, and getAll exposes the table as a Flow of lists that is
 * queried again after each change. The insertion adapter and the DELETE statement are created once
 * per instance and shared across calls, so the bind order in the adapter must stay aligned with
 * the column list in its query. promoUnitId and timestamp are stored as integers and the remaining
 * fields as nullable text.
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

import app.discover.DiscoverPromoUnit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlinx.coroutines.flow.Flow;

public final class DiscoverPromoUnitDao2 implements DiscoverPromoUnitDao {
    public final RoomDatabase __db;

    public final EntityInsertionAdapter<DiscoverPromoUnit> __insertionAdapterOfDiscoverPromoUnit;

    public final SharedSQLiteStatement __preparedStmtOfClear;

    public DiscoverPromoUnitDao2(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfDiscoverPromoUnit = new EntityInsertionAdapter<DiscoverPromoUnit>(__db) {
            @Override
            public void bind(SupportSQLiteStatement stmt, DiscoverPromoUnit value) {
                // promoUnitId and timestamp are primitives and are always bound, while the three
                // string fields bind NULL when absent. Indices 1 to 5 follow the column order in
                // createQuery.
                stmt.bindLong(1, value.getPromoUnitId());
                stmt.bindLong(2, value.getTimestamp());
                if (value.getPriority() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getPriority());
                }
                if (value.getMainImageUrl() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getMainImageUrl());
                }
                if (value.getSkLink() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getSkLink());
                }
            }

            @Override
            public String createQuery() {
                // On a key conflict SQLite deletes the old row and inserts this one, so saving a
                // unit that is already present replaces every column instead of raising an error.
                return "INSERT OR REPLACE INTO `DiscoverPromoUnit` (`promoUnitId`,`timestamp`,`priority`,`mainImageUrl`,`skLink`) VALUES (?,?,?,?,?)";
            }
        };
        this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM DiscoverPromoUnit";
            }
        };
    }

    @java.lang.Override()
    public void insert(final DiscoverPromoUnit... promoUnits) {
        __db.assertNotSuspendingTransaction();
        // The transaction commits only if setTransactionSuccessful is reached, so an exception on
        // any unit rolls back the whole batch in endTransaction.
        __db.beginTransaction();
        try {
            __insertionAdapterOfDiscoverPromoUnit.insert(promoUnits);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @java.lang.Override()
    public void clear() {
        __db.assertNotSuspendingTransaction();
        // Acquired before the transaction starts and released last in finally, so the shared
        // statement is returned even when the delete or the commit throws.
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

    @java.lang.Override()
    public Flow<List<DiscoverPromoUnit>> getAll() {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM DiscoverPromoUnit", 0);
        // Passing the DiscoverPromoUnit table name makes Room run call again after each write to
        // that table, including insert and clear above, and emit the new list.
        return CoroutinesRoom.createFlow(__db, false, new String[]{"DiscoverPromoUnit"}, new Callable<List<DiscoverPromoUnit>>() {
            @Override
            public List<DiscoverPromoUnit> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                final List<DiscoverPromoUnit> _result;
                try {
                    final int _cursorIndexOfPromoUnitId = CursorUtil.getColumnIndexOrThrow(_cursor, "promoUnitId");
                    final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
                    final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
                    final int _cursorIndexOfMainImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "mainImageUrl");
                    final int _cursorIndexOfSkLink = CursorUtil.getColumnIndexOrThrow(_cursor, "skLink");
                    // Capacity comes from the cursor's row count; with no rows the Flow emits an
                    // empty list.
                    _result = new ArrayList<>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        // The two integer columns are read without a null check, unlike the three
                        // text columns.
                        final long _tmpPromoUnitId = _cursor.getLong(_cursorIndexOfPromoUnitId);
                        final long _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                        final String _tmpPriority = _cursor.isNull(_cursorIndexOfPriority) ? null : _cursor.getString(_cursorIndexOfPriority);
                        final String _tmpMainImageUrl = _cursor.isNull(_cursorIndexOfMainImageUrl) ? null : _cursor.getString(_cursorIndexOfMainImageUrl);
                        final String _tmpSkLink = _cursor.isNull(_cursorIndexOfSkLink) ? null : _cursor.getString(_cursorIndexOfSkLink);
                        // Argument order follows the DiscoverPromoUnit constructor, which here
                        // matches the column order.
                        _result.add(new DiscoverPromoUnit(_tmpPromoUnitId, _tmpTimestamp, _tmpPriority, _tmpMainImageUrl, _tmpSkLink));
                    }
                } finally {
                    _cursor.close();
                }
                return _result;
            }

            @Override
            public void finalize() {
                // Returns the pooled query once the callable is garbage collected; until then the
                // same statement serves every run of the Flow.
                _statement.release();
            }
        });
    }

    /**
     * Returns an empty list because none of these columns goes through a type converter.
     */
    public static final List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}

/*
 * Holds the EarnBonusKicksBanner table in Room and exposes at most one banner from it. insert
 * writes a single banner inside a transaction, and clear deletes every row. get returns a Flow
 * that reads the first row again whenever the table changes, and it emits null when the table is
 * empty. The id is written through nullif, so a banner whose id is 0 is inserted with NULL in
 * place of the id. The adapter and the delete statement are built in the constructor and reused
 * for the life of the instance.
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

import app.storelisting.EarnBonusKicksBanner;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlinx.coroutines.flow.Flow;

public final class EarnBonusKicksBannerDao2 implements EarnBonusKicksBannerDao {
    public final RoomDatabase __db;

    public final EntityInsertionAdapter<EarnBonusKicksBanner> __insertionAdapterOfEarnBonusKicksBanner;

    public final SharedSQLiteStatement __preparedStmtOfClear;

    public EarnBonusKicksBannerDao2(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfEarnBonusKicksBanner = new EntityInsertionAdapter<EarnBonusKicksBanner>(__db) {
            @Override
            public void bind(SupportSQLiteStatement stmt, EarnBonusKicksBanner value) {
                // Bind indices 1 to 7 follow the column list in createQuery. The three integer
                // fields are always bound, while the four text fields bind NULL when null.
                stmt.bindLong(1, value.getId());
                if (value.getFriendImageUrl() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getFriendImageUrl());
                }
                if (value.getFriendName() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getFriendName());
                }
                stmt.bindLong(4, value.getBonusAmountType());
                if (value.getSkLink() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getSkLink());
                }
                stmt.bindLong(6, value.getKickAmount());
                if (value.getDescriptionText() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getDescriptionText());
                }
            }

            // For example, bindLong(1, 0) turns the id into NULL through nullif, while an id of 12
            // is inserted as 12. Under OR REPLACE, an id of 12 replaces any row it clashes with on
            // a key.
            @Override
            public String createQuery() {
                // an id of 0 becomes NULL so SQLite assigns the key
                return "INSERT OR REPLACE INTO `EarnBonusKicksBanner` (`id`,`friendImageUrl`,`friendName`,`bonusAmountType`,`skLink`,`kickAmount`,`descriptionText`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
            }
        };
        // One compiled DELETE is shared by all clear calls, with acquire and release around each
        // use.
        this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM EarnBonusKicksBanner";
            }
        };
    }

    @java.lang.Override()
    public void insert(final EarnBonusKicksBanner banner) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        // Inserts one banner per call. If the insert throws, the transaction is never marked
        // successful, so endTransaction rolls it back.
        try {
            __insertionAdapterOfEarnBonusKicksBanner.insert(banner);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @java.lang.Override()
    public void clear() {
        __db.assertNotSuspendingTransaction();
        // Borrowed before beginTransaction and handed back after endTransaction in finally, so a
        // throw during the delete still returns the statement.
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
    public Flow<EarnBonusKicksBanner> get() {
        // LIMIT 1 has no ORDER BY, so if the table holds several banners, SQLite decides which one
        // comes back.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM EarnBonusKicksBanner LIMIT 1", 0);
        return CoroutinesRoom.createFlow(__db, false, new String[]{"EarnBonusKicksBanner"}, new Callable<EarnBonusKicksBanner>() {
            @Override
            public EarnBonusKicksBanner call() throws Exception {
                // Stays null when the cursor has no row, so the Flow emits null for an empty
                // table, for example right after clear.
                EarnBonusKicksBanner _result = null;
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfFriendImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "friendImageUrl");
                    final int _cursorIndexOfFriendName = CursorUtil.getColumnIndexOrThrow(_cursor, "friendName");
                    final int _cursorIndexOfBonusAmountType = CursorUtil.getColumnIndexOrThrow(_cursor, "bonusAmountType");
                    final int _cursorIndexOfSkLink = CursorUtil.getColumnIndexOrThrow(_cursor, "skLink");
                    final int _cursorIndexOfKickAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "kickAmount");
                    final int _cursorIndexOfDescriptionText = CursorUtil.getColumnIndexOrThrow(_cursor, "descriptionText");
                    // Only the first row is read; moveToFirst returns false on an empty result,
                    // and the mapping is skipped.
                    if (_cursor.moveToFirst()) {
                        // Integer columns are read directly, while text columns check isNull so
                        // that a NULL becomes a Java null.
                        final int _tmpId = _cursor.getInt(_cursorIndexOfId);
                        final String _tmpFriendImageUrl = _cursor.isNull(_cursorIndexOfFriendImageUrl) ? null : _cursor.getString(_cursorIndexOfFriendImageUrl);
                        final String _tmpFriendName = _cursor.isNull(_cursorIndexOfFriendName) ? null : _cursor.getString(_cursorIndexOfFriendName);
                        final int _tmpBonusAmountType = _cursor.getInt(_cursorIndexOfBonusAmountType);
                        final String _tmpSkLink = _cursor.isNull(_cursorIndexOfSkLink) ? null : _cursor.getString(_cursorIndexOfSkLink);
                        final int _tmpKickAmount = _cursor.getInt(_cursorIndexOfKickAmount);
                        final String _tmpDescriptionText = _cursor.isNull(_cursorIndexOfDescriptionText) ? null : _cursor.getString(_cursorIndexOfDescriptionText);
                        _result = new EarnBonusKicksBanner(_tmpId, _tmpFriendImageUrl, _tmpFriendName, _tmpBonusAmountType, _tmpSkLink, _tmpKickAmount, _tmpDescriptionText);
                    }
                } finally {
                    _cursor.close();
                }
                return _result;
            }

            @Override
            public void finalize() {
                // Returns the pooled query once the callable is garbage collected; every run of
                // the Flow before that reuses it.
                _statement.release();
            }
        });
    }

    /**
     * Returns an empty list because this entity has no converted columns.
     */
    public static final List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}

/*
 * Stores and reads DiscoverListing rows in a Room database, with the tile list kept in one text
 * column through Converters. insert and deleteAll each run their statement inside a transaction
 * that commits only if no exception is thrown. getAll returns a Flow that runs its SELECT again
 * whenever the DiscoverListing table changes. The insertion adapter and the delete statement are
 * built once in the constructor and reused by every call. The same Converters instance turns tiles
 * into text on write and back into a list on read.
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

import app.ads.convert.Converters;
import app.discover.DiscoverListing;
import app.discover.DiscoverTile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlinx.coroutines.flow.Flow;

public final class DiscoverListingDao2 implements DiscoverListingDao {
    public final RoomDatabase __db;

    public final EntityInsertionAdapter<DiscoverListing> __insertionAdapterOfDiscoverListing;

    /**
     * Shared by the insert binding and the getAll mapping, so tileListToJson and tileListFromJson
     * must stay inverse for tiles to survive a round trip.
     */
    public final Converters __converters = new Converters();

    public final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public DiscoverListingDao2(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfDiscoverListing = new EntityInsertionAdapter<DiscoverListing>(__db) {
            @Override
            public void bind(SupportSQLiteStatement stmt, DiscoverListing value) {
                // Each bind index matches the position of its column in createQuery's list, from 1
                // for widgetId to 6 for refreshTimestamp. Nullable values bind SQL NULL instead of
                // a string.
                if (value.getWidgetId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getWidgetId());
                }
                stmt.bindLong(2, value.getHeaderType());
                if (value.getTitle() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getTitle());
                }
                stmt.bindLong(4, value.getContentType());
                // tiles are stored as a single serialized column
                final String _tmpTiles = __converters.tileListToJson(value.getTiles());
                if (_tmpTiles == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, _tmpTiles);
                }
                // refreshTimestamp is a boxed Long, so checking for null first keeps the unboxing
                // inside bindLong from throwing a NullPointerException.
                if (value.getRefreshTimestamp() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindLong(6, value.getRefreshTimestamp());
                }
            }

            @Override
            public String createQuery() {
                // A row that clashes with an existing one on a primary or unique key is deleted
                // and replaced, so inserting a listing again overwrites it instead of failing.
                return "INSERT OR REPLACE INTO `DiscoverListing` (`widgetId`,`headerType`,`title`,`contentType`,`tiles`,`refreshTimestamp`) VALUES (?,?,?,?,?,?)";
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM DiscoverListing";
            }
        };
    }

    @java.lang.Override()
    public void insert(final DiscoverListing... discoverListings) {
        // Fails fast if called from within a suspending transaction, which this blocking method
        // cannot join.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // All listings are written in one transaction. If any row fails, endTransaction runs
            // without setTransactionSuccessful and none of them are kept. A call with no arguments
            // commits nothing.
            __insertionAdapterOfDiscoverListing.insert(discoverListings);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @java.lang.Override()
    public void deleteAll() {
        __db.assertNotSuspendingTransaction();
        // The compiled DELETE is borrowed from the shared statement and handed back in finally,
        // after endTransaction, so later calls can reuse it even if the delete throws.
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

    @java.lang.Override()
    public Flow<List<DiscoverListing>> getAll() {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM DiscoverListing", 0);
        // The Flow runs the callable again and emits a fresh list each time Room reports a change
        // to the DiscoverListing table. The false argument means the query is not wrapped in a
        // transaction.
        return CoroutinesRoom.createFlow(__db, false, new String[]{"DiscoverListing"}, new Callable<List<DiscoverListing>>() {
            @Override
            public List<DiscoverListing> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                final List<DiscoverListing> _result;
                try {
                    // Column positions are looked up by name once per run, and the lookup throws
                    // if a column is absent, so entity column names must match these strings.
                    final int _cursorIndexOfWidgetId = CursorUtil.getColumnIndexOrThrow(_cursor, "widgetId");
                    final int _cursorIndexOfHeaderType = CursorUtil.getColumnIndexOrThrow(_cursor, "headerType");
                    final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
                    final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "contentType");
                    final int _cursorIndexOfTiles = CursorUtil.getColumnIndexOrThrow(_cursor, "tiles");
                    final int _cursorIndexOfRefreshTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "refreshTimestamp");
                    // Pre-sized to the row count; an empty table yields an empty list, not null.
                    _result = new ArrayList<>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final String _tmpWidgetId = _cursor.isNull(_cursorIndexOfWidgetId) ? null : _cursor.getString(_cursorIndexOfWidgetId);
                        final int _tmpHeaderType = _cursor.getInt(_cursorIndexOfHeaderType);
                        final String _tmpTitle = _cursor.isNull(_cursorIndexOfTitle) ? null : _cursor.getString(_cursorIndexOfTitle);
                        final int _tmpContentType = _cursor.getInt(_cursorIndexOfContentType);
                        final String _tmpTilesText = _cursor.isNull(_cursorIndexOfTiles) ? null : _cursor.getString(_cursorIndexOfTiles);
                        // Null text is passed to the converter as it is, and Converters decides
                        // what a null becomes.
                        final List<DiscoverTile> _tmpTiles = __converters.tileListFromJson(_tmpTilesText);
                        final Long _tmpRefreshTimestamp = _cursor.isNull(_cursorIndexOfRefreshTimestamp) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfRefreshTimestamp));
                        _result.add(new DiscoverListing(_tmpWidgetId, _tmpHeaderType, _tmpTitle, _tmpContentType, _tmpTiles, _tmpRefreshTimestamp));
                    }
                } finally {
                    _cursor.close();
                }
                return _result;
            }

            @Override
            public void finalize() {
                // The pooled query is released only when this callable is garbage collected,
                // because every run of the Flow reuses the same statement.
                _statement.release();
            }
        });
    }

    /**
     * Returns an empty list because no converter instance has to be supplied from outside; this
     * class creates its own Converters.
     */
    public static final List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}

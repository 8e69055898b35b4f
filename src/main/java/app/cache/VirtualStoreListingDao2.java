/*
 * Persists VirtualStoreListing rows in Room and reads them back as a live list. insert binds
 * sixteen columns per listing in one transaction. It turns the three boolean fields into integers,
 * the category id list into text through Converters, and the display configuration into its
 * integer integration type. getAll reverses each of these mappings for every row, and deleteAll
 * empties the table with one shared DELETE statement. The Flow from getAll runs its query again
 * whenever the VirtualStoreListing table changes, so both inserts and deleteAll push a new list to
 * collectors. When a field is added, the bind indices, the column list in the INSERT and the
 * constructor arguments used on read must all change together.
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
import app.storelisting.MCommerceAffiliateDisplayConfiguration;
import app.storelisting.VirtualStoreListing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlinx.coroutines.flow.Flow;

public final class VirtualStoreListingDao2 implements VirtualStoreListingDao {
    public final RoomDatabase __db;

    public final EntityInsertionAdapter<VirtualStoreListing> __insertionAdapterOfVirtualStoreListing;

    /**
     * Used on both paths: longListToJson when binding categoryIds and longListFromJson when
     * mapping rows. The two must stay inverse for a list to survive a round trip.
     */
    public final Converters __converters = new Converters();

    /**
     * Compiled once and reused by every deleteAll call through acquire and release.
     */
    public final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public VirtualStoreListingDao2(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfVirtualStoreListing = new EntityInsertionAdapter<VirtualStoreListing>(__db) {
            @Override
            public void bind(SupportSQLiteStatement stmt, VirtualStoreListing value) {
                // Index 1 is onlineStoreMerchantId, the first column named in createQuery. Every
                // later index follows the same order, up to 16 for displayIntegrationType.
                if (value.getOnlineStoreMerchantId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getOnlineStoreMerchantId());
                }
                // timestamp is a primitive long and is always bound.
                stmt.bindLong(2, value.getTimestamp());
                // booleans are stored as 0/1
                stmt.bindLong(3, value.getOnlineStoreClickKickTodayCompleted() ? 1 : 0);
                if (value.getOnlineStoreAwardBackgroundColorRgb() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getOnlineStoreAwardBackgroundColorRgb());
                }
                // onlineStoreClickKickCompleted at index 5 and onlineStoreEnablePriceHighlight at
                // index 7 use the same 0/1 encoding.
                stmt.bindLong(5, value.getOnlineStoreClickKickCompleted() ? 1 : 0);
                if (value.getOnlineStorePurchaseKickAmountText() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getOnlineStorePurchaseKickAmountText());
                }
                stmt.bindLong(7, value.getOnlineStoreEnablePriceHighlight() ? 1 : 0);
                // chainId and the offer-kick total at index 13 are primitives, so they go into
                // bindLong with no null case.
                stmt.bindLong(8, value.getChainId());
                if (value.getOnlineStoreWebUrl() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getOnlineStoreWebUrl());
                }
                if (value.getChainName() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getChainName());
                }
                if (value.getOnlineStoreStrikePrice() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getOnlineStoreStrikePrice());
                }
                if (value.getChainImageUrl() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getChainImageUrl());
                }
                stmt.bindLong(13, value.getOnlineStoreTotalAvailableOnlineOfferKicks());
                if (value.getFeaturedOrder() == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.getFeaturedOrder());
                }
                // The category id list is stored as one text column. If the converter returns
                // null, index 15 is bound to NULL.
                final String _tmpCategoryIds = __converters.longListToJson(value.getCategoryIds());
                if (_tmpCategoryIds == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, _tmpCategoryIds);
                }
                // Only the integer integration type of the configuration is stored, and a listing
                // without a configuration gets NULL in column 16. For example, a configuration
                // whose type is 3 is written as 3.
                final MCommerceAffiliateDisplayConfiguration _tmpDisplayIntegrationType = value.getMCommerceAffiliateDisplayConfiguration();
                if (_tmpDisplayIntegrationType != null) {
                    stmt.bindLong(16, _tmpDisplayIntegrationType.getDisplayIntegrationType());
                } else {
                    stmt.bindNull(16);
                }
            }

            @Override
            public String createQuery() {
                // Sixteen placeholders, one per column. On a key conflict SQLite replaces the
                // existing row with this listing.
                return "INSERT OR REPLACE INTO `VirtualStoreListing` (`onlineStoreMerchantId`,`timestamp`,`onlineStoreClickKickTodayCompleted`,`onlineStoreAwardBackgroundColorRgb`,`onlineStoreClickKickCompleted`,`onlineStorePurchaseKickAmountText`,`onlineStoreEnablePriceHighlight`,`chainId`,`onlineStoreWebUrl`,`chainName`,`onlineStoreStrikePrice`,`chainImageUrl`,`onlineStoreTotalAvailableOnlineOfferKicks`,`featuredOrder`,`categoryIds`,`displayIntegrationType`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM VirtualStoreListing";
            }
        };
    }

    @java.lang.Override()
    public void insert(final VirtualStoreListing... vsListings) {
        // This is a blocking call, and Room rejects it from inside a suspending transaction.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Every listing is inserted within this single transaction, so endTransaction commits
            // the batch together or rolls it back together.
            __insertionAdapterOfVirtualStoreListing.insert(vsListings);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @java.lang.Override()
    public void deleteAll() {
        __db.assertNotSuspendingTransaction();
        // Taken before the transaction and released after it in finally, so the shared DELETE is
        // handed back even when the delete throws.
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
    public Flow<List<VirtualStoreListing>> getAll() {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM VirtualStoreListing", 0);
        // Room's invalidation of the VirtualStoreListing table triggers call again, and each
        // emission is a new list built from a fresh cursor.
        return CoroutinesRoom.createFlow(__db, false, new String[]{"VirtualStoreListing"}, new Callable<List<VirtualStoreListing>>() {
            @Override
            public List<VirtualStoreListing> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                final List<VirtualStoreListing> _result;
                try {
                    // All sixteen indices are resolved by name before any row is read. A missing
                    // column throws here, and the exception reaches the Flow.
                    final int _cursorIndexOfOnlineStoreMerchantId = CursorUtil.getColumnIndexOrThrow(_cursor, "onlineStoreMerchantId");
                    final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
                    final int _cursorIndexOfOnlineStoreClickKickTodayCompleted = CursorUtil.getColumnIndexOrThrow(_cursor, "onlineStoreClickKickTodayCompleted");
                    final int _cursorIndexOfOnlineStoreAwardBackgroundColorRgb = CursorUtil.getColumnIndexOrThrow(_cursor, "onlineStoreAwardBackgroundColorRgb");
                    final int _cursorIndexOfOnlineStoreClickKickCompleted = CursorUtil.getColumnIndexOrThrow(_cursor, "onlineStoreClickKickCompleted");
                    final int _cursorIndexOfOnlineStorePurchaseKickAmountText = CursorUtil.getColumnIndexOrThrow(_cursor, "onlineStorePurchaseKickAmountText");
                    final int _cursorIndexOfOnlineStoreEnablePriceHighlight = CursorUtil.getColumnIndexOrThrow(_cursor, "onlineStoreEnablePriceHighlight");
                    final int _cursorIndexOfChainId = CursorUtil.getColumnIndexOrThrow(_cursor, "chainId");
                    final int _cursorIndexOfOnlineStoreWebUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "onlineStoreWebUrl");
                    final int _cursorIndexOfChainName = CursorUtil.getColumnIndexOrThrow(_cursor, "chainName");
                    final int _cursorIndexOfOnlineStoreStrikePrice = CursorUtil.getColumnIndexOrThrow(_cursor, "onlineStoreStrikePrice");
                    final int _cursorIndexOfChainImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "chainImageUrl");
                    final int _cursorIndexOfOnlineStoreTotalAvailableOnlineOfferKicks = CursorUtil.getColumnIndexOrThrow(_cursor, "onlineStoreTotalAvailableOnlineOfferKicks");
                    final int _cursorIndexOfFeaturedOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "featuredOrder");
                    final int _cursorIndexOfCategoryIds = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryIds");
                    final int _cursorIndexOfDisplayIntegrationType = CursorUtil.getColumnIndexOrThrow(_cursor, "displayIntegrationType");
                    // Sized to the row count; an empty table gives an empty list.
                    _result = new ArrayList<>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final String _tmpOnlineStoreMerchantId = _cursor.isNull(_cursorIndexOfOnlineStoreMerchantId) ? null : _cursor.getString(_cursorIndexOfOnlineStoreMerchantId);
                        final long _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                        // Any nonzero value reads as true, so 1 and 2 both map to true, and only 0
                        // maps to false.
                        final boolean _tmpOnlineStoreClickKickTodayCompleted = _cursor.getInt(_cursorIndexOfOnlineStoreClickKickTodayCompleted) != 0;
                        final String _tmpOnlineStoreAwardBackgroundColorRgb = _cursor.isNull(_cursorIndexOfOnlineStoreAwardBackgroundColorRgb) ? null : _cursor.getString(_cursorIndexOfOnlineStoreAwardBackgroundColorRgb);
                        final boolean _tmpOnlineStoreClickKickCompleted = _cursor.getInt(_cursorIndexOfOnlineStoreClickKickCompleted) != 0;
                        final String _tmpOnlineStorePurchaseKickAmountText = _cursor.isNull(_cursorIndexOfOnlineStorePurchaseKickAmountText) ? null : _cursor.getString(_cursorIndexOfOnlineStorePurchaseKickAmountText);
                        final boolean _tmpOnlineStoreEnablePriceHighlight = _cursor.getInt(_cursorIndexOfOnlineStoreEnablePriceHighlight) != 0;
                        final long _tmpChainId = _cursor.getLong(_cursorIndexOfChainId);
                        final String _tmpOnlineStoreWebUrl = _cursor.isNull(_cursorIndexOfOnlineStoreWebUrl) ? null : _cursor.getString(_cursorIndexOfOnlineStoreWebUrl);
                        final String _tmpChainName = _cursor.isNull(_cursorIndexOfChainName) ? null : _cursor.getString(_cursorIndexOfChainName);
                        final String _tmpOnlineStoreStrikePrice = _cursor.isNull(_cursorIndexOfOnlineStoreStrikePrice) ? null : _cursor.getString(_cursorIndexOfOnlineStoreStrikePrice);
                        final String _tmpChainImageUrl = _cursor.isNull(_cursorIndexOfChainImageUrl) ? null : _cursor.getString(_cursorIndexOfChainImageUrl);
                        final int _tmpOnlineStoreTotalAvailableOnlineOfferKicks = _cursor.getInt(_cursorIndexOfOnlineStoreTotalAvailableOnlineOfferKicks);
                        final String _tmpFeaturedOrder = _cursor.isNull(_cursorIndexOfFeaturedOrder) ? null : _cursor.getString(_cursorIndexOfFeaturedOrder);
                        // NULL text is passed to longListFromJson as null, and the converter
                        // decides what list, if any, that becomes.
                        final String _tmpCategoryIdsText;
                        if (_cursor.isNull(_cursorIndexOfCategoryIds)) {
                            _tmpCategoryIdsText = null;
                        } else {
                            _tmpCategoryIdsText = _cursor.getString(_cursorIndexOfCategoryIds);
                        }
                        final List<Long> _tmpCategoryIds = __converters.longListFromJson(_tmpCategoryIdsText);
                        // The integration type is read as an int and wrapped in a new
                        // MCommerceAffiliateDisplayConfiguration for each row. For example, a
                        // stored 3 becomes a configuration built from 3.
                        final int _tmpDisplayIntegrationTypeValue = _cursor.getInt(_cursorIndexOfDisplayIntegrationType);
                        final MCommerceAffiliateDisplayConfiguration _tmpDisplayIntegrationType = new MCommerceAffiliateDisplayConfiguration(_tmpDisplayIntegrationTypeValue);
                        // Constructor order differs from column order: the display configuration
                        // comes before featuredOrder and categoryIds. Arguments must follow the
                        // VirtualStoreListing constructor, not the order of the SELECT.
                        _result.add(new VirtualStoreListing(_tmpOnlineStoreMerchantId, _tmpTimestamp, _tmpOnlineStoreClickKickTodayCompleted, _tmpOnlineStoreAwardBackgroundColorRgb, _tmpOnlineStoreClickKickCompleted, _tmpOnlineStorePurchaseKickAmountText, _tmpOnlineStoreEnablePriceHighlight, _tmpChainId, _tmpOnlineStoreWebUrl, _tmpChainName, _tmpOnlineStoreStrikePrice, _tmpChainImageUrl, _tmpOnlineStoreTotalAvailableOnlineOfferKicks, _tmpDisplayIntegrationType, _tmpFeaturedOrder, _tmpCategoryIds));
                    }
                } finally {
                    _cursor.close();
                }
                return _result;
            }

            @Override
            public void finalize() {
                // Returns the pooled query once the callable is garbage collected; every run of
                // the Flow shares it until then.
                _statement.release();
            }
        });
    }

    /**
     * Returns an empty list because the Converters instance is created in this class, so nothing
     * has to be supplied from outside.
     */
    public static final List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}

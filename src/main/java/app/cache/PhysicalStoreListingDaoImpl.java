/*
 * Caches PhysicalStoreListing rows, each a store location with chain details, coordinates, kick
 * amounts and bonus flags, and offers writes, pruning and a live read of the PhysicalStoreListing
 * table. An insertion adapter writes 17 columns with INSERT OR REPLACE. Three shared statements
 * clear the table, drop rows whose timestamp has fallen behind a cutoff, and zero one location's
 * walkinKickAmount. insert, deleteAll and deleteStaleData block on the calling thread, while
 * resetWalkinKickAmount is a suspend call. getAll maps each row back into a PhysicalStoreListing
 * and re-emits after writes made through these methods.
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

import app.storelisting.PhysicalStoreListing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

public final class PhysicalStoreListingDaoImpl implements PhysicalStoreListingDao {
  /**
   * Database shared by the adapter, the three statements and the getAll query.
   */
  public final RoomDatabase __db;

  /**
   * Writes listings with INSERT OR REPLACE, so a listing that clashes with an existing row on a
   * unique key replaces it.
   */
  public final EntityInsertionAdapter<PhysicalStoreListing> __insertionAdapterOfPhysicalStoreListing;

  /**
   * Reused by deleteAll; release returns it after each call.
   */
  public final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Reused by deleteStaleData; both parameters are rebound on every call.
   */
  public final SharedSQLiteStatement __preparedStmtOfDeleteOlder;

  /**
   * Reused by resetWalkinKickAmount; its one parameter is the locationId.
   */
  public final SharedSQLiteStatement __preparedStmtOfUpdateWalkin;

  public PhysicalStoreListingDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPhysicalStoreListing = new EntityInsertionAdapter<PhysicalStoreListing>(__db) {
      @Override
      public String createQuery() {
        // This column order fixes the slot numbers used in bind below; adding or reordering a
        // column means shifting every later index there.
        return "INSERT OR REPLACE INTO `PhysicalStoreListing` (`locationId`,`timestamp`,`chainId`,`chainImageUrl`,`chainName`,`hasWalkinBonus`,`linkedCardPriceHighlight`,`latitude`,`longitude`,`purchaseKickAmountText`,`receiptKickAmountText`,`scanKickAmount`,`walkinKickAmount`,`lastKnownDistance`,`countdownBonusWalkinKicks`,`countdownBonusScanMultiplier`,`bonusWalkinKicksAvailable`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Booleans become 1 or 0, doubles go through bindDouble, and text or boxed numeric fields
      // bind NULL when absent so getAll can restore them as null.
      @Override
      public void bind(SupportSQLiteStatement statement, PhysicalStoreListing entity) {
        statement.bindLong(1, entity.getLocationId());
        statement.bindLong(2, entity.getTimestamp());
        statement.bindLong(3, entity.getChainId());
        if (entity.getChainImageUrl() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getChainImageUrl());
        }
        if (entity.getChainName() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getChainName());
        }
        // hasWalkinBonus is stored as 1 for true and 0 for false, as are the other two flags in
        // slots 7 and 17.
        final int _tmp = entity.getHasWalkinBonus() ? 1 : 0;
        statement.bindLong(6, _tmp);
        final int _tmp_1 = entity.getLinkedCardPriceHighlight() ? 1 : 0;
        statement.bindLong(7, _tmp_1);
        statement.bindDouble(8, entity.getLatitude());
        statement.bindDouble(9, entity.getLongitude());
        if (entity.getPurchaseKickAmountText() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getPurchaseKickAmountText());
        }
        if (entity.getReceiptKickAmountText() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getReceiptKickAmountText());
        }
        statement.bindLong(12, entity.getScanKickAmount());
        statement.bindLong(13, entity.getWalkinKickAmount());
        statement.bindDouble(14, entity.getLastKnownDistance());
        // Boxed Integer: null binds NULL, otherwise the value is unboxed into bindLong.
        if (entity.getCountdownBonusWalkinKicks() == null) {
          statement.bindNull(15);
        } else {
          statement.bindLong(15, entity.getCountdownBonusWalkinKicks());
        }
        // The boxed multiplier follows the same rule, bound as a double when present.
        if (entity.getCountdownBonusScanMultiplier() == null) {
          statement.bindNull(16);
        } else {
          statement.bindDouble(16, entity.getCountdownBonusScanMultiplier());
        }
        final int _tmp_2 = entity.getBonusWalkinKicksAvailable() ? 1 : 0;
        statement.bindLong(17, _tmp_2);
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM PhysicalStoreListing";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteOlder = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The subtraction happens inside SQLite: with currentTime 10000 and
        // howFarBackToDeleteInMilliseconds 3000 the cutoff is 7000, and a row stamped exactly 7000
        // is deleted because of <=.
        final String _query = "DELETE FROM PhysicalStoreListing WHERE timestamp <= (? - ?)";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateWalkin = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE PhysicalStoreListing SET walkinKickAmount = 0 WHERE locationId = ?";
        return _query;
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insert(final PhysicalStoreListing... physicalStoreListing) {
    __db.assertNotSuspendingTransaction();
    // One transaction for the whole batch, so either every listing is written or, if one fails,
    // none is.
    __db.beginTransaction();
    try {
      __insertionAdapterOfPhysicalStoreListing.insert(physicalStoreListing);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // Room rejects this blocking call when the thread is inside a suspending Room transaction.
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released after it ends, in finally so a failed delete
    // still returns the statement.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // Removes every row; collectors of getAll then receive an empty list.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public void deleteStaleData(final long currentTime,
      final long howFarBackToDeleteInMilliseconds) {
    __db.assertNotSuspendingTransaction();
    // Both arguments are bound before the transaction opens.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOlder.acquire();
    // Slot 1 is the first ? (the current time) and slot 2 the amount subtracted from it; swapping
    // them would change the cutoff to howFarBackToDeleteInMilliseconds minus currentTime.
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, currentTime);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, howFarBackToDeleteInMilliseconds);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteOlder.release(_stmt);
    }
  }

  @Override
  public Object resetWalkinKickAmount(final long locationId, final Continuation<? super Unit> $completion) {
    // true makes Room run the Callable inside a transaction on its coroutine dispatcher.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The shared statement is rebound to this locationId on every call.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateWalkin.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, locationId);
        __db.beginTransaction();
        try {
          // A locationId that matches no row changes nothing and raises no error; a matching row
          // keeps all other columns.
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          // Returned before the finally block, so the transaction is ended and the statement
          // released before the caller resumes.
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfUpdateWalkin.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Flow<List<PhysicalStoreListing>> getAll() {
    final String _sql = "SELECT * FROM PhysicalStoreListing";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // false leaves the read outside a transaction; any change to PhysicalStoreListing makes Room
    // re-run call and emit a new list.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"PhysicalStoreListing"}, new Callable<List<PhysicalStoreListing>>() {
      @Override
      public List<PhysicalStoreListing> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Indexes are looked up by column name on each run; a missing column throws rather than
          // shifting values into the wrong fields.
          final int _cursorIndexOfLocationId = CursorUtil.getColumnIndexOrThrow(_cursor, "locationId");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfChainId = CursorUtil.getColumnIndexOrThrow(_cursor, "chainId");
          final int _cursorIndexOfChainImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "chainImageUrl");
          final int _cursorIndexOfChainName = CursorUtil.getColumnIndexOrThrow(_cursor, "chainName");
          final int _cursorIndexOfHasWalkinBonus = CursorUtil.getColumnIndexOrThrow(_cursor, "hasWalkinBonus");
          final int _cursorIndexOfLinkedCardPriceHighlight = CursorUtil.getColumnIndexOrThrow(_cursor, "linkedCardPriceHighlight");
          final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
          final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
          final int _cursorIndexOfPurchaseKickAmountText = CursorUtil.getColumnIndexOrThrow(_cursor, "purchaseKickAmountText");
          final int _cursorIndexOfReceiptKickAmountText = CursorUtil.getColumnIndexOrThrow(_cursor, "receiptKickAmountText");
          final int _cursorIndexOfScanKickAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "scanKickAmount");
          final int _cursorIndexOfWalkinKickAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "walkinKickAmount");
          final int _cursorIndexOfLastKnownDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "lastKnownDistance");
          final int _cursorIndexOfCountdownBonusWalkinKicks = CursorUtil.getColumnIndexOrThrow(_cursor, "countdownBonusWalkinKicks");
          final int _cursorIndexOfCountdownBonusScanMultiplier = CursorUtil.getColumnIndexOrThrow(_cursor, "countdownBonusScanMultiplier");
          final int _cursorIndexOfBonusWalkinKicksAvailable = CursorUtil.getColumnIndexOrThrow(_cursor, "bonusWalkinKicksAvailable");
          // Pre-sized to the row count; an empty table yields an empty list, not null.
          final List<PhysicalStoreListing> _result = new ArrayList<PhysicalStoreListing>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final PhysicalStoreListing _item;
            final long _tmpLocationId;
            _tmpLocationId = _cursor.getLong(_cursorIndexOfLocationId);
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            final long _tmpChainId;
            _tmpChainId = _cursor.getLong(_cursorIndexOfChainId);
            final String _tmpChainImageUrl;
            if (_cursor.isNull(_cursorIndexOfChainImageUrl)) {
              _tmpChainImageUrl = null;
            } else {
              _tmpChainImageUrl = _cursor.getString(_cursorIndexOfChainImageUrl);
            }
            final String _tmpChainName;
            if (_cursor.isNull(_cursorIndexOfChainName)) {
              _tmpChainName = null;
            } else {
              _tmpChainName = _cursor.getString(_cursorIndexOfChainName);
            }
            final boolean _tmpHasWalkinBonus;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfHasWalkinBonus);
            // Any nonzero stored value reads as true, matching the 1/0 written by bind.
            _tmpHasWalkinBonus = _tmp != 0;
            final boolean _tmpLinkedCardPriceHighlight;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfLinkedCardPriceHighlight);
            _tmpLinkedCardPriceHighlight = _tmp_1 != 0;
            final double _tmpLatitude;
            _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
            final double _tmpLongitude;
            _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
            final String _tmpPurchaseKickAmountText;
            if (_cursor.isNull(_cursorIndexOfPurchaseKickAmountText)) {
              _tmpPurchaseKickAmountText = null;
            } else {
              _tmpPurchaseKickAmountText = _cursor.getString(_cursorIndexOfPurchaseKickAmountText);
            }
            final String _tmpReceiptKickAmountText;
            if (_cursor.isNull(_cursorIndexOfReceiptKickAmountText)) {
              _tmpReceiptKickAmountText = null;
            } else {
              _tmpReceiptKickAmountText = _cursor.getString(_cursorIndexOfReceiptKickAmountText);
            }
            final int _tmpScanKickAmount;
            _tmpScanKickAmount = _cursor.getInt(_cursorIndexOfScanKickAmount);
            final int _tmpWalkinKickAmount;
            _tmpWalkinKickAmount = _cursor.getInt(_cursorIndexOfWalkinKickAmount);
            final float _tmpLastKnownDistance;
            // Read with getFloat to fit the float parameter of the constructor.
            _tmpLastKnownDistance = _cursor.getFloat(_cursorIndexOfLastKnownDistance);
            final Integer _tmpCountdownBonusWalkinKicks;
            // isNull is checked first so a stored NULL becomes a null Integer, mirroring bindNull
            // on insert.
            if (_cursor.isNull(_cursorIndexOfCountdownBonusWalkinKicks)) {
              _tmpCountdownBonusWalkinKicks = null;
            } else {
              _tmpCountdownBonusWalkinKicks = _cursor.getInt(_cursorIndexOfCountdownBonusWalkinKicks);
            }
            final Float _tmpCountdownBonusScanMultiplier;
            // Same null check for the multiplier, which is read back as a Float.
            if (_cursor.isNull(_cursorIndexOfCountdownBonusScanMultiplier)) {
              _tmpCountdownBonusScanMultiplier = null;
            } else {
              _tmpCountdownBonusScanMultiplier = _cursor.getFloat(_cursorIndexOfCountdownBonusScanMultiplier);
            }
            final boolean _tmpBonusWalkinKicksAvailable;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfBonusWalkinKicksAvailable);
            _tmpBonusWalkinKicksAvailable = _tmp_2 != 0;
            // Arguments follow the constructor's parameter order, which matches the INSERT column
            // order above.
            _item = new PhysicalStoreListing(_tmpLocationId,_tmpTimestamp,_tmpChainId,_tmpChainImageUrl,_tmpChainName,_tmpHasWalkinBonus,_tmpLinkedCardPriceHighlight,_tmpLatitude,_tmpLongitude,_tmpPurchaseKickAmountText,_tmpReceiptKickAmountText,_tmpScanKickAmount,_tmpWalkinKickAmount,_tmpLastKnownDistance,_tmpCountdownBonusWalkinKicks,_tmpCountdownBonusScanMultiplier,_tmpBonusWalkinKicksAvailable);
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
        // Returns the pooled query once the Flow's Callable is finalized rather than after one
        // run.
        _statement.release();
      }
    });
  }
}

/*
 * Stores and reads receipt scans in a SQLite table through Room. Writes go through one insertion
 * adapter that flattens each scan into ten positional parameters: enums become their constant
 * names, dates and the product list become JSON text through a shared converter, and the nested
 * location splits into two columns. Reads do the reverse in getById, which wraps a single-row
 * query in a Flow that re-runs whenever the ReceiptScan table changes. The four enum helpers at
 * the end serve both paths, so every string one writes must be accepted by the other.
 */
package app.cache;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import dorlavel.LocationInfo2;
import dorlavel.ReceiptScan;
import dorlavel.RecognizedProduct;
import app.ads.convert.ReceiptsConverters;
import com.melmetro.models.receipts.ReceiptScanRejectionReason;
import com.melmetro.models.receipts.ReceiptScanStatus;
import kotlinx.coroutines.flow.Flow;
import androidx.room.util.CursorUtil;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ReceiptScanDao_Impl implements ReceiptScanDao {
  // Every query and transaction in this DAO runs against this database.
  public final RoomDatabase __db;

  // One converter instance serves both bind and getById, so dates and product lists are read back
  // in the same JSON form they were written in.
  public final ReceiptsConverters converters = new ReceiptsConverters();

  public final EntityInsertionAdapter<ReceiptScan> __insertionAdapterOfReceiptScan;

  public ReceiptScanDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfReceiptScan = new EntityInsertionAdapter<ReceiptScan>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means a scan whose id already exists overwrites the stored row instead of
        // failing. The ten placeholders follow the column list, and bind fills them by that
        // position.
        return "INSERT OR REPLACE INTO `ReceiptScan` (`id`,`estimatedKicks`,`receiptStatus`,`purchaseTotal`,`purchaseDate`,`submissionDate`,`recognizedProducts`,`rejectionReason`,`chainName`,`chainLogoUrl`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final ReceiptScan value) {
        // Bind indexes are positions in the column list of createQuery, so reordering or adding a
        // column means renumbering every bind below.
        statement.bindLong(1, value.getId());
        statement.bindLong(2, value.getEstimatedKicks());
        if (value.getReceiptStatus() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, __ReceiptScanStatus_enumToString(value.getReceiptStatus()));
        }
        statement.bindDouble(4, value.getPurchaseTotal());
        // A null from the converter is written as SQL NULL rather than as text, and getById turns
        // NULL back into null before calling dateFromJson.
        final String _tmp = converters.dateToJson(value.getPurchaseDate());
        if (_tmp == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, _tmp);
        }
        final String _tmp_1 = converters.dateToJson(value.getSubmissionDate());
        if (_tmp_1 == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, _tmp_1);
        }
        final String _tmp_2 = converters.recognizedProductsToJson(value.getRecognizedProducts());
        if (_tmp_2 == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, _tmp_2);
        }
        if (value.getRejectionReason() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, __ReceiptScanRejectionReason_enumToString(value.getRejectionReason()));
        }
        // The location has no column of its own; its two fields fill parameters 9 and 10. A null
        // location writes NULL to both, the same as a location whose two fields are null.
        final LocationInfo2 _tmpLocationInfo = value.getLocationInfo();
        if (_tmpLocationInfo != null) {
          if (_tmpLocationInfo.getChainName() == null) {
            statement.bindNull(9);
          } else {
            statement.bindString(9, _tmpLocationInfo.getChainName());
          }
          if (_tmpLocationInfo.getChainLogoUrl() == null) {
            statement.bindNull(10);
          } else {
            statement.bindString(10, _tmpLocationInfo.getChainLogoUrl());
          }
        } else {
          statement.bindNull(9);
          statement.bindNull(10);
        }
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    // Empty because the converter is constructed directly in the converters field rather than
    // supplied by the database.
    return Collections.emptyList();
  }

  @Override
  public void insert(final ReceiptScan... receiptScan) {
    // Throws if called inside a suspending transaction, since this insert blocks the calling
    // thread.
    __db.assertNotSuspendingTransaction();
    // All given scans share one transaction. If any bind or insert throws, endTransaction runs
    // without setTransactionSuccessful and the whole batch rolls back; an empty array commits
    // nothing.
    __db.beginTransaction();
    try {
      __insertionAdapterOfReceiptScan.insert(receiptScan);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Flow<ReceiptScan> getById(final long id) {
    final String _sql = "SELECT * FROM ReceiptScan WHERE id=?";
    // The statement comes from a pool with one argument slot. It is not released after each query
    // because the Flow re-runs it on every table change; finalize releases it instead.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    // false means the callable is not wrapped in a transaction. The table list tells Room which
    // writes re-trigger the callable, so each insert into ReceiptScan yields a fresh emission.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"ReceiptScan"}, new Callable<ReceiptScan>() {
      @Override
      public ReceiptScan call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are found by name and a missing one throws, so the column order SELECT *
          // returns does not matter.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfEstimatedKicks = CursorUtil.getColumnIndexOrThrow(_cursor, "estimatedKicks");
          final int _cursorIndexOfReceiptStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "receiptStatus");
          final int _cursorIndexOfPurchaseTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "purchaseTotal");
          final int _cursorIndexOfPurchaseDate = CursorUtil.getColumnIndexOrThrow(_cursor, "purchaseDate");
          final int _cursorIndexOfSubmissionDate = CursorUtil.getColumnIndexOrThrow(_cursor, "submissionDate");
          final int _cursorIndexOfRecognizedProducts = CursorUtil.getColumnIndexOrThrow(_cursor, "recognizedProducts");
          final int _cursorIndexOfRejectionReason = CursorUtil.getColumnIndexOrThrow(_cursor, "rejectionReason");
          final int _cursorIndexOfChainName = CursorUtil.getColumnIndexOrThrow(_cursor, "chainName");
          final int _cursorIndexOfChainLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "chainLogoUrl");
          final ReceiptScan _result;
          // At most the first row is read. With no matching row the callable returns null, so the
          // Flow emits null for an unknown id.
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final int _tmpEstimatedKicks;
            _tmpEstimatedKicks = _cursor.getInt(_cursorIndexOfEstimatedKicks);
            final ReceiptScanStatus _tmpReceiptStatus;
            final String _tmp;
            // isNull is checked first so that a NULL column reaches the string-to-enum helper as
            // null, which returns null instead of throwing.
            if (_cursor.isNull(_cursorIndexOfReceiptStatus)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfReceiptStatus);
            }
            _tmpReceiptStatus = __ReceiptScanStatus_stringToEnum(_tmp);
            final float _tmpPurchaseTotal;
            _tmpPurchaseTotal = _cursor.getFloat(_cursorIndexOfPurchaseTotal);
            final Date _tmpPurchaseDate;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfPurchaseDate)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfPurchaseDate);
            }
            _tmpPurchaseDate = converters.dateFromJson(_tmp_1);
            final Date _tmpSubmissionDate;
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfSubmissionDate)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfSubmissionDate);
            }
            _tmpSubmissionDate = converters.dateFromJson(_tmp_2);
            final List<RecognizedProduct> _tmpRecognizedProducts;
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfRecognizedProducts)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfRecognizedProducts);
            }
            _tmpRecognizedProducts = converters.recognizedProductsFromJson(_tmp_3);
            final ReceiptScanRejectionReason _tmpRejectionReason;
            final String _tmp_4;
            if (_cursor.isNull(_cursorIndexOfRejectionReason)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getString(_cursorIndexOfRejectionReason);
            }
            _tmpRejectionReason = __ReceiptScanRejectionReason_stringToEnum(_tmp_4);
            final LocationInfo2 _tmpLocationInfo;
            final String _tmpChainName;
            if (_cursor.isNull(_cursorIndexOfChainName)) {
              _tmpChainName = null;
            } else {
              _tmpChainName = _cursor.getString(_cursorIndexOfChainName);
            }
            final String _tmpChainLogoUrl;
            if (_cursor.isNull(_cursorIndexOfChainLogoUrl)) {
              _tmpChainLogoUrl = null;
            } else {
              _tmpChainLogoUrl = _cursor.getString(_cursorIndexOfChainLogoUrl);
            }
            // A LocationInfo2 is always built, even when both columns are NULL, so a scan stored
            // with a null location comes back with a non-null location holding two nulls.
            _tmpLocationInfo = new LocationInfo2(_tmpChainName,_tmpChainLogoUrl);
            // The constructor takes the location before the recognized products and rejection
            // reason, unlike the column order, so arguments must be matched by meaning, not by
            // column position.
            _result = new ReceiptScan(_tmpId,_tmpEstimatedKicks,_tmpReceiptStatus,_tmpPurchaseTotal,_tmpPurchaseDate,_tmpSubmissionDate,_tmpLocationInfo,_tmpRecognizedProducts,_tmpRejectionReason);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // The cursor is closed on every run, including when a converter or enum helper throws,
          // while the pooled statement stays available for the next run.
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        // Returns the statement to Room's pool once the callable is reclaimed, pairing with the
        // acquire in getById.
        _statement.release();
      }
    });
  }

  // Writes each constant as its exact name; null maps to null, which bind stores as NULL. The
  // default branch throws if the enum has a constant not listed here, which aborts the insert
  // transaction.
  public final String __ReceiptScanRejectionReason_enumToString(
      final ReceiptScanRejectionReason _value) {
    if (_value == null) {
      return null;
    }
    switch (_value) {
      case NOT_A_RECEIPT: return "NOT_A_RECEIPT";
      case NO_AWARD_FOUND: return "NO_AWARD_FOUND";
      case NO_PURCHASE_DATE_FOUND: return "NO_PURCHASE_DATE_FOUND";
      case NO_ITEMS_FOUND: return "NO_ITEMS_FOUND";
      case NO_CHAIN_FOUND: return "NO_CHAIN_FOUND";
      case RETURN_RECEIPT: return "RETURN_RECEIPT";
      case FRAUD_SUSPECTED: return "FRAUD_SUSPECTED";
      case USER_DUPLICATE: return "USER_DUPLICATE";
      case GLOBAL_DUPLICATE: return "GLOBAL_DUPLICATE";
      case OTHER: return "OTHER";
      default: throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _value);
    }
  }

  // Matching is exact and case-sensitive: "USER_DUPLICATE" gives USER_DUPLICATE, while
  // "user_duplicate" throws IllegalArgumentException, which escapes from the Flow's query.
  public final ReceiptScanRejectionReason __ReceiptScanRejectionReason_stringToEnum(
      final String _value) {
    if (_value == null) {
      return null;
    }
    switch (_value) {
      case "NOT_A_RECEIPT": return ReceiptScanRejectionReason.NOT_A_RECEIPT;
      case "NO_AWARD_FOUND": return ReceiptScanRejectionReason.NO_AWARD_FOUND;
      case "NO_PURCHASE_DATE_FOUND": return ReceiptScanRejectionReason.NO_PURCHASE_DATE_FOUND;
      case "NO_ITEMS_FOUND": return ReceiptScanRejectionReason.NO_ITEMS_FOUND;
      case "NO_CHAIN_FOUND": return ReceiptScanRejectionReason.NO_CHAIN_FOUND;
      case "RETURN_RECEIPT": return ReceiptScanRejectionReason.RETURN_RECEIPT;
      case "FRAUD_SUSPECTED": return ReceiptScanRejectionReason.FRAUD_SUSPECTED;
      case "USER_DUPLICATE": return ReceiptScanRejectionReason.USER_DUPLICATE;
      case "GLOBAL_DUPLICATE": return ReceiptScanRejectionReason.GLOBAL_DUPLICATE;
      case "OTHER": return ReceiptScanRejectionReason.OTHER;
      default: throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
    }
  }

  // Same scheme for the five scan statuses: name out, null passed through, and an unlisted
  // constant throws.
  public final String __ReceiptScanStatus_enumToString(final ReceiptScanStatus _value) {
    if (_value == null) {
      return null;
    }
    switch (_value) {
      case UNVALIDATED: return "UNVALIDATED";
      case INTERPRETED: return "INTERPRETED";
      case ACCEPTED: return "ACCEPTED";
      case AWARDED: return "AWARDED";
      case REJECTED: return "REJECTED";
      default: throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _value);
    }
  }

  // Inverse of the status writer; stored text that names no listed status, such as a removed
  // constant, throws when the row is read.
  public final ReceiptScanStatus __ReceiptScanStatus_stringToEnum(final String _value) {
    if (_value == null) {
      return null;
    }
    switch (_value) {
      case "UNVALIDATED": return ReceiptScanStatus.UNVALIDATED;
      case "INTERPRETED": return ReceiptScanStatus.INTERPRETED;
      case "ACCEPTED": return ReceiptScanStatus.ACCEPTED;
      case "AWARDED": return ReceiptScanStatus.AWARDED;
      case "REJECTED": return ReceiptScanStatus.REJECTED;
      default: throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
    }
  }
}

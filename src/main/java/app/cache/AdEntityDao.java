/*
 * Stores and reads AdEntity rows in the AdEntity table through Room. insert flattens each entity
 * into seventeen columns: the two enums become their constant names, awards and dates become text
 * through ReceiptsConverters, and the images, time range and ontology node become plain columns.
 * getByReceiptId and getAll rebuild entities from those columns by the reverse steps. Each read
 * returns a Flow that runs its query again whenever the AdEntity table changes. The enum helpers
 * at the bottom map enum constants to stored text and back, and both the write path and the read
 * paths use them.
 */
package app.cache;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import dorlavel.AdEntity;
import dorlavel.Award2;
import dorlavel.OntologyNode;
import dorlavel.ProductFamilyImage;
import dorlavel.TimeRange;

import app.ads.convert.ReceiptsConverters;

import com.melmetro.models.receipts.AdType;
import com.melmetro.models.receipts.EngagementStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import kotlinx.coroutines.flow.Flow;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AdEntityDao implements AdDao {
  // Database that owns the AdEntity table; every insert, query and transaction in this class runs
  // on it.
  private final RoomDatabase __db;

  // Built once in the constructor and reused for every insert; it supplies the INSERT text and
  // fills its placeholders through bind.
  private final EntityInsertionAdapter<AdEntity> __insertionAdapterOfAdEntity;

  // One converter instance serves both directions. bind turns awards and dates into text with it,
  // and the read paths turn that text back, so both sides must agree on the text format.
  private final ReceiptsConverters __converter = new ReceiptsConverters();

  // Stores the database and builds the insertion adapter; no SQL runs here.
  public AdEntityDao(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAdEntity = new EntityInsertionAdapter<AdEntity>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means that a row clashing with an existing one on a primary key or unique
        // constraint replaces it, rather than failing the insert. The column list fixes the
        // placeholder numbers 1 to 17 that bind uses, so adding or moving a column means
        // renumbering bind.
        return "INSERT OR REPLACE INTO `AdEntity` (`id`,`type`,`name`,`description`,`awards`,`engagementStatus`,`minQuantity`,`maxQuantity`,`minAmountInCents`,`maxAmountInCents`,`frequencyCapPer30Days`,`receiptScanId`,`productFamilyImage`,`largeProductFamilyImage`,`start`,`end`,`ontologyNodename`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AdEntity value) {
        // Each nullable value binds NULL when it is absent; any other value binds with the setter
        // for its column type.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        // The enum is stored as its constant name, so BundleFormat becomes the text BundleFormat.
        // A constant not listed in __AdType_enumToString throws IllegalArgumentException and
        // aborts the insert.
        final String _tmp = __AdType_enumToString(value.getType());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDescription());
        }
        // Awards are stored as one text column holding the converter's JSON; when the converter
        // returns null, the column is NULL.
        final String _tmp_1 = __converter.awardsToJson(value.getAwards());
        if (_tmp_1 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp_1);
        }
        // Same rule as for type: the value is stored by constant name through the switch below.
        final String _tmp_2 = __EngagementStatus_enumToString(value.getEngagementStatus());
        if (_tmp_2 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp_2);
        }
        // The quantity, amount and cap values are bound with bindLong but read back with getInt,
        // so stored values are expected to fit in an int.
        if (value.getMinQuantity() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getMinQuantity());
        }
        if (value.getMaxQuantity() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getMaxQuantity());
        }
        if (value.getMinAmountInCents() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.getMinAmountInCents());
        }
        if (value.getMaxAmountInCents() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, value.getMaxAmountInCents());
        }
        if (value.getFrequencyCapPer30Days() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, value.getFrequencyCapPer30Days());
        }
        // receiptScanId decides which read returns the row: getByReceiptId matches a given id,
        // while getAll returns rows where it is NULL.
        if (value.getReceiptScanId() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, value.getReceiptScanId());
        }
        // The image pair is flattened into columns 13 and 14. A null ProductFamilyImage and one
        // whose two fields are both null store the same two NULLs.
        final ProductFamilyImage _tmpImages = value.getImages();
        if (_tmpImages != null) {
          if (_tmpImages.getProductFamilyImage() == null) {
            stmt.bindNull(13);
          } else {
            stmt.bindString(13, _tmpImages.getProductFamilyImage());
          }
          if (_tmpImages.getLargeProductFamilyImage() == null) {
            stmt.bindNull(14);
          } else {
            stmt.bindString(14, _tmpImages.getLargeProductFamilyImage());
          }
        } else {
          stmt.bindNull(13);
          stmt.bindNull(14);
        }
        // The time range becomes two text columns, start in 15 and end in 16, each written by
        // dateToJson; a null range stores NULL in both.
        final TimeRange _tmpTimeRange = value.getTimeRange();
        if (_tmpTimeRange != null) {
          // component1 and component2 are start and end, matching the order the read paths pass to
          // new TimeRange.
          final Date start = _tmpTimeRange.component1();
          final Date end = _tmpTimeRange.component2();
          final String _tmp_3 = __converter.dateToJson(start);
          if (_tmp_3 == null) {
            stmt.bindNull(15);
          } else {
            stmt.bindString(15, _tmp_3);
          }
          final String _tmp_4 = __converter.dateToJson(end);
          if (_tmp_4 == null) {
            stmt.bindNull(16);
          } else {
            stmt.bindString(16, _tmp_4);
          }
        } else {
          stmt.bindNull(15);
          stmt.bindNull(16);
        }
        // Only the node's name is stored, in ontologyNodename; a null node and a node with a null
        // name both store NULL there.
        final OntologyNode _tmpOntologyNode = value.getOntologyNode();
        if (_tmpOntologyNode != null) {
          if (_tmpOntologyNode.getName() == null) {
            stmt.bindNull(17);
          } else {
            stmt.bindString(17, _tmpOntologyNode.getName());
          }
        } else {
          stmt.bindNull(17);
        }
      }
    };
  }

  // Returns an empty list, so this DAO asks the database for no converter instances; it makes its
  // own ReceiptsConverters instead.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insert(final AdEntity... ads) {
    // Fails fast when the caller is inside a suspending Room transaction, where this blocking
    // insert must not be used.
    __db.assertNotSuspendingTransaction();
    // All entities in ads are written in one transaction. If any bind throws, for example on an
    // unknown enum, endTransaction runs without the success flag and none of the batch is kept. An
    // empty array commits an empty transaction.
    __db.beginTransaction();
    try {
      __insertionAdapterOfAdEntity.insert(ads);
      __db.setTransactionSuccessful();
    } finally {
      // Always closes the transaction, and commits only if setTransactionSuccessful was reached.
      __db.endTransaction();
    }
  }

  @Override
  public Flow<List<AdEntity>> getByReceiptId(final long receiptId) {
    // Returns the ads tied to one receipt scan; rows with a NULL receiptScanId never match the
    // equals test.
    final String _sql = "SELECT * FROM AdEntity WHERE receiptScanId=?";
    // The query object holds one argument, bound here once, so every later run of the Flow reuses
    // that same receiptId.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, receiptId);
    // The Flow runs call when it is collected and again each time Room reports a change to the
    // AdEntity table, emitting a fresh list each time. false means the query runs outside a
    // transaction.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"AdEntity"}, new Callable<List<AdEntity>>() {
      @Override
      public List<AdEntity> call() throws Exception {
        // Opens a cursor over the bound statement without copying it and with no cancellation
        // signal; the finally below closes it.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once per run. A missing column throws
          // IllegalArgumentException before any row is read.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfAwards = CursorUtil.getColumnIndexOrThrow(_cursor, "awards");
          final int _cursorIndexOfEngagementStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "engagementStatus");
          final int _cursorIndexOfMinQuantity = CursorUtil.getColumnIndexOrThrow(_cursor, "minQuantity");
          final int _cursorIndexOfMaxQuantity = CursorUtil.getColumnIndexOrThrow(_cursor, "maxQuantity");
          final int _cursorIndexOfMinAmountInCents = CursorUtil.getColumnIndexOrThrow(_cursor, "minAmountInCents");
          final int _cursorIndexOfMaxAmountInCents = CursorUtil.getColumnIndexOrThrow(_cursor, "maxAmountInCents");
          final int _cursorIndexOfFrequencyCapPer30Days = CursorUtil.getColumnIndexOrThrow(_cursor, "frequencyCapPer30Days");
          final int _cursorIndexOfReceiptScanId = CursorUtil.getColumnIndexOrThrow(_cursor, "receiptScanId");
          final int _cursorIndexOfProductFamilyImage = CursorUtil.getColumnIndexOrThrow(_cursor, "productFamilyImage");
          final int _cursorIndexOfLargeProductFamilyImage = CursorUtil.getColumnIndexOrThrow(_cursor, "largeProductFamilyImage");
          final int _cursorIndexOfStart = CursorUtil.getColumnIndexOrThrow(_cursor, "start");
          final int _cursorIndexOfEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "end");
          final int _cursorIndexOfName_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "ontologyNodename");
          // Sized to the row count; a query with no rows gives an empty list, not null.
          final List<AdEntity> _result = new ArrayList<AdEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final AdType _tmpType;
            final String _tmp;
            // There is no isNull check here. Whatever getString yields goes to
            // __AdType_stringToEnum, which maps null to null and throws for text it does not know.
            _tmp = _cursor.getString(_cursorIndexOfType);
            _tmpType = __AdType_stringToEnum(_tmp);
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpDescription;
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _tmpDescription = null;
            } else {
              _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            }
            final List<Award2> _tmpAwards;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfAwards)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfAwards);
            }
            // A NULL awards column reaches awardsFromJson as null; the converter decides what
            // list, if any, comes back.
            _tmpAwards = __converter.awardsFromJson(_tmp_1);
            final EngagementStatus _tmpEngagementStatus;
            final String _tmp_2;
            // Same handling as for type, through __EngagementStatus_stringToEnum.
            _tmp_2 = _cursor.getString(_cursorIndexOfEngagementStatus);
            _tmpEngagementStatus = __EngagementStatus_stringToEnum(_tmp_2);
            final Integer _tmpMinQuantity;
            if (_cursor.isNull(_cursorIndexOfMinQuantity)) {
              _tmpMinQuantity = null;
            } else {
              // Checking isNull before getInt keeps a NULL column as null instead of turning it
              // into 0.
              _tmpMinQuantity = _cursor.getInt(_cursorIndexOfMinQuantity);
            }
            final Integer _tmpMaxQuantity;
            if (_cursor.isNull(_cursorIndexOfMaxQuantity)) {
              _tmpMaxQuantity = null;
            } else {
              _tmpMaxQuantity = _cursor.getInt(_cursorIndexOfMaxQuantity);
            }
            final Integer _tmpMinAmountInCents;
            if (_cursor.isNull(_cursorIndexOfMinAmountInCents)) {
              _tmpMinAmountInCents = null;
            } else {
              _tmpMinAmountInCents = _cursor.getInt(_cursorIndexOfMinAmountInCents);
            }
            final Integer _tmpMaxAmountInCents;
            if (_cursor.isNull(_cursorIndexOfMaxAmountInCents)) {
              _tmpMaxAmountInCents = null;
            } else {
              _tmpMaxAmountInCents = _cursor.getInt(_cursorIndexOfMaxAmountInCents);
            }
            final Integer _tmpFrequencyCapPer30Days;
            if (_cursor.isNull(_cursorIndexOfFrequencyCapPer30Days)) {
              _tmpFrequencyCapPer30Days = null;
            } else {
              _tmpFrequencyCapPer30Days = _cursor.getInt(_cursorIndexOfFrequencyCapPer30Days);
            }
            final Long _tmpReceiptScanId;
            if (_cursor.isNull(_cursorIndexOfReceiptScanId)) {
              _tmpReceiptScanId = null;
            } else {
              // receiptScanId is read as a Long to match the long argument of getByReceiptId.
              _tmpReceiptScanId = _cursor.getLong(_cursorIndexOfReceiptScanId);
            }
            final String _tmpProductFamilyImage;
            if (_cursor.isNull(_cursorIndexOfProductFamilyImage)) {
              _tmpProductFamilyImage = null;
            } else {
              _tmpProductFamilyImage = _cursor.getString(_cursorIndexOfProductFamilyImage);
            }
            final String _tmpLargeProductFamilyImage;
            if (_cursor.isNull(_cursorIndexOfLargeProductFamilyImage)) {
              _tmpLargeProductFamilyImage = null;
            } else {
              _tmpLargeProductFamilyImage = _cursor.getString(_cursorIndexOfLargeProductFamilyImage);
            }
            // A ProductFamilyImage is always built, even when both columns are NULL. An entity
            // stored with null images therefore reads back with an image object whose two fields
            // are null.
            final ProductFamilyImage _tmpImages = new ProductFamilyImage(_tmpProductFamilyImage,_tmpLargeProductFamilyImage);
            final TimeRange _tmpTimeRange;
            final Date _tmpStart;
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfStart)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfStart);
            }
            _tmpStart = __converter.dateFromJson(_tmp_3);
            final Date _tmpEnd;
            final String _tmp_4;
            if (_cursor.isNull(_cursorIndexOfEnd)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getString(_cursorIndexOfEnd);
            }
            _tmpEnd = __converter.dateFromJson(_tmp_4);
            // A TimeRange is likewise always built. A stored null range comes back as a TimeRange
            // holding whatever dateFromJson returns for null, in both positions.
            _tmpTimeRange = new TimeRange(_tmpStart,_tmpEnd);
            final OntologyNode _tmpOntologyNode;
            // The node is null when ontologyNodename is NULL; otherwise it is built from the
            // stored name. An entity saved with a node whose name was null therefore reads back
            // with no node.
            if (_cursor.isNull(_cursorIndexOfName_1) && _cursor.isNull(_cursorIndexOfName_1)) {
              _tmpOntologyNode = null;
            } else {
              final String _tmpName_1;
              if (_cursor.isNull(_cursorIndexOfName_1)) {
                _tmpName_1 = null;
              } else {
                _tmpName_1 = _cursor.getString(_cursorIndexOfName_1);
              }
              _tmpOntologyNode = new OntologyNode(_tmpName_1);
            }
            // The constructor takes fields in a different order from the table columns: images,
            // time range and ontology node come before the quantities, amounts, cap and
            // receiptScanId.
            _result.add(new AdEntity(_tmpId,_tmpType,_tmpName,_tmpDescription,_tmpAwards,_tmpEngagementStatus,_tmpImages,_tmpTimeRange,_tmpOntologyNode,_tmpMinQuantity,_tmpMaxQuantity,_tmpMinAmountInCents,_tmpMaxAmountInCents,_tmpFrequencyCapPer30Days,_tmpReceiptScanId));
          }
          return _result;
        } finally {
          // Runs on every path. If a conversion throws partway through the rows, the exception
          // propagates and that run returns no list.
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        // Releases the pooled query object when the callable is finalized; the statement has to
        // stay alive for as long as the Flow can run again.
        _statement.release();
      }
    });
  }

  // Maps each AdType constant to its stored name, and null stays null. A constant added to AdType
  // without a case here throws on insert.
  private String __AdType_enumToString(final AdType _value) {
    if (_value == null) {
      return null;
    }
    switch (_value) {
      case ProductReceiptFormat:
        return "ProductReceiptFormat";
      case BundleFormat:
        return "BundleFormat";
      default:
        throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _value);
    }
  }

  // Same mapping for EngagementStatus, over its six listed constants.
  private String __EngagementStatus_enumToString(final EngagementStatus _value) {
    if (_value == null) {
      return null;
    }
    switch (_value) {
      case INCOMPLETE_BUNDLE:
        return "INCOMPLETE_BUNDLE";
      case MUST_BUY_QUANTITY_NOT_MET:
        return "MUST_BUY_QUANTITY_NOT_MET";
      case LIMIT_QUANTITY_EXCEEDED:
        return "LIMIT_QUANTITY_EXCEEDED";
      case BEFORE_DATE_RANGE:
        return "BEFORE_DATE_RANGE";
      case AFTER_DATE_RANGE:
        return "AFTER_DATE_RANGE";
      case ENGAGEMENT_LIMIT_EXCEEDED:
        return "ENGAGEMENT_LIMIT_EXCEEDED";
      default:
        throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _value);
    }
  }

  @Override
  public Flow<List<AdEntity>> getAll() {
    // Returns only ads whose receiptScanId is NULL, not every row; ads tied to a receipt scan come
    // from getByReceiptId.
    final String _sql = "SELECT * FROM AdEntity WHERE receiptScanId is null";
    // There are no arguments to bind, so the query object is acquired with zero slots.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"AdEntity"}, new Callable<List<AdEntity>>() {
      @Override
      public List<AdEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfAwards = CursorUtil.getColumnIndexOrThrow(_cursor, "awards");
          final int _cursorIndexOfEngagementStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "engagementStatus");
          final int _cursorIndexOfMinQuantity = CursorUtil.getColumnIndexOrThrow(_cursor, "minQuantity");
          final int _cursorIndexOfMaxQuantity = CursorUtil.getColumnIndexOrThrow(_cursor, "maxQuantity");
          final int _cursorIndexOfMinAmountInCents = CursorUtil.getColumnIndexOrThrow(_cursor, "minAmountInCents");
          final int _cursorIndexOfMaxAmountInCents = CursorUtil.getColumnIndexOrThrow(_cursor, "maxAmountInCents");
          final int _cursorIndexOfFrequencyCapPer30Days = CursorUtil.getColumnIndexOrThrow(_cursor, "frequencyCapPer30Days");
          final int _cursorIndexOfReceiptScanId = CursorUtil.getColumnIndexOrThrow(_cursor, "receiptScanId");
          final int _cursorIndexOfProductFamilyImage = CursorUtil.getColumnIndexOrThrow(_cursor, "productFamilyImage");
          final int _cursorIndexOfLargeProductFamilyImage = CursorUtil.getColumnIndexOrThrow(_cursor, "largeProductFamilyImage");
          final int _cursorIndexOfStart = CursorUtil.getColumnIndexOrThrow(_cursor, "start");
          final int _cursorIndexOfEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "end");
          final int _cursorIndexOfName_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "ontologyNodename");
          // The row mapping from here down matches getByReceiptId step for step, so a change to
          // columns or conversions must be made in both.
          final List<AdEntity> _result = new ArrayList<AdEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final AdType _tmpType;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfType);
            _tmpType = __AdType_stringToEnum(_tmp);
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpDescription;
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _tmpDescription = null;
            } else {
              _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            }
            final List<Award2> _tmpAwards;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfAwards)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfAwards);
            }
            _tmpAwards = __converter.awardsFromJson(_tmp_1);
            final EngagementStatus _tmpEngagementStatus;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfEngagementStatus);
            _tmpEngagementStatus = __EngagementStatus_stringToEnum(_tmp_2);
            final Integer _tmpMinQuantity;
            if (_cursor.isNull(_cursorIndexOfMinQuantity)) {
              _tmpMinQuantity = null;
            } else {
              _tmpMinQuantity = _cursor.getInt(_cursorIndexOfMinQuantity);
            }
            final Integer _tmpMaxQuantity;
            if (_cursor.isNull(_cursorIndexOfMaxQuantity)) {
              _tmpMaxQuantity = null;
            } else {
              _tmpMaxQuantity = _cursor.getInt(_cursorIndexOfMaxQuantity);
            }
            final Integer _tmpMinAmountInCents;
            if (_cursor.isNull(_cursorIndexOfMinAmountInCents)) {
              _tmpMinAmountInCents = null;
            } else {
              _tmpMinAmountInCents = _cursor.getInt(_cursorIndexOfMinAmountInCents);
            }
            final Integer _tmpMaxAmountInCents;
            if (_cursor.isNull(_cursorIndexOfMaxAmountInCents)) {
              _tmpMaxAmountInCents = null;
            } else {
              _tmpMaxAmountInCents = _cursor.getInt(_cursorIndexOfMaxAmountInCents);
            }
            final Integer _tmpFrequencyCapPer30Days;
            if (_cursor.isNull(_cursorIndexOfFrequencyCapPer30Days)) {
              _tmpFrequencyCapPer30Days = null;
            } else {
              _tmpFrequencyCapPer30Days = _cursor.getInt(_cursorIndexOfFrequencyCapPer30Days);
            }
            final Long _tmpReceiptScanId;
            if (_cursor.isNull(_cursorIndexOfReceiptScanId)) {
              _tmpReceiptScanId = null;
            } else {
              _tmpReceiptScanId = _cursor.getLong(_cursorIndexOfReceiptScanId);
            }
            final String _tmpProductFamilyImage;
            if (_cursor.isNull(_cursorIndexOfProductFamilyImage)) {
              _tmpProductFamilyImage = null;
            } else {
              _tmpProductFamilyImage = _cursor.getString(_cursorIndexOfProductFamilyImage);
            }
            final String _tmpLargeProductFamilyImage;
            if (_cursor.isNull(_cursorIndexOfLargeProductFamilyImage)) {
              _tmpLargeProductFamilyImage = null;
            } else {
              _tmpLargeProductFamilyImage = _cursor.getString(_cursorIndexOfLargeProductFamilyImage);
            }
            final ProductFamilyImage _tmpImages = new ProductFamilyImage(_tmpProductFamilyImage,_tmpLargeProductFamilyImage);
            final TimeRange _tmpTimeRange;
            final Date _tmpStart;
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfStart)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfStart);
            }
            _tmpStart = __converter.dateFromJson(_tmp_3);
            final Date _tmpEnd;
            final String _tmp_4;
            if (_cursor.isNull(_cursorIndexOfEnd)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getString(_cursorIndexOfEnd);
            }
            _tmpEnd = __converter.dateFromJson(_tmp_4);
            _tmpTimeRange = new TimeRange(_tmpStart,_tmpEnd);
            final OntologyNode _tmpOntologyNode;
            if (_cursor.isNull(_cursorIndexOfName_1) && _cursor.isNull(_cursorIndexOfName_1)) {
              _tmpOntologyNode = null;
            } else {
              final String _tmpName_1;
              if (_cursor.isNull(_cursorIndexOfName_1)) {
                _tmpName_1 = null;
              } else {
                _tmpName_1 = _cursor.getString(_cursorIndexOfName_1);
              }
              _tmpOntologyNode = new OntologyNode(_tmpName_1);
            }
            _result.add(new AdEntity(_tmpId,_tmpType,_tmpName,_tmpDescription,_tmpAwards,_tmpEngagementStatus,_tmpImages,_tmpTimeRange,_tmpOntologyNode,_tmpMinQuantity,_tmpMaxQuantity,_tmpMinAmountInCents,_tmpMaxAmountInCents,_tmpFrequencyCapPer30Days,_tmpReceiptScanId));
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  // Reverse of __AdType_enumToString. Matching is exact and case-sensitive, so text such as
  // bundleformat throws IllegalArgumentException and fails the whole read.
  private AdType __AdType_stringToEnum(final String _value) {
    if (_value == null) {
      return null;
    } else if (_value.equals("ProductReceiptFormat")) {
      return AdType.ProductReceiptFormat;
    } else if (_value.equals("BundleFormat")) {
      return AdType.BundleFormat;
    } else {
      throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
    }
  }

  // Reverse of __EngagementStatus_enumToString, with the same exact-match rule; null maps to null.
  private EngagementStatus __EngagementStatus_stringToEnum(final String _value) {
    if (_value == null) {
      return null;
    } else if (_value.equals("INCOMPLETE_BUNDLE")) {
      return EngagementStatus.INCOMPLETE_BUNDLE;
    } else if (_value.equals("MUST_BUY_QUANTITY_NOT_MET")) {
      return EngagementStatus.MUST_BUY_QUANTITY_NOT_MET;
    } else if (_value.equals("LIMIT_QUANTITY_EXCEEDED")) {
      return EngagementStatus.LIMIT_QUANTITY_EXCEEDED;
    } else if (_value.equals("BEFORE_DATE_RANGE")) {
      return EngagementStatus.BEFORE_DATE_RANGE;
    } else if (_value.equals("AFTER_DATE_RANGE")) {
      return EngagementStatus.AFTER_DATE_RANGE;
    } else if (_value.equals("ENGAGEMENT_LIMIT_EXCEEDED")) {
      return EngagementStatus.ENGAGEMENT_LIMIT_EXCEEDED;
    } else {
      throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
    }
  }
}

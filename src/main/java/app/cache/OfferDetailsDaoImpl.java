/*
 * Stores OfferDetails rows in a Room-managed SQLite table and reads them back as coroutine Flows.
 * Writes go through one insertion adapter whose INSERT OR REPLACE statement maps each of 38 entity
 * properties to one positional parameter. Reads run a SELECT *, look up every column index by name
 * and rebuild a single OfferDetails from the first matching row, or emit null when none matches.
 * One StringListConverter instance turns four list-valued properties into text on write and back
 * on read. Each Flow re-runs its query whenever the OfferDetails table is invalidated, so
 * collectors see rows written by insert.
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

import app.ads.convert.StringListConverter;
import offer.OfferDetails;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

/**
 * Implements OfferDetailsDao on top of the RoomDatabase given to the constructor. Every write and
 * every query goes through that one database instance, so the transaction opened in insert and the
 * table observation set up by the Flows refer to the same SQLite connection pool and invalidation
 * tracker.
 */
public final class OfferDetailsDaoImpl implements OfferDetailsDao {
  /**
   * Database used for transactions, for running queries and for watching the OfferDetails table.
   * It is set once in the constructor, before the adapter that depends on it is created.
   */
  public final RoomDatabase __db;

  /**
   * Holds the INSERT OR REPLACE statement and binds each entity into it in turn. It is built
   * against __db, so rows it writes take part in the transaction that insert opens on the same
   * database.
   */
  public final EntityInsertionAdapter<OfferDetails> __insertionAdapterOfOfferDetails;

  /**
   * Converter shared by the binder and both readers. The column text written by stringListToJson
   * is later parsed by stringListFromJson on this same instance, so a change to one direction
   * needs the matching change to the other, or stored lists will no longer read back.
   */
  public final StringListConverter __stringListConverter = new StringListConverter();

  /**
   * Stores the database first and then builds the insertion adapter from it. No work runs against
   * the database here; statements are only compiled and executed when insert or a Flow collector
   * needs them.
   */
  public OfferDetailsDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // Anonymous adapter that supplies the SQL text and the per-entity binding. The library
    // compiles the SQL once and calls bind for each entity before executing the statement.
    this.__insertionAdapterOfOfferDetails = new EntityInsertionAdapter<OfferDetails>(__db) {
      @Override
      public String createQuery() {
        // The column list fixes the parameter positions that bind uses: id is parameter 1 and
        // bonusReceiptKicks is parameter 38. A new column needs a name here, one more "?" and a
        // bind call at the matching position, or values shift into neighbouring columns. With OR
        // REPLACE, a row that conflicts with a uniqueness constraint on the table is deleted and
        // the new one inserted, so writing the same key again overwrites instead of failing.
        return "INSERT OR REPLACE INTO `OfferDetails` (`id`,`productFamilyId`,`offerBundleId`,`offerBundleIds`,`largeImageUrl`,`mainImageUrl`,`taxonomyName`,`title`,`kickAmount`,`scanCompleted`,`receiptScanKicks`,`receiptScanCompleted`,`countdownBonusScanMultiplier`,`receiptKickAmountText`,`videoKicks`,`videoUrl`,`videoUrlType`,`videoId`,`videoThumbnailImageUrl`,`videoDescriptionText`,`programmaticVideoCompleted`,`footerText`,`locationId`,`isOfferBundle`,`chainId`,`chainIds`,`locationIds`,`productFamilyIds`,`chainName`,`shelfImageRecScanCompleted`,`shelfImageRecScanKicks`,`shelfImageRecScanAdId`,`isSpecial`,`kickRateDenominator`,`kickRateMinimum`,`kickRateMaximum`,`minimumPurchaseRequirement`,`bonusReceiptKicks`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Booleans are stored as 0/1 integers, string lists as converted text.
      @Override
      public void bind(SupportSQLiteStatement stmt, OfferDetails value) {
        // Positions are 1-based. bindString does not accept null, so each nullable string is
        // checked first and written as SQL NULL instead.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        // productFamilyId goes to parameter 2; this is the column that getByProductFamilyId
        // matches and that getByOfferBundleId requires to be NULL.
        if (value.getProductFamilyId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getProductFamilyId());
        }
        // offerBundleId at parameter 3 is the column getByOfferBundleId filters on.
        if (value.getOfferBundleId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getOfferBundleId());
        }
        // The list is turned into text before binding. If the converter returns null, the column
        // is stored as NULL and not as an empty string.
        final String _tmp = __stringListConverter.stringListToJson(value.getOfferBundleIds());
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp);
        }
        if (value.getLargeImageUrl() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getLargeImageUrl());
        }
        if (value.getMainImageUrl() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getMainImageUrl());
        }
        if (value.getTaxonomyName() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getTaxonomyName());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getTitle());
        }
        // kickAmount is an Integer. The null check has to come first, because passing a null
        // Integer to bindLong would throw a NullPointerException while unboxing instead of storing
        // NULL.
        if (value.getKickAmount() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.getKickAmount());
        }
        // Booleans are three-state here. null stays NULL, so a missing flag reads back as null
        // rather than false. For example, scanCompleted equal to Boolean.FALSE binds 0 at
        // parameter 10.
        final Integer _tmp_1;
        if (value.getScanCompleted() == null) {
          _tmp_1 = null;
        } else {
          // The getter is called a second time after the null check; unboxing is only reached when
          // that check has passed.
          _tmp_1 = value.getScanCompleted() ? 1 : 0;
        }
        if (_tmp_1 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, _tmp_1);
        }
        // receiptScanKicks, parameter 11, follows the same pattern as kickAmount: an Integer
        // stored as an integer column, or as NULL when absent.
        if (value.getReceiptScanKicks() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, value.getReceiptScanKicks());
        }
        final Integer _tmp_2;
        // receiptScanCompleted takes parameter 12 with the same null, 1 or 0 mapping as
        // scanCompleted.
        if (value.getReceiptScanCompleted() == null) {
          _tmp_2 = null;
        } else {
          _tmp_2 = value.getReceiptScanCompleted() ? 1 : 0;
        }
        if (_tmp_2 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, _tmp_2);
        }
        // The multiplier is a Double and is stored through bindDouble as a floating-point value.
        // getDouble reads it back, so a value such as 1.5 keeps its fraction.
        if (value.getCountdownBonusScanMultiplier() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindDouble(13, value.getCountdownBonusScanMultiplier());
        }
        // receiptKickAmountText is plain text at parameter 14. It is stored separately from the
        // numeric kick columns and is not derived from them here.
        if (value.getReceiptKickAmountText() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getReceiptKickAmountText());
        }
        // videoKicks takes parameter 15; like the other kick counts it is an Integer that may be
        // NULL.
        if (value.getVideoKicks() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindLong(15, value.getVideoKicks());
        }
        if (value.getVideoUrl() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getVideoUrl());
        }
        // videoUrlType is stored as an integer code, not as text, at parameter 17. The readers
        // turn it back into an Integer.
        if (value.getVideoUrlType() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindLong(17, value.getVideoUrlType());
        }
        // videoId, the thumbnail URL and the description text take parameters 18 to 20, each bound
        // as NULL when absent.
        if (value.getVideoId() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getVideoId());
        }
        if (value.getVideoThumbnailImageUrl() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getVideoThumbnailImageUrl());
        }
        if (value.getVideoDescriptionText() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getVideoDescriptionText());
        }
        final Integer _tmp_3;
        // programmaticVideoCompleted at parameter 21 follows the same Boolean to 0 or 1 mapping.
        if (value.getProgrammaticVideoCompleted() == null) {
          _tmp_3 = null;
        } else {
          _tmp_3 = value.getProgrammaticVideoCompleted() ? 1 : 0;
        }
        if (_tmp_3 == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindLong(21, _tmp_3);
        }
        if (value.getFooterText() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getFooterText());
        }
        // locationId at parameter 23 holds the single location. The list-valued locationIds is
        // stored separately at parameter 27.
        if (value.getLocationId() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getLocationId());
        }
        final Integer _tmp_4;
        // The getter for this flag is isOfferBundle, but the column is still isOfferBundle at
        // parameter 24, and it maps to 0, 1 or NULL like the other flags.
        if (value.isOfferBundle() == null) {
          _tmp_4 = null;
        } else {
          _tmp_4 = value.isOfferBundle() ? 1 : 0;
        }
        if (_tmp_4 == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindLong(24, _tmp_4);
        }
        // chainId at parameter 25 holds a single value, separate from the chainIds list at
        // parameter 26.
        if (value.getChainId() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getChainId());
        }
        // chainIds, locationIds and productFamilyIds take parameters 26 to 28 in that order. Each
        // is converted to text first, so each column holds the converter's encoding of the whole
        // list.
        final String _tmp_5 = __stringListConverter.stringListToJson(value.getChainIds());
        if (_tmp_5 == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, _tmp_5);
        }
        final String _tmp_6 = __stringListConverter.stringListToJson(value.getLocationIds());
        if (_tmp_6 == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, _tmp_6);
        }
        // productFamilyIds at parameter 28 is the list form. The queries below match only the
        // single productFamilyId column, not values inside this text.
        final String _tmp_7 = __stringListConverter.stringListToJson(value.getProductFamilyIds());
        if (_tmp_7 == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, _tmp_7);
        }
        // chainName at parameter 29 is plain text bound as NULL when absent.
        if (value.getChainName() == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, value.getChainName());
        }
        final Integer _tmp_8;
        // shelfImageRecScanCompleted at parameter 30 uses the same Boolean encoding.
        if (value.getShelfImageRecScanCompleted() == null) {
          _tmp_8 = null;
        } else {
          _tmp_8 = value.getShelfImageRecScanCompleted() ? 1 : 0;
        }
        if (_tmp_8 == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindLong(30, _tmp_8);
        }
        // shelfImageRecScanKicks is an integer at parameter 31, between a flag column and the text
        // column shelfImageRecScanAdId at 32. Keeping the bind type per position matters because
        // SQLite would still accept a value of the wrong type.
        if (value.getShelfImageRecScanKicks() == null) {
          stmt.bindNull(31);
        } else {
          stmt.bindLong(31, value.getShelfImageRecScanKicks());
        }
        if (value.getShelfImageRecScanAdId() == null) {
          stmt.bindNull(32);
        } else {
          stmt.bindString(32, value.getShelfImageRecScanAdId());
        }
        final Integer _tmp_9;
        // isSpecial at parameter 33 is the last Boolean column; all six flags in this method use
        // the same encoding.
        if (value.isSpecial() == null) {
          _tmp_9 = null;
        } else {
          _tmp_9 = value.isSpecial() ? 1 : 0;
        }
        if (_tmp_9 == null) {
          stmt.bindNull(33);
        } else {
          stmt.bindLong(33, _tmp_9);
        }
        // The kick-rate denominator, minimum and maximum take parameters 34 to 36 as nullable
        // integers. No relation between them is checked here; each is stored as given.
        if (value.getKickRateDenominator() == null) {
          stmt.bindNull(34);
        } else {
          stmt.bindLong(34, value.getKickRateDenominator());
        }
        if (value.getKickRateMinimum() == null) {
          stmt.bindNull(35);
        } else {
          stmt.bindLong(35, value.getKickRateMinimum());
        }
        if (value.getKickRateMaximum() == null) {
          stmt.bindNull(36);
        } else {
          stmt.bindLong(36, value.getKickRateMaximum());
        }
        // minimumPurchaseRequirement at parameter 37 is stored as an integer or NULL.
        if (value.getMinimumPurchaseRequirement() == null) {
          stmt.bindNull(37);
        } else {
          stmt.bindLong(37, value.getMinimumPurchaseRequirement());
        }
        // bonusReceiptKicks at parameter 38 fills the last placeholder in the statement.
        if (value.getBonusReceiptKicks() == null) {
          stmt.bindNull(38);
        } else {
          stmt.bindLong(38, value.getBonusReceiptKicks());
        }
      }
    };
  }

  /**
   * Suspends until every given entity is written, then resumes with Unit. The Object return type
   * and the Continuation parameter are how Java exposes a Kotlin suspend function; the Object may
   * be a suspension marker and not the final value.
   */
  @Override
  public Object insert(final OfferDetails[] offerDetails,
      final Continuation<? super Unit> $completion) {
    // Passing true runs the Callable as a transaction through Room's coroutine support, so it does
    // not block the caller's thread, and the table invalidation that follows is what wakes the
    // Flows below.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // One transaction wraps the whole array, so all rows commit together. An empty array
        // commits a transaction that changes nothing.
        __db.beginTransaction();
        try {
          // Binds and executes the INSERT once per array element. If any element throws, for
          // example from a converter, control skips setTransactionSuccessful and the finally block
          // rolls back every row already inserted in this call.
          __insertionAdapterOfOfferDetails.insert(offerDetails);
          // Must come after the insert and before endTransaction. Without it, endTransaction would
          // roll the batch back even when every insert succeeded.
          __db.setTransactionSuccessful();
          // Unit.INSTANCE is the value a Kotlin caller receives when the suspend call completes
          // normally.
          return Unit.INSTANCE;
        } finally {
          // Runs on both success and failure, so the transaction is always closed; it commits only
          // when it was marked successful.
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * Returns a Flow that emits the OfferDetails whose productFamilyId equals the argument, or null
   * when no row matches. It emits again each time the table changes.
   */
  @Override
  public Flow<OfferDetails> getByProductFamilyId(final String productFamilyId) {
    // The query has no ORDER BY, so when several rows share a productFamilyId, which one the
    // cursor returns first is left to SQLite.
    final String _sql = "SELECT * FROM OfferDetails WHERE productFamilyId=?";
    // Takes a query object with room for one argument. The argument is bound once here, outside
    // the Callable, so every re-run of the Flow uses this same value.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null argument is bound as NULL. In SQL, "productFamilyId = NULL" is never true, so a null
    // id makes the Flow emit null and not the rows whose productFamilyId is NULL.
    if (productFamilyId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, productFamilyId);
    }
    // false means the query is not wrapped in a transaction. The array names the table whose
    // invalidation triggers a new call of the Callable and a new emission.
    return CoroutinesRoom.createFlow(__db, false, new String[]{"OfferDetails"}, new Callable<OfferDetails>() {
      @Override
      public OfferDetails call() throws Exception {
        // The two trailing arguments mean the cursor is used in place and the query cannot be
        // cancelled. A new cursor is opened on each re-run.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are found by name, not by position, so the SELECT * order does not matter. A
          // missing column makes getColumnIndexOrThrow throw, which then propagates out of the
          // Flow.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfProductFamilyId = CursorUtil.getColumnIndexOrThrow(_cursor, "productFamilyId");
          final int _cursorIndexOfOfferBundleId = CursorUtil.getColumnIndexOrThrow(_cursor, "offerBundleId");
          final int _cursorIndexOfOfferBundleIds = CursorUtil.getColumnIndexOrThrow(_cursor, "offerBundleIds");
          final int _cursorIndexOfLargeImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "largeImageUrl");
          final int _cursorIndexOfMainImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "mainImageUrl");
          final int _cursorIndexOfTaxonomyName = CursorUtil.getColumnIndexOrThrow(_cursor, "taxonomyName");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfKickAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "kickAmount");
          final int _cursorIndexOfScanCompleted = CursorUtil.getColumnIndexOrThrow(_cursor, "scanCompleted");
          final int _cursorIndexOfReceiptScanKicks = CursorUtil.getColumnIndexOrThrow(_cursor, "receiptScanKicks");
          final int _cursorIndexOfReceiptScanCompleted = CursorUtil.getColumnIndexOrThrow(_cursor, "receiptScanCompleted");
          final int _cursorIndexOfCountdownBonusScanMultiplier = CursorUtil.getColumnIndexOrThrow(_cursor, "countdownBonusScanMultiplier");
          final int _cursorIndexOfReceiptKickAmountText = CursorUtil.getColumnIndexOrThrow(_cursor, "receiptKickAmountText");
          final int _cursorIndexOfVideoKicks = CursorUtil.getColumnIndexOrThrow(_cursor, "videoKicks");
          final int _cursorIndexOfVideoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "videoUrl");
          final int _cursorIndexOfVideoUrlType = CursorUtil.getColumnIndexOrThrow(_cursor, "videoUrlType");
          final int _cursorIndexOfVideoId = CursorUtil.getColumnIndexOrThrow(_cursor, "videoId");
          final int _cursorIndexOfVideoThumbnailImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "videoThumbnailImageUrl");
          final int _cursorIndexOfVideoDescriptionText = CursorUtil.getColumnIndexOrThrow(_cursor, "videoDescriptionText");
          final int _cursorIndexOfProgrammaticVideoCompleted = CursorUtil.getColumnIndexOrThrow(_cursor, "programmaticVideoCompleted");
          final int _cursorIndexOfFooterText = CursorUtil.getColumnIndexOrThrow(_cursor, "footerText");
          // The local name ends in Value, but the column looked up is locationId; the same holds
          // for the other names with that suffix.
          final int _cursorIndexOfLocationIdValue = CursorUtil.getColumnIndexOrThrow(_cursor, "locationId");
          final int _cursorIndexOfIsOfferBundleValue = CursorUtil.getColumnIndexOrThrow(_cursor, "isOfferBundle");
          final int _cursorIndexOfChainId = CursorUtil.getColumnIndexOrThrow(_cursor, "chainId");
          final int _cursorIndexOfChainIds = CursorUtil.getColumnIndexOrThrow(_cursor, "chainIds");
          final int _cursorIndexOfLocationIds = CursorUtil.getColumnIndexOrThrow(_cursor, "locationIds");
          final int _cursorIndexOfProductFamilyIds = CursorUtil.getColumnIndexOrThrow(_cursor, "productFamilyIds");
          final int _cursorIndexOfChainNameValue = CursorUtil.getColumnIndexOrThrow(_cursor, "chainName");
          final int _cursorIndexOfShelfImageRecScanCompletedValue = CursorUtil.getColumnIndexOrThrow(_cursor, "shelfImageRecScanCompleted");
          final int _cursorIndexOfShelfImageRecScanKicksValue = CursorUtil.getColumnIndexOrThrow(_cursor, "shelfImageRecScanKicks");
          final int _cursorIndexOfShelfImageRecScanAdIdValue = CursorUtil.getColumnIndexOrThrow(_cursor, "shelfImageRecScanAdId");
          final int _cursorIndexOfIsSpecialValue = CursorUtil.getColumnIndexOrThrow(_cursor, "isSpecial");
          final int _cursorIndexOfKickRateDenominatorValue = CursorUtil.getColumnIndexOrThrow(_cursor, "kickRateDenominator");
          final int _cursorIndexOfKickRateMinimumValue = CursorUtil.getColumnIndexOrThrow(_cursor, "kickRateMinimum");
          final int _cursorIndexOfKickRateMaximumValue = CursorUtil.getColumnIndexOrThrow(_cursor, "kickRateMaximum");
          final int _cursorIndexOfMinimumPurchaseRequirementValue = CursorUtil.getColumnIndexOrThrow(_cursor, "minimumPurchaseRequirement");
          final int _cursorIndexOfBonusReceiptKicks = CursorUtil.getColumnIndexOrThrow(_cursor, "bonusReceiptKicks");
          // Stays unassigned until one of the two branches below sets it to a built entity or to
          // null.
          final OfferDetails _result;
          // Only the first row is used; any further matching rows are ignored. An empty result
          // skips straight to the null branch.
          if (_cursor.moveToFirst()) {
            final String _tmpId;
            // Every column is checked with isNull before it is read, because getString or getInt
            // alone cannot tell SQL NULL apart from a stored value.
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final String _tmpProductFamilyId;
            if (_cursor.isNull(_cursorIndexOfProductFamilyId)) {
              _tmpProductFamilyId = null;
            } else {
              _tmpProductFamilyId = _cursor.getString(_cursorIndexOfProductFamilyId);
            }
            final String _tmpOfferBundleId;
            if (_cursor.isNull(_cursorIndexOfOfferBundleId)) {
              _tmpOfferBundleId = null;
            } else {
              _tmpOfferBundleId = _cursor.getString(_cursorIndexOfOfferBundleId);
            }
            // The list column is first read as raw text, or as null when the column is NULL, and
            // only then decoded.
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfOfferBundleIds)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfOfferBundleIds);
            }
            // The converter is called even when the text is null, so what an absent list becomes
            // is decided by stringListFromJson.
            final List<String> _tmpOfferBundleIds = __stringListConverter.stringListFromJson(_tmp);
            final String _tmpLargeImageUrl;
            if (_cursor.isNull(_cursorIndexOfLargeImageUrl)) {
              _tmpLargeImageUrl = null;
            } else {
              _tmpLargeImageUrl = _cursor.getString(_cursorIndexOfLargeImageUrl);
            }
            final String _tmpMainImageUrl;
            if (_cursor.isNull(_cursorIndexOfMainImageUrl)) {
              _tmpMainImageUrl = null;
            } else {
              _tmpMainImageUrl = _cursor.getString(_cursorIndexOfMainImageUrl);
            }
            final String _tmpTaxonomyName;
            if (_cursor.isNull(_cursorIndexOfTaxonomyName)) {
              _tmpTaxonomyName = null;
            } else {
              _tmpTaxonomyName = _cursor.getString(_cursorIndexOfTaxonomyName);
            }
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            // Integer columns read with getInt come back as a boxed Integer, or null for NULL.
            // Values written by bind came from Integers, so they fit in an int.
            final Integer _tmpKickAmount;
            if (_cursor.isNull(_cursorIndexOfKickAmount)) {
              _tmpKickAmount = null;
            } else {
              _tmpKickAmount = _cursor.getInt(_cursorIndexOfKickAmount);
            }
            // The flag is read as an integer first, so NULL can be kept apart from 0.
            final Integer _tmp_1;
            if (_cursor.isNull(_cursorIndexOfScanCompleted)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getInt(_cursorIndexOfScanCompleted);
            }
            final Boolean _tmpScanCompleted;
            if (_tmp_1 == null) {
              _tmpScanCompleted = null;
            } else {
              // Any non-zero value reads as true. Stored 1 gives true, 0 gives false, NULL gives
              // null, and a stray 2 would also give true.
              _tmpScanCompleted = _tmp_1 != 0;
            }
            final Integer _tmpReceiptScanKicks;
            if (_cursor.isNull(_cursorIndexOfReceiptScanKicks)) {
              _tmpReceiptScanKicks = null;
            } else {
              _tmpReceiptScanKicks = _cursor.getInt(_cursorIndexOfReceiptScanKicks);
            }
            final Integer _tmp_2;
            if (_cursor.isNull(_cursorIndexOfReceiptScanCompleted)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getInt(_cursorIndexOfReceiptScanCompleted);
            }
            final Boolean _tmpReceiptScanCompleted;
            if (_tmp_2 == null) {
              _tmpReceiptScanCompleted = null;
            } else {
              _tmpReceiptScanCompleted = _tmp_2 != 0;
            }
            // The multiplier is read back with getDouble, matching the bindDouble used on write.
            final Double _tmpCountdownBonusScanMultiplier;
            if (_cursor.isNull(_cursorIndexOfCountdownBonusScanMultiplier)) {
              _tmpCountdownBonusScanMultiplier = null;
            } else {
              _tmpCountdownBonusScanMultiplier = _cursor.getDouble(_cursorIndexOfCountdownBonusScanMultiplier);
            }
            final String _tmpReceiptKickAmountText;
            if (_cursor.isNull(_cursorIndexOfReceiptKickAmountText)) {
              _tmpReceiptKickAmountText = null;
            } else {
              _tmpReceiptKickAmountText = _cursor.getString(_cursorIndexOfReceiptKickAmountText);
            }
            final Integer _tmpVideoKicks;
            if (_cursor.isNull(_cursorIndexOfVideoKicks)) {
              _tmpVideoKicks = null;
            } else {
              _tmpVideoKicks = _cursor.getInt(_cursorIndexOfVideoKicks);
            }
            final String _tmpVideoUrl;
            if (_cursor.isNull(_cursorIndexOfVideoUrl)) {
              _tmpVideoUrl = null;
            } else {
              _tmpVideoUrl = _cursor.getString(_cursorIndexOfVideoUrl);
            }
            final Integer _tmpVideoUrlType;
            if (_cursor.isNull(_cursorIndexOfVideoUrlType)) {
              _tmpVideoUrlType = null;
            } else {
              // videoUrlType comes back as the same integer code that was written.
              _tmpVideoUrlType = _cursor.getInt(_cursorIndexOfVideoUrlType);
            }
            final String _tmpVideoId;
            if (_cursor.isNull(_cursorIndexOfVideoId)) {
              _tmpVideoId = null;
            } else {
              _tmpVideoId = _cursor.getString(_cursorIndexOfVideoId);
            }
            final String _tmpVideoThumbnailImageUrl;
            if (_cursor.isNull(_cursorIndexOfVideoThumbnailImageUrl)) {
              _tmpVideoThumbnailImageUrl = null;
            } else {
              _tmpVideoThumbnailImageUrl = _cursor.getString(_cursorIndexOfVideoThumbnailImageUrl);
            }
            final String _tmpVideoDescriptionText;
            if (_cursor.isNull(_cursorIndexOfVideoDescriptionText)) {
              _tmpVideoDescriptionText = null;
            } else {
              _tmpVideoDescriptionText = _cursor.getString(_cursorIndexOfVideoDescriptionText);
            }
            final Integer _tmp_3;
            if (_cursor.isNull(_cursorIndexOfProgrammaticVideoCompleted)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getInt(_cursorIndexOfProgrammaticVideoCompleted);
            }
            final Boolean _tmpProgrammaticVideoCompleted;
            if (_tmp_3 == null) {
              _tmpProgrammaticVideoCompleted = null;
            } else {
              _tmpProgrammaticVideoCompleted = _tmp_3 != 0;
            }
            final String _tmpFooterText;
            if (_cursor.isNull(_cursorIndexOfFooterText)) {
              _tmpFooterText = null;
            } else {
              _tmpFooterText = _cursor.getString(_cursorIndexOfFooterText);
            }
            final String _tmpLocationIdValue;
            if (_cursor.isNull(_cursorIndexOfLocationIdValue)) {
              _tmpLocationIdValue = null;
            } else {
              _tmpLocationIdValue = _cursor.getString(_cursorIndexOfLocationIdValue);
            }
            final Integer _tmp_4;
            if (_cursor.isNull(_cursorIndexOfIsOfferBundleValue)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getInt(_cursorIndexOfIsOfferBundleValue);
            }
            // The flag read from isOfferBundle is decoded like the others and passed as the 24th
            // constructor argument.
            final Boolean _tmpIsOfferBundleValue;
            if (_tmp_4 == null) {
              _tmpIsOfferBundleValue = null;
            } else {
              _tmpIsOfferBundleValue = _tmp_4 != 0;
            }
            final String _tmpChainId;
            if (_cursor.isNull(_cursorIndexOfChainId)) {
              _tmpChainId = null;
            } else {
              _tmpChainId = _cursor.getString(_cursorIndexOfChainId);
            }
            final String _tmp_5;
            if (_cursor.isNull(_cursorIndexOfChainIds)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getString(_cursorIndexOfChainIds);
            }
            // chainIds, locationIds and productFamilyIds are each decoded by the shared converter
            // from their own text column.
            final List<String> _tmpChainIds = __stringListConverter.stringListFromJson(_tmp_5);
            final String _tmp_6;
            if (_cursor.isNull(_cursorIndexOfLocationIds)) {
              _tmp_6 = null;
            } else {
              _tmp_6 = _cursor.getString(_cursorIndexOfLocationIds);
            }
            final List<String> _tmpLocationIds = __stringListConverter.stringListFromJson(_tmp_6);
            final String _tmp_7;
            if (_cursor.isNull(_cursorIndexOfProductFamilyIds)) {
              _tmp_7 = null;
            } else {
              _tmp_7 = _cursor.getString(_cursorIndexOfProductFamilyIds);
            }
            final List<String> _tmpProductFamilyIds = __stringListConverter.stringListFromJson(_tmp_7);
            final String _tmpChainNameValue;
            if (_cursor.isNull(_cursorIndexOfChainNameValue)) {
              _tmpChainNameValue = null;
            } else {
              _tmpChainNameValue = _cursor.getString(_cursorIndexOfChainNameValue);
            }
            final Integer _tmp_8;
            if (_cursor.isNull(_cursorIndexOfShelfImageRecScanCompletedValue)) {
              _tmp_8 = null;
            } else {
              _tmp_8 = _cursor.getInt(_cursorIndexOfShelfImageRecScanCompletedValue);
            }
            final Boolean _tmpShelfImageRecScanCompletedValue;
            if (_tmp_8 == null) {
              _tmpShelfImageRecScanCompletedValue = null;
            } else {
              _tmpShelfImageRecScanCompletedValue = _tmp_8 != 0;
            }
            final Integer _tmpShelfImageRecScanKicksValue;
            if (_cursor.isNull(_cursorIndexOfShelfImageRecScanKicksValue)) {
              _tmpShelfImageRecScanKicksValue = null;
            } else {
              _tmpShelfImageRecScanKicksValue = _cursor.getInt(_cursorIndexOfShelfImageRecScanKicksValue);
            }
            final String _tmpShelfImageRecScanAdIdValue;
            if (_cursor.isNull(_cursorIndexOfShelfImageRecScanAdIdValue)) {
              _tmpShelfImageRecScanAdIdValue = null;
            } else {
              _tmpShelfImageRecScanAdIdValue = _cursor.getString(_cursorIndexOfShelfImageRecScanAdIdValue);
            }
            final Integer _tmp_9;
            if (_cursor.isNull(_cursorIndexOfIsSpecialValue)) {
              _tmp_9 = null;
            } else {
              _tmp_9 = _cursor.getInt(_cursorIndexOfIsSpecialValue);
            }
            final Boolean _tmpIsSpecialValue;
            if (_tmp_9 == null) {
              _tmpIsSpecialValue = null;
            } else {
              // isSpecial uses the same non-zero-is-true decoding as the other flags.
              _tmpIsSpecialValue = _tmp_9 != 0;
            }
            final Integer _tmpKickRateDenominatorValue;
            if (_cursor.isNull(_cursorIndexOfKickRateDenominatorValue)) {
              _tmpKickRateDenominatorValue = null;
            } else {
              _tmpKickRateDenominatorValue = _cursor.getInt(_cursorIndexOfKickRateDenominatorValue);
            }
            final Integer _tmpKickRateMinimumValue;
            if (_cursor.isNull(_cursorIndexOfKickRateMinimumValue)) {
              _tmpKickRateMinimumValue = null;
            } else {
              _tmpKickRateMinimumValue = _cursor.getInt(_cursorIndexOfKickRateMinimumValue);
            }
            final Integer _tmpKickRateMaximumValue;
            if (_cursor.isNull(_cursorIndexOfKickRateMaximumValue)) {
              _tmpKickRateMaximumValue = null;
            } else {
              _tmpKickRateMaximumValue = _cursor.getInt(_cursorIndexOfKickRateMaximumValue);
            }
            final Integer _tmpMinimumPurchaseRequirementValue;
            if (_cursor.isNull(_cursorIndexOfMinimumPurchaseRequirementValue)) {
              _tmpMinimumPurchaseRequirementValue = null;
            } else {
              _tmpMinimumPurchaseRequirementValue = _cursor.getInt(_cursorIndexOfMinimumPurchaseRequirementValue);
            }
            final Integer _tmpBonusReceiptKicks;
            if (_cursor.isNull(_cursorIndexOfBonusReceiptKicks)) {
              _tmpBonusReceiptKicks = null;
            } else {
              // bonusReceiptKicks is the last column read; it becomes the final constructor
              // argument.
              _tmpBonusReceiptKicks = _cursor.getInt(_cursorIndexOfBonusReceiptKicks);
            }
            // Argument order must match the OfferDetails constructor. Many neighbouring arguments
            // share a type, so a swap would still compile and silently put values in the wrong
            // fields.
            _result = new OfferDetails(_tmpId,_tmpProductFamilyId,_tmpOfferBundleId,_tmpOfferBundleIds,_tmpLargeImageUrl,_tmpMainImageUrl,_tmpTaxonomyName,_tmpTitle,_tmpKickAmount,_tmpScanCompleted,_tmpReceiptScanKicks,_tmpReceiptScanCompleted,_tmpCountdownBonusScanMultiplier,_tmpReceiptKickAmountText,_tmpVideoKicks,_tmpVideoUrl,_tmpVideoUrlType,_tmpVideoId,_tmpVideoThumbnailImageUrl,_tmpVideoDescriptionText,_tmpProgrammaticVideoCompleted,_tmpFooterText,_tmpLocationIdValue,_tmpIsOfferBundleValue,_tmpChainId,_tmpChainIds,_tmpLocationIds,_tmpProductFamilyIds,_tmpChainNameValue,_tmpShelfImageRecScanCompletedValue,_tmpShelfImageRecScanKicksValue,_tmpShelfImageRecScanAdIdValue,_tmpIsSpecialValue,_tmpKickRateDenominatorValue,_tmpKickRateMinimumValue,_tmpKickRateMaximumValue,_tmpMinimumPurchaseRequirementValue,_tmpBonusReceiptKicks);
          } else {
            // No matching row gives null. The Flow emits that null and stays active, so a later
            // insert of a match produces a real entity.
            _result = null;
          }
          // The value returned here is what the Flow emits for this run of the query.
          return _result;
        } finally {
          // The cursor is closed even when a conversion or the constructor throws, so repeated
          // re-runs do not leave cursors open.
          _cursor.close();
        }
      }

      // Called when the Callable object is garbage collected. Because the Callable re-runs the
      // statement on every invalidation, the statement can only be released once nothing will call
      // it again.
      @Override
      public void finalize() {
        // Returns the query object taken by acquire to Room's pool, together with its bound
        // argument.
        _statement.release();
      }
    });
  }

  /**
   * Returns a Flow of the row whose offerBundleId matches and whose productFamilyId is NULL, or
   * null when there is none. It emits again on every change to the table.
   */
  @Override
  public Flow<OfferDetails> getByOfferBundleId(final String offerBundleId) {
    // The IS NULL condition means a row that carries both a bundle id and a product family id is
    // never returned here; such a row can only be reached through getByProductFamilyId.
    final String _sql = "SELECT * FROM OfferDetails WHERE offerBundleId=? AND productFamilyId IS NULL";
    // The single argument is bound once and reused by every re-run, as in the other query.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null offerBundleId is bound as NULL, and "offerBundleId = NULL" matches nothing, so the
    // Flow then emits null.
    if (offerBundleId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, offerBundleId);
    }
    // This query watches the same table name, so any insert through this DAO re-runs it, even one
    // that does not touch the row it returned.
    return CoroutinesRoom.createFlow(__db, false, new String[]{"OfferDetails"}, new Callable<OfferDetails>() {
      @Override
      public OfferDetails call() throws Exception {
        // Each re-run opens a fresh cursor against the shared statement.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // The lookup of all 38 column indexes runs once per query execution, before any row is
          // read.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfProductFamilyId = CursorUtil.getColumnIndexOrThrow(_cursor, "productFamilyId");
          final int _cursorIndexOfOfferBundleId = CursorUtil.getColumnIndexOrThrow(_cursor, "offerBundleId");
          final int _cursorIndexOfOfferBundleIds = CursorUtil.getColumnIndexOrThrow(_cursor, "offerBundleIds");
          final int _cursorIndexOfLargeImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "largeImageUrl");
          final int _cursorIndexOfMainImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "mainImageUrl");
          final int _cursorIndexOfTaxonomyName = CursorUtil.getColumnIndexOrThrow(_cursor, "taxonomyName");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfKickAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "kickAmount");
          final int _cursorIndexOfScanCompleted = CursorUtil.getColumnIndexOrThrow(_cursor, "scanCompleted");
          final int _cursorIndexOfReceiptScanKicks = CursorUtil.getColumnIndexOrThrow(_cursor, "receiptScanKicks");
          final int _cursorIndexOfReceiptScanCompleted = CursorUtil.getColumnIndexOrThrow(_cursor, "receiptScanCompleted");
          final int _cursorIndexOfCountdownBonusScanMultiplier = CursorUtil.getColumnIndexOrThrow(_cursor, "countdownBonusScanMultiplier");
          final int _cursorIndexOfReceiptKickAmountText = CursorUtil.getColumnIndexOrThrow(_cursor, "receiptKickAmountText");
          final int _cursorIndexOfVideoKicks = CursorUtil.getColumnIndexOrThrow(_cursor, "videoKicks");
          final int _cursorIndexOfVideoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "videoUrl");
          final int _cursorIndexOfVideoUrlType = CursorUtil.getColumnIndexOrThrow(_cursor, "videoUrlType");
          final int _cursorIndexOfVideoId = CursorUtil.getColumnIndexOrThrow(_cursor, "videoId");
          final int _cursorIndexOfVideoThumbnailImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "videoThumbnailImageUrl");
          final int _cursorIndexOfVideoDescriptionText = CursorUtil.getColumnIndexOrThrow(_cursor, "videoDescriptionText");
          final int _cursorIndexOfProgrammaticVideoCompleted = CursorUtil.getColumnIndexOrThrow(_cursor, "programmaticVideoCompleted");
          final int _cursorIndexOfFooterText = CursorUtil.getColumnIndexOrThrow(_cursor, "footerText");
          final int _cursorIndexOfLocationIdValue = CursorUtil.getColumnIndexOrThrow(_cursor, "locationId");
          final int _cursorIndexOfIsOfferBundleValue = CursorUtil.getColumnIndexOrThrow(_cursor, "isOfferBundle");
          final int _cursorIndexOfChainId = CursorUtil.getColumnIndexOrThrow(_cursor, "chainId");
          final int _cursorIndexOfChainIds = CursorUtil.getColumnIndexOrThrow(_cursor, "chainIds");
          final int _cursorIndexOfLocationIds = CursorUtil.getColumnIndexOrThrow(_cursor, "locationIds");
          final int _cursorIndexOfProductFamilyIds = CursorUtil.getColumnIndexOrThrow(_cursor, "productFamilyIds");
          final int _cursorIndexOfChainNameValue = CursorUtil.getColumnIndexOrThrow(_cursor, "chainName");
          final int _cursorIndexOfShelfImageRecScanCompletedValue = CursorUtil.getColumnIndexOrThrow(_cursor, "shelfImageRecScanCompleted");
          final int _cursorIndexOfShelfImageRecScanKicksValue = CursorUtil.getColumnIndexOrThrow(_cursor, "shelfImageRecScanKicks");
          final int _cursorIndexOfShelfImageRecScanAdIdValue = CursorUtil.getColumnIndexOrThrow(_cursor, "shelfImageRecScanAdId");
          final int _cursorIndexOfIsSpecialValue = CursorUtil.getColumnIndexOrThrow(_cursor, "isSpecial");
          final int _cursorIndexOfKickRateDenominatorValue = CursorUtil.getColumnIndexOrThrow(_cursor, "kickRateDenominator");
          final int _cursorIndexOfKickRateMinimumValue = CursorUtil.getColumnIndexOrThrow(_cursor, "kickRateMinimum");
          final int _cursorIndexOfKickRateMaximumValue = CursorUtil.getColumnIndexOrThrow(_cursor, "kickRateMaximum");
          final int _cursorIndexOfMinimumPurchaseRequirementValue = CursorUtil.getColumnIndexOrThrow(_cursor, "minimumPurchaseRequirement");
          final int _cursorIndexOfBonusReceiptKicks = CursorUtil.getColumnIndexOrThrow(_cursor, "bonusReceiptKicks");
          final OfferDetails _result;
          // Only the first matching row is used. Because the query has no ORDER BY, duplicates on
          // offerBundleId with NULL productFamilyId leave the choice to SQLite.
          if (_cursor.moveToFirst()) {
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final String _tmpProductFamilyId;
            if (_cursor.isNull(_cursorIndexOfProductFamilyId)) {
              _tmpProductFamilyId = null;
            } else {
              _tmpProductFamilyId = _cursor.getString(_cursorIndexOfProductFamilyId);
            }
            final String _tmpOfferBundleId;
            if (_cursor.isNull(_cursorIndexOfOfferBundleId)) {
              _tmpOfferBundleId = null;
            } else {
              _tmpOfferBundleId = _cursor.getString(_cursorIndexOfOfferBundleId);
            }
            // The offerBundleIds text is read here and decoded just below, like the other list
            // columns.
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfOfferBundleIds)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfOfferBundleIds);
            }
            final List<String> _tmpOfferBundleIds = __stringListConverter.stringListFromJson(_tmp);
            final String _tmpLargeImageUrl;
            if (_cursor.isNull(_cursorIndexOfLargeImageUrl)) {
              _tmpLargeImageUrl = null;
            } else {
              _tmpLargeImageUrl = _cursor.getString(_cursorIndexOfLargeImageUrl);
            }
            final String _tmpMainImageUrl;
            if (_cursor.isNull(_cursorIndexOfMainImageUrl)) {
              _tmpMainImageUrl = null;
            } else {
              _tmpMainImageUrl = _cursor.getString(_cursorIndexOfMainImageUrl);
            }
            final String _tmpTaxonomyName;
            if (_cursor.isNull(_cursorIndexOfTaxonomyName)) {
              _tmpTaxonomyName = null;
            } else {
              _tmpTaxonomyName = _cursor.getString(_cursorIndexOfTaxonomyName);
            }
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final Integer _tmpKickAmount;
            if (_cursor.isNull(_cursorIndexOfKickAmount)) {
              _tmpKickAmount = null;
            } else {
              _tmpKickAmount = _cursor.getInt(_cursorIndexOfKickAmount);
            }
            final Integer _tmp_1;
            if (_cursor.isNull(_cursorIndexOfScanCompleted)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getInt(_cursorIndexOfScanCompleted);
            }
            // A NULL scanCompleted stays null instead of becoming false, so callers can tell
            // "unknown" from "not completed".
            final Boolean _tmpScanCompleted;
            if (_tmp_1 == null) {
              _tmpScanCompleted = null;
            } else {
              _tmpScanCompleted = _tmp_1 != 0;
            }
            final Integer _tmpReceiptScanKicks;
            if (_cursor.isNull(_cursorIndexOfReceiptScanKicks)) {
              _tmpReceiptScanKicks = null;
            } else {
              _tmpReceiptScanKicks = _cursor.getInt(_cursorIndexOfReceiptScanKicks);
            }
            final Integer _tmp_2;
            if (_cursor.isNull(_cursorIndexOfReceiptScanCompleted)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getInt(_cursorIndexOfReceiptScanCompleted);
            }
            final Boolean _tmpReceiptScanCompleted;
            if (_tmp_2 == null) {
              _tmpReceiptScanCompleted = null;
            } else {
              _tmpReceiptScanCompleted = _tmp_2 != 0;
            }
            final Double _tmpCountdownBonusScanMultiplier;
            if (_cursor.isNull(_cursorIndexOfCountdownBonusScanMultiplier)) {
              _tmpCountdownBonusScanMultiplier = null;
            } else {
              _tmpCountdownBonusScanMultiplier = _cursor.getDouble(_cursorIndexOfCountdownBonusScanMultiplier);
            }
            final String _tmpReceiptKickAmountText;
            if (_cursor.isNull(_cursorIndexOfReceiptKickAmountText)) {
              _tmpReceiptKickAmountText = null;
            } else {
              _tmpReceiptKickAmountText = _cursor.getString(_cursorIndexOfReceiptKickAmountText);
            }
            final Integer _tmpVideoKicks;
            if (_cursor.isNull(_cursorIndexOfVideoKicks)) {
              _tmpVideoKicks = null;
            } else {
              _tmpVideoKicks = _cursor.getInt(_cursorIndexOfVideoKicks);
            }
            final String _tmpVideoUrl;
            if (_cursor.isNull(_cursorIndexOfVideoUrl)) {
              _tmpVideoUrl = null;
            } else {
              _tmpVideoUrl = _cursor.getString(_cursorIndexOfVideoUrl);
            }
            final Integer _tmpVideoUrlType;
            if (_cursor.isNull(_cursorIndexOfVideoUrlType)) {
              _tmpVideoUrlType = null;
            } else {
              _tmpVideoUrlType = _cursor.getInt(_cursorIndexOfVideoUrlType);
            }
            final String _tmpVideoId;
            if (_cursor.isNull(_cursorIndexOfVideoId)) {
              _tmpVideoId = null;
            } else {
              _tmpVideoId = _cursor.getString(_cursorIndexOfVideoId);
            }
            final String _tmpVideoThumbnailImageUrl;
            if (_cursor.isNull(_cursorIndexOfVideoThumbnailImageUrl)) {
              _tmpVideoThumbnailImageUrl = null;
            } else {
              _tmpVideoThumbnailImageUrl = _cursor.getString(_cursorIndexOfVideoThumbnailImageUrl);
            }
            final String _tmpVideoDescriptionText;
            if (_cursor.isNull(_cursorIndexOfVideoDescriptionText)) {
              _tmpVideoDescriptionText = null;
            } else {
              _tmpVideoDescriptionText = _cursor.getString(_cursorIndexOfVideoDescriptionText);
            }
            final Integer _tmp_3;
            if (_cursor.isNull(_cursorIndexOfProgrammaticVideoCompleted)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getInt(_cursorIndexOfProgrammaticVideoCompleted);
            }
            final Boolean _tmpProgrammaticVideoCompleted;
            if (_tmp_3 == null) {
              _tmpProgrammaticVideoCompleted = null;
            } else {
              _tmpProgrammaticVideoCompleted = _tmp_3 != 0;
            }
            final String _tmpFooterText;
            if (_cursor.isNull(_cursorIndexOfFooterText)) {
              _tmpFooterText = null;
            } else {
              _tmpFooterText = _cursor.getString(_cursorIndexOfFooterText);
            }
            final String _tmpLocationIdValue;
            if (_cursor.isNull(_cursorIndexOfLocationIdValue)) {
              _tmpLocationIdValue = null;
            } else {
              _tmpLocationIdValue = _cursor.getString(_cursorIndexOfLocationIdValue);
            }
            final Integer _tmp_4;
            if (_cursor.isNull(_cursorIndexOfIsOfferBundleValue)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getInt(_cursorIndexOfIsOfferBundleValue);
            }
            // isOfferBundle is decoded with the same non-zero-is-true rule.
            final Boolean _tmpIsOfferBundleValue;
            if (_tmp_4 == null) {
              _tmpIsOfferBundleValue = null;
            } else {
              _tmpIsOfferBundleValue = _tmp_4 != 0;
            }
            final String _tmpChainId;
            if (_cursor.isNull(_cursorIndexOfChainId)) {
              _tmpChainId = null;
            } else {
              _tmpChainId = _cursor.getString(_cursorIndexOfChainId);
            }
            final String _tmp_5;
            if (_cursor.isNull(_cursorIndexOfChainIds)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getString(_cursorIndexOfChainIds);
            }
            final List<String> _tmpChainIds = __stringListConverter.stringListFromJson(_tmp_5);
            final String _tmp_6;
            if (_cursor.isNull(_cursorIndexOfLocationIds)) {
              _tmp_6 = null;
            } else {
              _tmp_6 = _cursor.getString(_cursorIndexOfLocationIds);
            }
            final List<String> _tmpLocationIds = __stringListConverter.stringListFromJson(_tmp_6);
            final String _tmp_7;
            if (_cursor.isNull(_cursorIndexOfProductFamilyIds)) {
              _tmp_7 = null;
            } else {
              _tmp_7 = _cursor.getString(_cursorIndexOfProductFamilyIds);
            }
            // productFamilyIds is decoded from text. Given the query's filter, the single
            // productFamilyId read above is always null in a row returned here.
            final List<String> _tmpProductFamilyIds = __stringListConverter.stringListFromJson(_tmp_7);
            final String _tmpChainNameValue;
            if (_cursor.isNull(_cursorIndexOfChainNameValue)) {
              _tmpChainNameValue = null;
            } else {
              _tmpChainNameValue = _cursor.getString(_cursorIndexOfChainNameValue);
            }
            final Integer _tmp_8;
            if (_cursor.isNull(_cursorIndexOfShelfImageRecScanCompletedValue)) {
              _tmp_8 = null;
            } else {
              _tmp_8 = _cursor.getInt(_cursorIndexOfShelfImageRecScanCompletedValue);
            }
            final Boolean _tmpShelfImageRecScanCompletedValue;
            if (_tmp_8 == null) {
              _tmpShelfImageRecScanCompletedValue = null;
            } else {
              _tmpShelfImageRecScanCompletedValue = _tmp_8 != 0;
            }
            final Integer _tmpShelfImageRecScanKicksValue;
            if (_cursor.isNull(_cursorIndexOfShelfImageRecScanKicksValue)) {
              _tmpShelfImageRecScanKicksValue = null;
            } else {
              _tmpShelfImageRecScanKicksValue = _cursor.getInt(_cursorIndexOfShelfImageRecScanKicksValue);
            }
            final String _tmpShelfImageRecScanAdIdValue;
            if (_cursor.isNull(_cursorIndexOfShelfImageRecScanAdIdValue)) {
              _tmpShelfImageRecScanAdIdValue = null;
            } else {
              _tmpShelfImageRecScanAdIdValue = _cursor.getString(_cursorIndexOfShelfImageRecScanAdIdValue);
            }
            final Integer _tmp_9;
            if (_cursor.isNull(_cursorIndexOfIsSpecialValue)) {
              _tmp_9 = null;
            } else {
              _tmp_9 = _cursor.getInt(_cursorIndexOfIsSpecialValue);
            }
            final Boolean _tmpIsSpecialValue;
            if (_tmp_9 == null) {
              _tmpIsSpecialValue = null;
            } else {
              _tmpIsSpecialValue = _tmp_9 != 0;
            }
            final Integer _tmpKickRateDenominatorValue;
            if (_cursor.isNull(_cursorIndexOfKickRateDenominatorValue)) {
              _tmpKickRateDenominatorValue = null;
            } else {
              _tmpKickRateDenominatorValue = _cursor.getInt(_cursorIndexOfKickRateDenominatorValue);
            }
            final Integer _tmpKickRateMinimumValue;
            if (_cursor.isNull(_cursorIndexOfKickRateMinimumValue)) {
              _tmpKickRateMinimumValue = null;
            } else {
              _tmpKickRateMinimumValue = _cursor.getInt(_cursorIndexOfKickRateMinimumValue);
            }
            final Integer _tmpKickRateMaximumValue;
            if (_cursor.isNull(_cursorIndexOfKickRateMaximumValue)) {
              _tmpKickRateMaximumValue = null;
            } else {
              _tmpKickRateMaximumValue = _cursor.getInt(_cursorIndexOfKickRateMaximumValue);
            }
            final Integer _tmpMinimumPurchaseRequirementValue;
            if (_cursor.isNull(_cursorIndexOfMinimumPurchaseRequirementValue)) {
              _tmpMinimumPurchaseRequirementValue = null;
            } else {
              _tmpMinimumPurchaseRequirementValue = _cursor.getInt(_cursorIndexOfMinimumPurchaseRequirementValue);
            }
            final Integer _tmpBonusReceiptKicks;
            if (_cursor.isNull(_cursorIndexOfBonusReceiptKicks)) {
              _tmpBonusReceiptKicks = null;
            } else {
              _tmpBonusReceiptKicks = _cursor.getInt(_cursorIndexOfBonusReceiptKicks);
            }
            // The arguments are passed in the same order as in getByProductFamilyId, which is also
            // the order of the insert's column list. The three must be changed together.
            _result = new OfferDetails(_tmpId,_tmpProductFamilyId,_tmpOfferBundleId,_tmpOfferBundleIds,_tmpLargeImageUrl,_tmpMainImageUrl,_tmpTaxonomyName,_tmpTitle,_tmpKickAmount,_tmpScanCompleted,_tmpReceiptScanKicks,_tmpReceiptScanCompleted,_tmpCountdownBonusScanMultiplier,_tmpReceiptKickAmountText,_tmpVideoKicks,_tmpVideoUrl,_tmpVideoUrlType,_tmpVideoId,_tmpVideoThumbnailImageUrl,_tmpVideoDescriptionText,_tmpProgrammaticVideoCompleted,_tmpFooterText,_tmpLocationIdValue,_tmpIsOfferBundleValue,_tmpChainId,_tmpChainIds,_tmpLocationIds,_tmpProductFamilyIds,_tmpChainNameValue,_tmpShelfImageRecScanCompletedValue,_tmpShelfImageRecScanKicksValue,_tmpShelfImageRecScanAdIdValue,_tmpIsSpecialValue,_tmpKickRateDenominatorValue,_tmpKickRateMinimumValue,_tmpKickRateMaximumValue,_tmpMinimumPurchaseRequirementValue,_tmpBonusReceiptKicks);
          } else {
            // An empty result yields null, which the Flow emits like any other value.
            _result = null;
          }
          return _result;
        } finally {
          // The cursor is closed in all cases before the result leaves the Callable.
          _cursor.close();
        }
      }

      // The statement is released only when the Callable is collected, because every invalidation
      // calls it again.
      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Returns no classes, so the database does not have to supply any converter instances for this
   * DAO. The one converter it uses is built in its own field initializer.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}

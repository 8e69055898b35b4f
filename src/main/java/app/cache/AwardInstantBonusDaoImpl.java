/*
 * Persists award instant bonus rows through Room with a batch insert that replaces conflicting
 * rows, a delete of the whole table, and a lookup by story id exposed as a Flow. Each write is a
 * suspending call through CoroutinesRoom.execute and runs inside its own transaction. The read
 * registers the AwardInstantBonusModel table, so the flow runs its query again and emits a fresh
 * list whenever a write invalidates that table. All three share the RoomDatabase given to the
 * constructor, and the insertion adapter and delete statement are built once and reused across
 * calls.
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

import app.lookbook.model.AwardInstantBonusModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

public final class AwardInstantBonusDaoImpl implements AwardInstantBonusDao {
  public final RoomDatabase database;

  /**
   * Holds one compiled INSERT OR REPLACE, so a row that conflicts on a unique key overwrites the
   * existing row instead of failing; bind fills its three placeholders in column order for each
   * item.
   */
  public final EntityInsertionAdapter<AwardInstantBonusModel> insertionAdapter;

  public final SharedSQLiteStatement deleteStatement;

  public AwardInstantBonusDaoImpl(final RoomDatabase __db) {
    this.database = __db;
    this.insertionAdapter = new EntityInsertionAdapter<AwardInstantBonusModel>(__db) {
      @Override
      public String createQuery() {
        // An id of 0 is bound as NULL so the database assigns a new one
        return "INSERT OR REPLACE INTO `AwardInstantBonusModel` (`awardInstantBonusId`,`storyId`,`lookBookItemId`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt,
          final AwardInstantBonusModel value) {
        // The id goes through the nullif placeholder, e.g. a new model with id 0 binds 0, which
        // SQLite turns into NULL, while id 7 is stored as 7.
        stmt.bindLong(1, value.getAwardInstantBonusId());
        // A null story or look book item id is written as SQL NULL rather than passed to
        // bindString.
        if (value.getStoryId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getStoryId());
        }
        if (value.getLookBookItemId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getLookBookItemId());
        }
      }
    };
    this.deleteStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM AwardInstantBonusModel";
        return _query;
      }
    };
  }

  @Override
  public Object insert(final AwardInstantBonusModel[] items,
      final Continuation<? super Unit> completion) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The whole array goes in one transaction, so if any row fails, endTransaction runs
        // without setTransactionSuccessful and every row of the batch is rolled back.
        database.beginTransaction();
        try {
          insertionAdapter.insert(items);
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, completion);
  }

  @Override
  public Object deleteAll(final Continuation<? super Unit> completion) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The shared statement is acquired before the transaction and released in finally only
        // after endTransaction, so it is returned for reuse even when the delete throws.
        final SupportSQLiteStatement _stmt = deleteStatement.acquire();
        database.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
          deleteStatement.release(_stmt);
        }
      }
    }, completion);
  }

  @Override
  public Flow<List<AwardInstantBonusModel>> getByStoryId(
      final String storyId) {
    // The argument is bound once here, outside the callable, so every re-run of the flow queries
    // the same story id.
    final String _sql = "SELECT * FROM AwardInstantBonusModel WHERE storyId=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null storyId binds NULL, and storyId=NULL is never true in SQL, so the flow then emits
    // only empty lists, even when some rows have a null storyId.
    if (storyId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, storyId);
    }
    // The false flag runs the query outside a transaction; the table name array is what ties table
    // invalidation to a new emission.
    return CoroutinesRoom.createFlow(database, false, new String[] {"AwardInstantBonusModel"}, new Callable<List<AwardInstantBonusModel>>() {
      @Override
      public List<AwardInstantBonusModel> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          // Column indexes are looked up by name on each run, so the mapping does not depend on
          // the column order of SELECT *, and a missing column throws.
          final int _cursorIndexOfAwardBonusId = CursorUtil.getColumnIndexOrThrow(_cursor, "awardInstantBonusId");
          final int _cursorIndexOfStoryIdValue = CursorUtil.getColumnIndexOrThrow(_cursor, "storyId");
          final int _cursorIndexOfLookBookItemIdValue = CursorUtil.getColumnIndexOrThrow(_cursor, "lookBookItemId");
          final List<AwardInstantBonusModel> _result = new ArrayList<AwardInstantBonusModel>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final int _tmpAwardBonusId;
            _tmpAwardBonusId = _cursor.getInt(_cursorIndexOfAwardBonusId);
            final String _tmpStoryIdValue;
            // Nullable text columns are checked with isNull first so a stored NULL stays null in
            // the model.
            if (_cursor.isNull(_cursorIndexOfStoryIdValue)) {
              _tmpStoryIdValue = null;
            } else {
              _tmpStoryIdValue = _cursor.getString(_cursorIndexOfStoryIdValue);
            }
            final String _tmpLookBookItemIdValue;
            if (_cursor.isNull(_cursorIndexOfLookBookItemIdValue)) {
              _tmpLookBookItemIdValue = null;
            } else {
              _tmpLookBookItemIdValue = _cursor.getString(_cursorIndexOfLookBookItemIdValue);
            }
            _result.add(new AwardInstantBonusModel(_tmpAwardBonusId,_tmpStoryIdValue,_tmpLookBookItemIdValue));
          }
          // A query that matches no rows yields an empty list, never null.
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The query stays bound for the lifetime of the flow
      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * No type converters are listed because every column maps straight to an int or a string.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}

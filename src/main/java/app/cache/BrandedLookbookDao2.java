/*
 * Keeps branded lookbook records in a SQLite table through Room. Each model is flattened into
 * seventeen columns. Plain strings and numbers are stored directly, list and object fields go
 * through the two converter fields as JSON text, and the optional linked quiz is spread over three
 * columns. Writes use a shared insertion adapter and a reusable delete statement, each wrapped in
 * a transaction and run by CoroutinesRoom.execute for the suspending callers. Reads rebuild the
 * model column by column. The two flow readers re-run their bound query whenever the table
 * changes, and the synchronous lookup queries once on the caller's thread.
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
import app.ads.convert.StringListConverter;
import app.lookbook.model.BrandedLookbookItemModel;
import app.lookbook.model.BrandedLookbookModel;
import app.lookbook.model.LookbookQuizModel;

import com.melmetro.models.NextAdId;
import com.melmetro.models.Question;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/**
 * Every statement and query goes through the one database given to the constructor. The converter
 * fields are shared by the write binder and all three readers, so changing their JSON format
 * changes how rows that are already stored are read back.
 */
public final class BrandedLookbookDao2 implements BrandedLookbookDao {
  public final RoomDatabase database;

  /**
   * Builds its INSERT text once and reuses the compiled statement across calls. bind fills the
   * placeholders by position, so the column list in createQuery and the indices in bind must
   * always be changed together.
   */
  public final EntityInsertionAdapter<BrandedLookbookModel> insertionAdapter;

  /**
   * Encodes the engagement and impression URL lists to JSON text on write and decodes them on
   * read, so the stored text must stay readable by this same converter.
   */
  public final StringListConverter listConverter = new StringListConverter();

  /**
   * Handles the item list, the next-ad-id object and the quiz question list, in both directions.
   */
  public final Converters modelConverter = new Converters();

  /**
   * A single shared statement that must be acquired and released in pairs, as deleteAll does, so
   * the next caller can reuse it.
   */
  public final SharedSQLiteStatement deleteAllStatement;

  public BrandedLookbookDao2(final RoomDatabase _db) {
    this.database = _db;
    this.insertionAdapter = new EntityInsertionAdapter<BrandedLookbookModel>(_db) {
      @Override
      public String createQuery() {
        // OR REPLACE means that a new row conflicting with an existing row on a unique or primary
        // key deletes the old row and writes the new one in full. Nothing from the old row is
        // merged, including isSaved and saveTime.
        return "INSERT OR REPLACE INTO `BrandedLookbookModel` (`id`,`coverImage`,`subtitle`,`description`,`engagementUrls`,`impressionUrls`,`items`,`name`,`nextAdId`,`startTimestamp`,`endTimestamp`,`isSaved`,`saveTime`,`kickAmount`,`quizId`,`quizName`,`questions`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Null object fields become SQL NULL. Primitives are always bound, as longs.
      @Override
      public void bind(final SupportSQLiteStatement statement,
          final BrandedLookbookModel entity) {
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getId());
        }
        if (entity.getCoverImage() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getCoverImage());
        }
        if (entity.getSubtitle() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getSubtitle());
        }
        if (entity.getDescription() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getDescription());
        }
        // The list is stored as JSON text. Whatever the converter returns for the list, including
        // null, decides whether the column holds text or NULL.
        final String _tmp = listConverter.stringListToJson(entity.getEngagementUrls());
        if (_tmp == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, _tmp);
        }
        final String _tmp_1 = listConverter.stringListToJson(entity.getImpressionUrls());
        if (_tmp_1 == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, _tmp_1);
        }
        final String _tmp_2 = modelConverter.modelListToJson(entity.getItems());
        if (_tmp_2 == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, _tmp_2);
        }
        if (entity.getName() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getName());
        }
        final String _tmp_3 = modelConverter.nextAdIdToJson(entity.getNextAdId());
        if (_tmp_3 == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, _tmp_3);
        }
        // Timestamps are stored as raw longs. getSaved compares endTimestamp with its argument, so
        // both must use the same unit.
        statement.bindLong(10, entity.getStartTimestamp());
        statement.bindLong(11, entity.getEndTimestamp());
        // The boolean is stored as 1 or 0, which is exactly what getSaved's isSaved=1 filter
        // matches.
        final int _tmp_4 = entity.isSaved() ? 1 : 0;
        statement.bindLong(12, _tmp_4);
        // A null saveTime is stored as NULL. SQLite sorts NULL lowest, so such rows come last
        // under getSaved's ORDER BY saveTime DESC.
        if (entity.getSaveTime() == null) {
          statement.bindNull(13);
        } else {
          statement.bindLong(13, entity.getSaveTime());
        }
        statement.bindLong(14, entity.getKickAmount());
        // The linked quiz has no table of its own. Its id, name and questions live in the last
        // three columns of the same row.
        final LookbookQuizModel _tmpQuiz = entity.getLinkedQuiz();
        if (_tmpQuiz != null) {
          if (_tmpQuiz.getId() == null) {
            statement.bindNull(15);
          } else {
            statement.bindString(15, _tmpQuiz.getId());
          }
          if (_tmpQuiz.getName() == null) {
            statement.bindNull(16);
          } else {
            statement.bindString(16, _tmpQuiz.getName());
          }
          final String _tmp_5 = modelConverter.questionListToJson(_tmpQuiz.getQuestions());
          if (_tmp_5 == null) {
            statement.bindNull(17);
          } else {
            statement.bindString(17, _tmp_5);
          }
        } else {
          // Three NULLs mark an absent quiz, and the readers turn them back into null. A quiz
          // whose id and name are null and whose questions convert to null is stored the same way,
          // so it also reads back as null.
          statement.bindNull(15);
          statement.bindNull(16);
          statement.bindNull(17);
        }
      }
    };
    this.deleteAllStatement = new SharedSQLiteStatement(_db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM BrandedLookbookModel";
        return _query;
      }
    };
  }

  @Override
  public Object deleteAll(final Continuation<? super Unit> continuation) {
    // The true argument runs the callable inside Room's transaction context. The result is
    // delivered through the continuation.
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The statement is acquired before the transaction starts and released in finally after
        // endTransaction, so it returns to the shared slot even when the delete throws.
        final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
        database.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          // The commit is marked only after the delete succeeds. If executeUpdateDelete throws,
          // endTransaction rolls the transaction back.
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
          deleteAllStatement.release(_stmt);
        }
      }
    }, continuation);
  }

  /**
   * Emits saved rows whose end time is later than the argument, most recently saved first. The
   * time is bound once, when the flow is built. Example: built with 1000, a row ending at 1500
   * stays in every emission, even after the clock passes 1500, until a new flow is requested with
   * a newer time.
   */
  @Override
  public Flow<List<BrandedLookbookModel>> getSaved(final long currentTimeMillis) {
    // The comparison is strict. A row whose endTimestamp equals the bound time, for example 1000
    // against 1000, is excluded.
    final String _sql = "SELECT * FROM BrandedLookbookModel WHERE isSaved=1 and endTimestamp > ? ORDER BY saveTime DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, currentTimeMillis);
    // Changes to the named table trigger a new run of the callable. The false argument means the
    // read is not wrapped in a transaction.
    return CoroutinesRoom.createFlow(database, false, new String[] {"BrandedLookbookModel"}, new Callable<List<BrandedLookbookModel>>() {
      @Override
      public List<BrandedLookbookModel> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          // Column positions are looked up by name once per run. A missing column throws before
          // any row is read.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfCoverImage = CursorUtil.getColumnIndexOrThrow(_cursor, "coverImage");
          final int _cursorIndexOfSubtitle = CursorUtil.getColumnIndexOrThrow(_cursor, "subtitle");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfEngagementUrls = CursorUtil.getColumnIndexOrThrow(_cursor, "engagementUrls");
          final int _cursorIndexOfImpressionUrls = CursorUtil.getColumnIndexOrThrow(_cursor, "impressionUrls");
          final int _cursorIndexOfItems = CursorUtil.getColumnIndexOrThrow(_cursor, "items");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfNextAdId = CursorUtil.getColumnIndexOrThrow(_cursor, "nextAdId");
          final int _cursorIndexOfStartTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "startTimestamp");
          final int _cursorIndexOfEndTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "endTimestamp");
          final int _cursorIndexOfIsSaved = CursorUtil.getColumnIndexOrThrow(_cursor, "isSaved");
          final int _cursorIndexOfSaveTime = CursorUtil.getColumnIndexOrThrow(_cursor, "saveTime");
          final int _cursorIndexOfKickAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "kickAmount");
          final int _cursorIndexOfQuizId = CursorUtil.getColumnIndexOrThrow(_cursor, "quizId");
          final int _cursorIndexOfQuizName = CursorUtil.getColumnIndexOrThrow(_cursor, "quizName");
          final int _cursorIndexOfQuestions = CursorUtil.getColumnIndexOrThrow(_cursor, "questions");
          // The list is sized to the row count up front. No matches gives an empty list, not null.
          final List<BrandedLookbookModel> _result = new ArrayList<BrandedLookbookModel>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final BrandedLookbookModel _item;
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final String _tmpCoverImage;
            if (_cursor.isNull(_cursorIndexOfCoverImage)) {
              _tmpCoverImage = null;
            } else {
              _tmpCoverImage = _cursor.getString(_cursorIndexOfCoverImage);
            }
            final String _tmpSubtitle;
            if (_cursor.isNull(_cursorIndexOfSubtitle)) {
              _tmpSubtitle = null;
            } else {
              _tmpSubtitle = _cursor.getString(_cursorIndexOfSubtitle);
            }
            final String _tmpDescription;
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _tmpDescription = null;
            } else {
              _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            }
            final List<String> _tmpEngagementUrls;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfEngagementUrls)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfEngagementUrls);
            }
            // A NULL column hands null to the converter, and its result becomes the model's list
            // as is.
            _tmpEngagementUrls = listConverter.stringListFromJson(_tmp);
            final List<String> _tmpImpressionUrls;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfImpressionUrls)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfImpressionUrls);
            }
            _tmpImpressionUrls = listConverter.stringListFromJson(_tmp_1);
            final List<BrandedLookbookItemModel> _tmpItems;
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfItems)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfItems);
            }
            _tmpItems = modelConverter.modelListFromJson(_tmp_2);
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final NextAdId _tmpNextAdId;
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfNextAdId)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfNextAdId);
            }
            _tmpNextAdId = modelConverter.nextAdIdFromJson(_tmp_3);
            final long _tmpStartTimestamp;
            _tmpStartTimestamp = _cursor.getLong(_cursorIndexOfStartTimestamp);
            final long _tmpEndTimestamp;
            _tmpEndTimestamp = _cursor.getLong(_cursorIndexOfEndTimestamp);
            final boolean _tmpIsSaved;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfIsSaved);
            // Any non-zero stored value reads as true, not only 1.
            _tmpIsSaved = _tmp_4 != 0;
            final Long _tmpSaveTime;
            if (_cursor.isNull(_cursorIndexOfSaveTime)) {
              _tmpSaveTime = null;
            } else {
              _tmpSaveTime = _cursor.getLong(_cursorIndexOfSaveTime);
            }
            final int _tmpKickAmount;
            _tmpKickAmount = _cursor.getInt(_cursorIndexOfKickAmount);
            final LookbookQuizModel _tmpQuiz;
            // The embedded quiz is null only when all of its columns are null.
            if (!(_cursor.isNull(_cursorIndexOfQuizId) && _cursor.isNull(_cursorIndexOfQuizName) && _cursor.isNull(_cursorIndexOfQuestions))) {
              final String _tmpQuizId;
              if (_cursor.isNull(_cursorIndexOfQuizId)) {
                _tmpQuizId = null;
              } else {
                _tmpQuizId = _cursor.getString(_cursorIndexOfQuizId);
              }
              final String _tmpQuizName;
              if (_cursor.isNull(_cursorIndexOfQuizName)) {
                _tmpQuizName = null;
              } else {
                _tmpQuizName = _cursor.getString(_cursorIndexOfQuizName);
              }
              final List<Question> _tmpQuestions;
              final String _tmp_5;
              if (_cursor.isNull(_cursorIndexOfQuestions)) {
                _tmp_5 = null;
              } else {
                _tmp_5 = _cursor.getString(_cursorIndexOfQuestions);
              }
              _tmpQuestions = modelConverter.questionListFromJson(_tmp_5);
              // A quiz is built as soon as any one of its three columns is non-null. The other
              // fields of the quiz stay null.
              _tmpQuiz = new LookbookQuizModel(_tmpQuizId,_tmpQuizName,_tmpQuestions);
            } else {
              _tmpQuiz = null;
            }
            // The constructor arguments are positional and must follow the model's parameter
            // order, which differs from the column order only in that the three quiz columns are
            // folded into one object.
            _item = new BrandedLookbookModel(_tmpId,_tmpCoverImage,_tmpSubtitle,_tmpDescription,_tmpEngagementUrls,_tmpImpressionUrls,_tmpItems,_tmpName,_tmpNextAdId,_tmpStartTimestamp,_tmpEndTimestamp,_tmpIsSaved,_tmpSaveTime,_tmpKickAmount,_tmpQuiz);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed here. The bound query stays alive for the flow's later
          // re-runs.
          _cursor.close();
        }
      }

      // The pooled query is given back only when this callable is finalized, so the flow keeps its
      // binding for as long as it lives.
      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Emits the matching model, or null when no row has that id. It re-emits on any change to the
   * table, not only on changes to this row.
   */
  @Override
  public Flow<BrandedLookbookModel> getById(final String id) {
    final String _sql = "SELECT * FROM BrandedLookbookModel WHERE id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id binds NULL, and id=NULL never matches in SQL, so the flow emits null.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    return CoroutinesRoom.createFlow(database, false, new String[] {"BrandedLookbookModel"}, new Callable<BrandedLookbookModel>() {
      @Override
      public BrandedLookbookModel call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfCoverImage = CursorUtil.getColumnIndexOrThrow(_cursor, "coverImage");
          final int _cursorIndexOfSubtitle = CursorUtil.getColumnIndexOrThrow(_cursor, "subtitle");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfEngagementUrls = CursorUtil.getColumnIndexOrThrow(_cursor, "engagementUrls");
          final int _cursorIndexOfImpressionUrls = CursorUtil.getColumnIndexOrThrow(_cursor, "impressionUrls");
          final int _cursorIndexOfItems = CursorUtil.getColumnIndexOrThrow(_cursor, "items");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfNextAdId = CursorUtil.getColumnIndexOrThrow(_cursor, "nextAdId");
          final int _cursorIndexOfStartTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "startTimestamp");
          final int _cursorIndexOfEndTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "endTimestamp");
          final int _cursorIndexOfIsSaved = CursorUtil.getColumnIndexOrThrow(_cursor, "isSaved");
          final int _cursorIndexOfSaveTime = CursorUtil.getColumnIndexOrThrow(_cursor, "saveTime");
          final int _cursorIndexOfKickAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "kickAmount");
          final int _cursorIndexOfQuizId = CursorUtil.getColumnIndexOrThrow(_cursor, "quizId");
          final int _cursorIndexOfQuizName = CursorUtil.getColumnIndexOrThrow(_cursor, "quizName");
          final int _cursorIndexOfQuestions = CursorUtil.getColumnIndexOrThrow(_cursor, "questions");
          final BrandedLookbookModel _result;
          // Only the first row is used. Any further rows with the same id are ignored.
          if (_cursor.moveToFirst()) {
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final String _tmpCoverImage;
            if (_cursor.isNull(_cursorIndexOfCoverImage)) {
              _tmpCoverImage = null;
            } else {
              _tmpCoverImage = _cursor.getString(_cursorIndexOfCoverImage);
            }
            final String _tmpSubtitle;
            if (_cursor.isNull(_cursorIndexOfSubtitle)) {
              _tmpSubtitle = null;
            } else {
              _tmpSubtitle = _cursor.getString(_cursorIndexOfSubtitle);
            }
            final String _tmpDescription;
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _tmpDescription = null;
            } else {
              _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            }
            final List<String> _tmpEngagementUrls;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfEngagementUrls)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfEngagementUrls);
            }
            _tmpEngagementUrls = listConverter.stringListFromJson(_tmp);
            final List<String> _tmpImpressionUrls;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfImpressionUrls)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfImpressionUrls);
            }
            _tmpImpressionUrls = listConverter.stringListFromJson(_tmp_1);
            final List<BrandedLookbookItemModel> _tmpItems;
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfItems)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfItems);
            }
            _tmpItems = modelConverter.modelListFromJson(_tmp_2);
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final NextAdId _tmpNextAdId;
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfNextAdId)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfNextAdId);
            }
            _tmpNextAdId = modelConverter.nextAdIdFromJson(_tmp_3);
            final long _tmpStartTimestamp;
            _tmpStartTimestamp = _cursor.getLong(_cursorIndexOfStartTimestamp);
            final long _tmpEndTimestamp;
            _tmpEndTimestamp = _cursor.getLong(_cursorIndexOfEndTimestamp);
            final boolean _tmpIsSaved;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfIsSaved);
            _tmpIsSaved = _tmp_4 != 0;
            final Long _tmpSaveTime;
            if (_cursor.isNull(_cursorIndexOfSaveTime)) {
              _tmpSaveTime = null;
            } else {
              _tmpSaveTime = _cursor.getLong(_cursorIndexOfSaveTime);
            }
            final int _tmpKickAmount;
            _tmpKickAmount = _cursor.getInt(_cursorIndexOfKickAmount);
            final LookbookQuizModel _tmpQuiz;
            // The embedded quiz is null only when all of its columns are null.
            if (!(_cursor.isNull(_cursorIndexOfQuizId) && _cursor.isNull(_cursorIndexOfQuizName) && _cursor.isNull(_cursorIndexOfQuestions))) {
              final String _tmpQuizId;
              if (_cursor.isNull(_cursorIndexOfQuizId)) {
                _tmpQuizId = null;
              } else {
                _tmpQuizId = _cursor.getString(_cursorIndexOfQuizId);
              }
              final String _tmpQuizName;
              if (_cursor.isNull(_cursorIndexOfQuizName)) {
                _tmpQuizName = null;
              } else {
                _tmpQuizName = _cursor.getString(_cursorIndexOfQuizName);
              }
              final List<Question> _tmpQuestions;
              final String _tmp_5;
              if (_cursor.isNull(_cursorIndexOfQuestions)) {
                _tmp_5 = null;
              } else {
                _tmp_5 = _cursor.getString(_cursorIndexOfQuestions);
              }
              _tmpQuestions = modelConverter.questionListFromJson(_tmp_5);
              _tmpQuiz = new LookbookQuizModel(_tmpQuizId,_tmpQuizName,_tmpQuestions);
            } else {
              _tmpQuiz = null;
            }
            _result = new BrandedLookbookModel(_tmpId,_tmpCoverImage,_tmpSubtitle,_tmpDescription,_tmpEngagementUrls,_tmpImpressionUrls,_tmpItems,_tmpName,_tmpNextAdId,_tmpStartTimestamp,_tmpEndTimestamp,_tmpIsSaved,_tmpSaveTime,_tmpKickAmount,_tmpQuiz);
          } else {
            _result = null;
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

  /**
   * A one-shot blocking version of getById with the same mapping and the same result of null when
   * nothing matches.
   */
  @Override
  public BrandedLookbookModel getByIdSync(final String id) {
    final String _sql = "SELECT * FROM BrandedLookbookModel WHERE id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    // Room's check fails immediately when this blocking read is called from inside a
    // coroutine-based transaction.
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfCoverImage = CursorUtil.getColumnIndexOrThrow(_cursor, "coverImage");
      final int _cursorIndexOfSubtitle = CursorUtil.getColumnIndexOrThrow(_cursor, "subtitle");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfEngagementUrls = CursorUtil.getColumnIndexOrThrow(_cursor, "engagementUrls");
      final int _cursorIndexOfImpressionUrls = CursorUtil.getColumnIndexOrThrow(_cursor, "impressionUrls");
      final int _cursorIndexOfItems = CursorUtil.getColumnIndexOrThrow(_cursor, "items");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfNextAdId = CursorUtil.getColumnIndexOrThrow(_cursor, "nextAdId");
      final int _cursorIndexOfStartTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "startTimestamp");
      final int _cursorIndexOfEndTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "endTimestamp");
      final int _cursorIndexOfIsSaved = CursorUtil.getColumnIndexOrThrow(_cursor, "isSaved");
      final int _cursorIndexOfSaveTime = CursorUtil.getColumnIndexOrThrow(_cursor, "saveTime");
      final int _cursorIndexOfKickAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "kickAmount");
      final int _cursorIndexOfQuizId = CursorUtil.getColumnIndexOrThrow(_cursor, "quizId");
      final int _cursorIndexOfQuizName = CursorUtil.getColumnIndexOrThrow(_cursor, "quizName");
      final int _cursorIndexOfQuestions = CursorUtil.getColumnIndexOrThrow(_cursor, "questions");
      final BrandedLookbookModel _result;
      if (_cursor.moveToFirst()) {
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        final String _tmpCoverImage;
        if (_cursor.isNull(_cursorIndexOfCoverImage)) {
          _tmpCoverImage = null;
        } else {
          _tmpCoverImage = _cursor.getString(_cursorIndexOfCoverImage);
        }
        final String _tmpSubtitle;
        if (_cursor.isNull(_cursorIndexOfSubtitle)) {
          _tmpSubtitle = null;
        } else {
          _tmpSubtitle = _cursor.getString(_cursorIndexOfSubtitle);
        }
        final String _tmpDescription;
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        final List<String> _tmpEngagementUrls;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfEngagementUrls)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfEngagementUrls);
        }
        _tmpEngagementUrls = listConverter.stringListFromJson(_tmp);
        final List<String> _tmpImpressionUrls;
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfImpressionUrls)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfImpressionUrls);
        }
        _tmpImpressionUrls = listConverter.stringListFromJson(_tmp_1);
        final List<BrandedLookbookItemModel> _tmpItems;
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfItems)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfItems);
        }
        _tmpItems = modelConverter.modelListFromJson(_tmp_2);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final NextAdId _tmpNextAdId;
        final String _tmp_3;
        if (_cursor.isNull(_cursorIndexOfNextAdId)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfNextAdId);
        }
        _tmpNextAdId = modelConverter.nextAdIdFromJson(_tmp_3);
        final long _tmpStartTimestamp;
        _tmpStartTimestamp = _cursor.getLong(_cursorIndexOfStartTimestamp);
        final long _tmpEndTimestamp;
        _tmpEndTimestamp = _cursor.getLong(_cursorIndexOfEndTimestamp);
        final boolean _tmpIsSaved;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsSaved);
        _tmpIsSaved = _tmp_4 != 0;
        final Long _tmpSaveTime;
        if (_cursor.isNull(_cursorIndexOfSaveTime)) {
          _tmpSaveTime = null;
        } else {
          _tmpSaveTime = _cursor.getLong(_cursorIndexOfSaveTime);
        }
        final int _tmpKickAmount;
        _tmpKickAmount = _cursor.getInt(_cursorIndexOfKickAmount);
        final LookbookQuizModel _tmpQuiz;
        // The embedded quiz is null only when all of its columns are null.
        if (!(_cursor.isNull(_cursorIndexOfQuizId) && _cursor.isNull(_cursorIndexOfQuizName) && _cursor.isNull(_cursorIndexOfQuestions))) {
          final String _tmpQuizId;
          if (_cursor.isNull(_cursorIndexOfQuizId)) {
            _tmpQuizId = null;
          } else {
            _tmpQuizId = _cursor.getString(_cursorIndexOfQuizId);
          }
          final String _tmpQuizName;
          if (_cursor.isNull(_cursorIndexOfQuizName)) {
            _tmpQuizName = null;
          } else {
            _tmpQuizName = _cursor.getString(_cursorIndexOfQuizName);
          }
          final List<Question> _tmpQuestions;
          final String _tmp_5;
          if (_cursor.isNull(_cursorIndexOfQuestions)) {
            _tmp_5 = null;
          } else {
            _tmp_5 = _cursor.getString(_cursorIndexOfQuestions);
          }
          _tmpQuestions = modelConverter.questionListFromJson(_tmp_5);
          _tmpQuiz = new LookbookQuizModel(_tmpQuizId,_tmpQuizName,_tmpQuestions);
        } else {
          _tmpQuiz = null;
        }
        _result = new BrandedLookbookModel(_tmpId,_tmpCoverImage,_tmpSubtitle,_tmpDescription,_tmpEngagementUrls,_tmpImpressionUrls,_tmpItems,_tmpName,_tmpNextAdId,_tmpStartTimestamp,_tmpEndTimestamp,_tmpIsSaved,_tmpSaveTime,_tmpKickAmount,_tmpQuiz);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // The query is released right after use because no flow keeps it for re-runs.
      _statement.release();
    }
  }

  /**
   * All models in the array are written in one transaction. If any row fails, none is kept, and an
   * empty array commits nothing.
   */
  @Override
  public Object insert(final BrandedLookbookModel[] models, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        database.beginTransaction();
        try {
          insertionAdapter.insert(models);
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, continuation);
  }

  /**
   * Returns an empty list, so the database is asked to supply no converters. The converters used
   * here are created directly as fields.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}

/*
 * Stores and reads QuizCompletedModel rows, where each row pairs a lookbook id with a list of quiz
 * ids held in one text column. Writes (insert, deleteAll) run as suspending calls through
 * CoroutinesRoom.execute, each inside an explicit transaction. The read returns a Flow that reruns
 * its query whenever the QuizCompletedModel table changes. One StringListConverter turns the list
 * into text on insert and back into a list on read, so both directions depend on the same format.
 */
package app.cache;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import app.ads.convert.StringListConverter;
import app.lookbook.model.QuizCompletedModel;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

public final class QuizCompletedDaoImpl implements QuizCompletedDao {
   public final RoomDatabase database;
   public final EntityInsertionAdapter<QuizCompletedModel> insertionAdapter;
   /**
    * The same converter instance serves both the insert binding and the query mapping.
    */
   public final StringListConverter converter = new StringListConverter();
   public final SharedSQLiteStatement deleteStatement;

   public QuizCompletedDaoImpl(RoomDatabase database) {
      super();
      this.database = database;
      this.insertionAdapter = new EntityInsertionAdapter<QuizCompletedModel>(database) {
         @Override
         public void bind(androidx.sqlite.db.SupportSQLiteStatement statement, QuizCompletedModel entity) {
            String value;
            if (entity.getLookbookId() == null) {
               statement.bindNull(1);
            } else {
               statement.bindString(1, entity.getLookbookId());
            }

            // If the converter yields null, the quizIds column is stored as NULL.
            value = QuizCompletedDaoImpl.this.converter.stringListToJson(entity.getQuizIds());
            if (value == null) {
               statement.bindNull(2);
            } else {
               statement.bindString(2, value);
            }
         }

         @Override
         public String createQuery() {
            // OR REPLACE makes a row that breaks a uniqueness constraint overwrite the existing
            // row instead of failing the insert.
            return "INSERT OR REPLACE INTO `QuizCompletedModel` (`lookbookId`,`quizIds`) VALUES (?,?)";
         }
      };
      // A SharedSQLiteStatement reuses one compiled statement, so every acquire must be matched by
      // a release.
      this.deleteStatement = new SharedSQLiteStatement(database) {
         @Override
         public String createQuery() {
            return "DELETE FROM QuizCompletedModel";
         }
      };
   }

   @Override
   public Object deleteAll(Continuation<? super Unit> $completion) {
      return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
         @Override
         public Unit call() throws Exception {
            // The statement is released in the finally block, after endTransaction, so it is
            // handed back even when the delete throws.
            androidx.sqlite.db.SupportSQLiteStatement _stmt = QuizCompletedDaoImpl.this.deleteStatement.acquire();
            QuizCompletedDaoImpl.this.database.beginTransaction();

            try {
               _stmt.executeUpdateDelete();
               // Without this call, endTransaction rolls the delete back.
               QuizCompletedDaoImpl.this.database.setTransactionSuccessful();
               return Unit.INSTANCE;
            } finally {
               QuizCompletedDaoImpl.this.database.endTransaction();
               QuizCompletedDaoImpl.this.deleteStatement.release(_stmt);
            }
         }
      }, $completion);
   }

   @Override
   public Flow<QuizCompletedModel> getByLookbookId(String id) {
      // The second argument is the placeholder count; the query object is bound once and reused on
      // every rerun of the Flow.
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM QuizCompletedModel WHERE lookbookId=?", 1);
      // A null id binds NULL, and in SQL "lookbookId = NULL" matches no row, so the Flow then
      // emits null.
      if (id == null) {
         _statement.bindNull(1);
      } else {
         _statement.bindString(1, id);
      }

      // The table array lists the tables whose changes make Room run call() again and emit the new
      // result.
      return CoroutinesRoom.createFlow(this.database, false, new String[]{"QuizCompletedModel"}, new Callable<QuizCompletedModel>() {
         @Override
         public void finalize() {
            _statement.release();
         }

         @Override
         public QuizCompletedModel call() throws Exception {
            QuizCompletedModel _result = null;
            Cursor _cursor = androidx.room.util.DBUtil.query(QuizCompletedDaoImpl.this.database, _statement, false, null);

            try {
               // These calls throw if the column is missing from the result set.
               int _cursorIndexOfLookbookId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "lookbookId");
               int _cursorIndexOfQuizIds = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "quizIds");
               // Only the first row is mapped; with zero rows _result stays null and the Flow
               // emits null.
               if (_cursor.moveToFirst()) {
                  String _tmpLookbookId;
                  if (_cursor.isNull(_cursorIndexOfLookbookId)) {
                     _tmpLookbookId = null;
                  } else {
                     _tmpLookbookId = _cursor.getString(_cursorIndexOfLookbookId);
                  }

                  String _tmp;
                  if (_cursor.isNull(_cursorIndexOfQuizIds)) {
                     _tmp = null;
                  } else {
                     _tmp = _cursor.getString(_cursorIndexOfQuizIds);
                  }

                  // A NULL column reaches the converter as null, so what the model receives in
                  // that case is up to the converter.
                  List<String> _tmpQuizIds = QuizCompletedDaoImpl.this.converter.stringListFromJson(_tmp);
                  _result = new QuizCompletedModel(_tmpLookbookId, _tmpQuizIds);
               }
            } finally {
               _cursor.close();
            }

            return _result;
         }
      });
   }

   @Override
   public Object insert(final QuizCompletedModel[] models, Continuation<? super Unit> $completion) {
      return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
         @Override
         public Unit call() throws Exception {
            // All models are inserted in one transaction, so if any insert throws, the finally
            // block ends it unsuccessfully and none of them are kept.
            QuizCompletedDaoImpl.this.database.beginTransaction();

            try {
               // The adapter runs bind once for each element of the array.
               QuizCompletedDaoImpl.this.insertionAdapter.insert(models);
               QuizCompletedDaoImpl.this.database.setTransactionSuccessful();
               return Unit.INSTANCE;
            } finally {
               QuizCompletedDaoImpl.this.database.endTransaction();
            }
         }
      }, $completion);
   }

   public static List<Class<?>> getRequiredConverters() {
      return Collections.emptyList();
   }
}

/*
 * Stores video metadata rows in a SQLite table through Room. insert and clear block the calling
 * thread and each run in its own transaction. getByAdId returns a flow that re-queries whenever
 * the table changes and emits null when no row matches. The constructor creates one insertion
 * adapter and one shared delete statement, and every call reuses them.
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

import com.melmetro.models.VideoMetaData;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlinx.coroutines.flow.Flow;

public final class VideoMetaDataDao2 implements VideoMetaDataDao {
  public final RoomDatabase database;

  public final EntityInsertionAdapter<VideoMetaData> insertionAdapter;

  public final SharedSQLiteStatement deleteAllStatement;

  public VideoMetaDataDao2(final RoomDatabase _db) {
    this.database = _db;
    this.insertionAdapter = new EntityInsertionAdapter<VideoMetaData>(_db) {
      @Override
      public String createQuery() {
        // A new row that conflicts with an existing row on a unique or primary key replaces the
        // old row in full.
        return "INSERT OR REPLACE INTO `VideoMetaData` (`adId`,`videoId`,`thumbnailUrl`,`kicksToGrant`,`title`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement,
          final VideoMetaData entity) {
        if (entity.getAdId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getAdId());
        }
        if (entity.getVideoId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getVideoId());
        }
        if (entity.getThumbnailUrl() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getThumbnailUrl());
        }
        // kicksToGrant is always bound, as a long, even when zero.
        statement.bindLong(4, entity.getKicksToGrant());
        if (entity.getTitle() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getTitle());
        }
      }
    };
    this.deleteAllStatement = new SharedSQLiteStatement(_db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM VideoMetaData";
        return _query;
      }
    };
  }

  /**
   * All given rows are written in one transaction. A failure on any row rolls back the whole call.
   */
  @Override
  public void insert(final VideoMetaData... videoMetaData) {
    // Fails immediately if called inside a coroutine-based transaction, because this method
    // blocks.
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      insertionAdapter.insert(videoMetaData);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Deletes every row in the table. The shared statement is released in finally, after the
   * transaction ends, whether or not the delete succeeds.
   */
  @Override
  public void clear() {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteAllStatement.release(_stmt);
    }
  }

  /**
   * Emits the row for the ad id, or null. It re-emits after any change to the table.
   */
  @Override
  public Flow<VideoMetaData> getByAdId(final String adId) {
    final String _sql = "SELECT * FROM VideoMetaData WHERE adId=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null adId binds NULL, which never matches adId=NULL in SQL, so the flow emits null.
    if (adId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, adId);
    }
    return CoroutinesRoom.createFlow(database, false, new String[] {"VideoMetaData"}, new Callable<VideoMetaData>() {
      @Override
      public VideoMetaData call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfAdId = CursorUtil.getColumnIndexOrThrow(_cursor, "adId");
          final int _cursorIndexOfVideoId = CursorUtil.getColumnIndexOrThrow(_cursor, "videoId");
          final int _cursorIndexOfThumbnailUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnailUrl");
          final int _cursorIndexOfKicksToGrant = CursorUtil.getColumnIndexOrThrow(_cursor, "kicksToGrant");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final VideoMetaData _result;
          // Only the first matching row is mapped.
          if (_cursor.moveToFirst()) {
            final String _tmpAdId;
            if (_cursor.isNull(_cursorIndexOfAdId)) {
              _tmpAdId = null;
            } else {
              _tmpAdId = _cursor.getString(_cursorIndexOfAdId);
            }
            final String _tmpVideoId;
            if (_cursor.isNull(_cursorIndexOfVideoId)) {
              _tmpVideoId = null;
            } else {
              _tmpVideoId = _cursor.getString(_cursorIndexOfVideoId);
            }
            final String _tmpThumbnailUrl;
            if (_cursor.isNull(_cursorIndexOfThumbnailUrl)) {
              _tmpThumbnailUrl = null;
            } else {
              _tmpThumbnailUrl = _cursor.getString(_cursorIndexOfThumbnailUrl);
            }
            final int _tmpKicksToGrant;
            _tmpKicksToGrant = _cursor.getInt(_cursorIndexOfKicksToGrant);
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            _result = new VideoMetaData(_tmpAdId,_tmpVideoId,_tmpThumbnailUrl,_tmpKicksToGrant,_tmpTitle);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The bound query is released only when this callable is finalized, so it stays bound for
      // every re-run.
      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Returns an empty list because this class uses no type converters.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}

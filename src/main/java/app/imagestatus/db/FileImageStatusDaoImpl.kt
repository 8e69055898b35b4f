/*
 * Implements FileImageStatusDao by hand on a RoomDatabase: each suspend method hands a Callable to
 * CoroutinesRoom.execute, and each write runs inside an explicit transaction. CaptureStatus is
 * stored as Gson JSON text in the imageProcessStatus column and parsed back on read. Inserts go
 * through an EntityInsertionAdapter built in init. Deletes reuse compiled SharedSQLiteStatement
 * objects, which must be released after each use.
 */
package app.imagestatus.db

import android.database.Cursor
import android.os.CancellationSignal
import androidx.room.CoroutinesRoom
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.SharedSQLiteStatement
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.createCancellationSignal
import androidx.room.util.query
import androidx.sqlite.db.SupportSQLiteStatement
import com.google.gson.Gson
import com.newrelic.agent.android.instrumentation.GsonInstrumentation
import com.melrario.camera.ui.FileImagesCache.CaptureStatus
import model.CachedImageEntry
import java.util.concurrent.Callable

@Suppress("ClassName")
class FileImageStatusDaoImpl(
    private val __db: RoomDatabase,
) : FileImageStatusDao {
    private val __converters: Converters = Converters()

    /**
     * Built in init because it needs __db. It binds an entity's fields to the two placeholders of
     * its INSERT OR REPLACE statement.
     */
    private val __insertAdapterOfCachedImageEntry: EntityInsertionAdapter<CachedImageEntry>

    init {
        this.__insertAdapterOfCachedImageEntry = object : EntityInsertionAdapter<CachedImageEntry>(__db) {
            // SQLite matches table names case-insensitively, so this writes the same table the
            // lowercase queries read and delete from.
            override fun createQuery(): String =
                "INSERT OR REPLACE INTO `FileImageStatus` (`file`,`imageProcessStatus`) VALUES (?,?)"

            override fun bind(statement: SupportSQLiteStatement, entity: CachedImageEntry) {
                // Placeholder indices start at 1. A null file binds SQL NULL rather than a string.
                if (entity.file == null) {
                    statement.bindNull(1)
                } else {
                    statement.bindString(1, entity.file)
                }

                // The status column is stored as its Gson JSON form
                val _tmp: CaptureStatus = entity.status
                val _tmp_1: String = GsonInstrumentation.toJson(Gson(), _tmp, CaptureStatus::class.java)

                if (_tmp_1 == null) {
                    statement.bindNull(2)
                } else {
                    statement.bindString(2, _tmp_1)
                }
            }
        }
    }

    override suspend fun insert(`entity`: CachedImageEntry) {
        // The true flag marks the work as transactional. Because setTransactionSuccessful only
        // runs when insert returns normally, a throw makes endTransaction roll back.
        return CoroutinesRoom.execute(__db, true, Callable {
            __db.beginTransaction()
            try {
                __insertAdapterOfCachedImageEntry.insert(entity)
                __db.setTransactionSuccessful()
            } finally {
                __db.endTransaction()
            }
        })
    }

    override suspend fun getAll(): List<CachedImageEntry> {
        val _sql: String = "SELECT * FROM fileimagestatus"
        // Takes a pooled query object with zero bind arguments. It is returned to the pool in the
        // finally block once the cursor is read.
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 0)
        // Lets cancelling the calling coroutine cancel the running query.
        val _cancellationSignal: CancellationSignal? = createCancellationSignal()
        return CoroutinesRoom.execute(
            __db,
            false,
            _cancellationSignal,
            Callable {
                val _cursor: Cursor = query(__db, _statement, false, null)
                try {
                    // Columns are looked up once by name, so their order in the table does not
                    // matter. A missing column throws instead of returning -1.
                    val _cursorIndexOfFile: Int = getColumnIndexOrThrow(_cursor, "file")
                    val _cursorIndexOfImageProcessStatus: Int =
                        getColumnIndexOrThrow(_cursor, "imageProcessStatus")
                    val _result: MutableList<CachedImageEntry> =
                        ArrayList<CachedImageEntry>(_cursor.count)
                    while (_cursor.moveToNext()) {
                        var _tmpFile: String?
                        if (_cursor.isNull(_cursorIndexOfFile)) {
                            _tmpFile = null
                        } else {
                            _tmpFile = _cursor.getString(_cursorIndexOfFile)
                        }
                        val _tmpImageProcessStatus: CaptureStatus
                        val _tmp: String?
                        if (_cursor.isNull(_cursorIndexOfImageProcessStatus)) {
                            _tmp = null
                        } else {
                            _tmp = _cursor.getString(_cursorIndexOfImageProcessStatus)
                        }
                        _tmpImageProcessStatus =
                            GsonInstrumentation.fromJson(Gson(), _tmp, CaptureStatus::class.java)
                        // The !! means a row whose file is NULL throws here and aborts the whole
                        // read, not just that row.
                        _result.add(CachedImageEntry(_tmpFile!!, _tmpImageProcessStatus))
                    }
                    return@Callable _result
                } finally {
                    // Both steps run even if parsing a row throws. This closes the cursor and
                    // returns the pooled query.
                    _cursor.close()
                    _statement.release()
                }
            })
    }

    override suspend fun deleteAll() {
        return CoroutinesRoom.execute(__db, true, Callable {
            // acquire hands out the shared compiled statement, or a fresh one if it is already in
            // use. Releasing it in finally makes it reusable.
            val _stmt: SupportSQLiteStatement = __preparedStmtOfDeleteAll.acquire()
            __db.beginTransaction()
            try {
                _stmt.executeUpdateDelete()
                __db.setTransactionSuccessful()
            } finally {
                __db.endTransaction()
                __preparedStmtOfDeleteAll.release(_stmt)
            }
        })
    }

    override suspend fun deleteByFile(file: String?) {
        return CoroutinesRoom.execute(__db, true, Callable {
            val _stmt: SupportSQLiteStatement = __preparedStmtOfDeleteByFile.acquire()
            // A NULL binding makes file = ? match no rows, because NULL never compares equal in
            // SQL.
            if (file == null) {
                _stmt.bindNull(1)
            } else {
                _stmt.bindString(1, file)
            }
            __db.beginTransaction()
            try {
                _stmt.executeUpdateDelete()
                __db.setTransactionSuccessful()
            } finally {
                __db.endTransaction()
                __preparedStmtOfDeleteByFile.release(_stmt)
            }
        })
    }

    /**
     * These are initialised after the init block in declaration order. Only the delete methods use
     * them, and those run after construction.
     */
    private val __preparedStmtOfDeleteAll: SharedSQLiteStatement = object : SharedSQLiteStatement(__db
    ) {
        override fun createQuery(): String {
            val _query: String = "DELETE FROM fileimagestatus"
            return _query
        }
    }

    private val __preparedStmtOfDeleteByFile: SharedSQLiteStatement = object :
        SharedSQLiteStatement(__db) {
        override fun createQuery(): String {
            val _query: String = "DELETE FROM fileimagestatus WHERE file = ?"
            return _query
        }
    }
}

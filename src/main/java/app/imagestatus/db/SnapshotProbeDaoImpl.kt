/*
 * Maps SnapshotProbe objects to and from rows of the snapshotprobe table through Room. The
 * constructor builds an insertion adapter, an update adapter and two shared delete statements
 * once, and later calls reuse them; every statement or query taken with acquire is handed back
 * with release in a finally block. Writes run through CoroutinesRoom.execute with inTransaction
 * set and wrap their work in beginTransaction, setTransactionSuccessful and endTransaction, so a
 * throw rolls the change back. Reads bind the key into a pooled RoomSQLiteQuery, walk the cursor
 * and rebuild each SnapshotProbe, turning the stored orientation and posmTags text back into
 * objects with Converters.
 */
package app.imagestatus.db

import android.database.Cursor
import android.graphics.PointF
import android.os.CancellationSignal
import androidx.room.CoroutinesRoom
import androidx.room.EntityDeletionOrUpdateAdapter
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.RoomSQLiteQuery.Companion.acquire
import androidx.room.util.createCancellationSignal
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query
import androidx.sqlite.db.SupportSQLiteStatement
import com.google.gson.Gson
import com.newrelic.agent.android.instrumentation.GsonInstrumentation
import com.melrario.camera.db.SnapshotProbe
import com.melrario.camera.sensorManager.ScreenRotation
import kotlinx.coroutines.flow.Flow
import java.util.concurrent.Callable

/**
 * Every read and write goes through the one RoomDatabase passed in, and the adapter and statement
 * fields are all built from it in init, so they are ready before any DAO method runs.
 */
@Suppress("UNCHECKED_CAST")
class SnapshotProbeDaoImpl(private val __db: RoomDatabase) : SnapshotProbeDao {
  /**
   * Compiled once and shared by insert and insertAll, so both write rows with the same ten-column
   * layout.
   */
  private val __insertionAdapterOfSnapshotProbe: EntityInsertionAdapter<SnapshotProbe>

  /**
   * Used only by update; its statement matches the target row by imageUid.
   */
  private val __updateAdapterOfSnapshotProbe: EntityDeletionOrUpdateAdapter<SnapshotProbe>

  /**
   * Decodes the orientation and posmTags text columns on every read path, while the write paths
   * encode those two fields with Gson directly.
   */
  private val converters: Converters = Converters()

  /**
   * Shared compiled statement for deleteByScene; each use must pair acquire with release so the
   * statement can be handed out again.
   */
  private val __deleteProbesBySceneStatement: DeleteProbesBySceneStatement

  /**
   * Shared compiled statement for deleteByImage, kept under the same acquire and release rule as
   * the scene statement.
   */
  private val __deleteProbeByImageStatement: DeleteProbeByImageStatement
  init {
    // The statement text lists the columns in a fixed order, and bind must fill placeholders 1 to
    // 10 in exactly that order.
    this.__insertionAdapterOfSnapshotProbe = object : EntityInsertionAdapter<SnapshotProbe>(__db) {
      // OR REPLACE means that a row breaking a uniqueness constraint, such as a second probe with
      // an existing key, first deletes the old row and then inserts the new one instead of
      // failing.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `SnapshotProbe` (`imageUid`,`imagePath`,`thumbnailPath`,`sceneUid`,`timeStamp`,`retakeTimeStamp`,`position`,`orientation`,`angle`,`posmTags`) VALUES (?,?,?,?,?,?,?,?,?,?)"

      // Each nullable string is bound as SQL NULL when absent, because a Kotlin null cannot be
      // passed to bindString.
      protected override fun bind(statement: SupportSQLiteStatement, entity: SnapshotProbe) {
        if (entity.imageUid == null) {
          statement.bindNull(1)
        } else {
          statement.bindString(1, entity.imageUid)
        }
        if (entity.imagePath == null) {
          statement.bindNull(2)
        } else {
          statement.bindString(2, entity.imagePath)
        }
        if (entity.thumbnailPath == null) {
          statement.bindNull(3)
        } else {
          statement.bindString(3, entity.thumbnailPath)
        }
        if (entity.sceneUid == null) {
          statement.bindNull(4)
        } else {
          statement.bindString(4, entity.sceneUid)
        }
        // Both timestamps are non-null longs, so they are bound directly with no null branch.
        statement.bindLong(5, entity.timeStamp)
        statement.bindLong(6, entity.retakeTimeStamp)
        // The Int position is widened to a long for SQLite and read back with getInt, so any value
        // in Int range round-trips unchanged.
        statement.bindLong(7, entity.position.toLong())
        // Orientation is stored as JSON text produced by Gson with ScreenRotation as the declared
        // type; if the serializer returns null, column 8 gets SQL NULL.
        val _tmp: String? = GsonInstrumentation.toJson(Gson(), entity.orientation, ScreenRotation::class.java)
        if (_tmp == null) {
          statement.bindNull(8)
        } else {
          statement.bindString(8, _tmp)
        }
        // The Float angle is widened to a double for storage, for example 0.25f becomes 0.25; the
        // read paths narrow it back with getFloat, so the value survives the round trip.
        if (entity.angle == null) {
          statement.bindNull(9)
        } else {
          statement.bindDouble(9, entity.angle!!.toDouble())
        }
        // The posmTags list is stored as a single JSON string in column 10.
        val _tmp_1: String? = GsonInstrumentation.toJson(Gson(), entity.posmTags)
        if (_tmp_1 == null) {
          statement.bindNull(10)
        } else {
          statement.bindString(10, _tmp_1)
        }
      }
    }
    // Binds the same ten values as the insert adapter and then adds the row key as an eleventh
    // argument.
    this.__updateAdapterOfSnapshotProbe = object : EntityDeletionOrUpdateAdapter<SnapshotProbe>(__db) {
      // OR REPLACE makes a uniqueness conflict caused by the new values delete the conflicting
      // rows rather than abort the update.
      protected override fun createQuery(): String =
          "UPDATE OR REPLACE `SnapshotProbe` SET `imageUid` = ?,`imagePath` = ?,`thumbnailPath` = ?,`sceneUid` = ?,`timeStamp` = ?,`retakeTimeStamp` = ?,`position` = ?,`orientation` = ?,`angle` = ?,`posmTags` = ? WHERE `imageUid` = ?"

      protected override fun bind(statement: SupportSQLiteStatement, entity: SnapshotProbe) {
        if (entity.imageUid == null) {
          statement.bindNull(1)
        } else {
          statement.bindString(1, entity.imageUid)
        }
        if (entity.imagePath == null) {
          statement.bindNull(2)
        } else {
          statement.bindString(2, entity.imagePath)
        }
        if (entity.thumbnailPath == null) {
          statement.bindNull(3)
        } else {
          statement.bindString(3, entity.thumbnailPath)
        }
        if (entity.sceneUid == null) {
          statement.bindNull(4)
        } else {
          statement.bindString(4, entity.sceneUid)
        }
        statement.bindLong(5, entity.timeStamp)
        statement.bindLong(6, entity.retakeTimeStamp)
        statement.bindLong(7, entity.position.toLong())
        val _tmp: String? = GsonInstrumentation.toJson(Gson(), entity.orientation, ScreenRotation::class.java)
        if (_tmp == null) {
          statement.bindNull(8)
        } else {
          statement.bindString(8, _tmp)
        }
        if (entity.angle == null) {
          statement.bindNull(9)
        } else {
          statement.bindDouble(9, entity.angle!!.toDouble())
        }
        val _tmp_1: String? = GsonInstrumentation.toJson(Gson(), entity.posmTags)
        if (_tmp_1 == null) {
          statement.bindNull(10)
        } else {
          statement.bindString(10, _tmp_1)
        }
        // Placeholder 11 feeds the WHERE clause, and it is the same imageUid bound at placeholder
        // 1, so update rewrites the probe's own row and never moves it to another key.
        if (entity.imageUid == null) {
          statement.bindNull(11)
        } else {
          statement.bindString(11, entity.imageUid)
        }
      }
    }
    // Both delete statements are created here once, so deleteByScene and deleteByImage reuse them
    // instead of compiling SQL on each call.
    this.__deleteProbesBySceneStatement = DeleteProbesBySceneStatement(__db)
    this.__deleteProbeByImageStatement = DeleteProbeByImageStatement(__db)
    // Created but never kept or used.
    DeleteAllProbesStatement(__db)
  }

  /**
   * Passing true makes Room run the callable on its transaction executor; the explicit transaction
   * inside still makes the insert all-or-nothing.
   */
  public override suspend fun insert(probe: SnapshotProbe): Unit = CoroutinesRoom.execute(__db, true, object : Callable<Unit> {
    public override fun call() {
      __db.beginTransaction()
      try {
        __insertionAdapterOfSnapshotProbe.insert(probe)
        // This is reached only if the insert did not throw; without it, endTransaction would roll
        // the insert back.
        __db.setTransactionSuccessful()
      } finally {
        __db.endTransaction()
      }
    }
  })

  /**
   * If no row has the probe's imageUid, nothing changes and no error is raised; the affected-row
   * count returned by handle is discarded.
   */
  public override suspend fun update(probe: SnapshotProbe): Unit = CoroutinesRoom.execute(__db, true, object : Callable<Unit> {
    public override fun call() {
      __db.beginTransaction()
      try {
        __updateAdapterOfSnapshotProbe.handle(probe)
        __db.setTransactionSuccessful()
      } finally {
        __db.endTransaction()
      }
    }
  })

  /**
   * All rows go in under one transaction, so if any insert throws, none of the list is kept; an
   * empty list commits an empty transaction.
   */
  public override suspend fun insertAll(probes: List<SnapshotProbe>): Unit = CoroutinesRoom.execute(__db, true, object : Callable<Unit> {
    public override fun call() {
      __db.beginTransaction()
      try {
        __insertionAdapterOfSnapshotProbe.insert(probes)
        __db.setTransactionSuccessful()
      } finally {
        __db.endTransaction()
      }
    }
  })

  /**
   * Removes every probe of one scene in a single statement; a scene with no probes deletes nothing
   * and does not fail.
   */
  public override suspend fun deleteByScene(sceneUid: String): Unit = CoroutinesRoom.execute(__db, true, object : Callable<Unit> {
    public override fun call() {
      // acquire hands out the shared compiled statement, or a new one if it is already in use, and
      // the argument is bound before the transaction opens.
      val _stmt: SupportSQLiteStatement = __deleteProbesBySceneStatement.acquire()
      if (sceneUid == null) {
        _stmt.bindNull(1)
      } else {
        _stmt.bindString(1, sceneUid)
      }
      __db.beginTransaction()
      try {
        _stmt.executeUpdateDelete()
        __db.setTransactionSuccessful()
      } finally {
        __db.endTransaction()
        // Release follows endTransaction inside finally, so the statement goes back to Room even
        // when the delete throws.
        __deleteProbesBySceneStatement.release(_stmt)
      }
    }
  })

  /**
   * Builds a Flow that reruns the query and emits a fresh list each time Room reports a change to
   * the snapshotprobe table; the rows are ordered by position.
   */
  public override fun observeByScene(sceneUid: String): Flow<List<SnapshotProbe>> {
    val _sql: String = "SELECT * FROM snapshotprobe WHERE sceneUid = ? ORDER BY position ASC"
    // Takes a pooled query object with one argument slot, and binds it once here rather than on
    // each emission.
    val _statement: RoomSQLiteQuery = acquire(_sql, 1)
    var _argIndex: Int = 1
    if (sceneUid == null) {
      _statement.bindNull(_argIndex)
    } else {
      _statement.bindString(_argIndex, sceneUid)
    }
    // The table array tells Room which invalidations trigger a rerun, and false means the query
    // runs outside a transaction.
    return CoroutinesRoom.createFlow(__db, false, arrayOf("snapshotprobe"), object : Callable<List<SnapshotProbe>> {
      public override fun call(): List<SnapshotProbe> {
        // A new cursor is opened on every emission, while the same bound statement is reused each
        // time.
        val _cursor: Cursor = query(__db, _statement, false, null)
        try {
          // Column indices are looked up once before the loop, and a column missing from the
          // result makes getColumnIndexOrThrow throw instead of reading the wrong field.
          val _cursorIndexOfImageUid: Int = getColumnIndexOrThrow(_cursor, "imageUid")
          val _cursorIndexOfImagePath: Int = getColumnIndexOrThrow(_cursor, "imagePath")
          val _cursorIndexOfThumbnailPath: Int = getColumnIndexOrThrow(_cursor, "thumbnailPath")
          val _cursorIndexOfSceneUid: Int = getColumnIndexOrThrow(_cursor, "sceneUid")
          val _cursorIndexOfTimeStamp: Int = getColumnIndexOrThrow(_cursor, "timeStamp")
          val _cursorIndexOfRetakeTimeStamp: Int = getColumnIndexOrThrow(_cursor, "retakeTimeStamp")
          val _cursorIndexOfPosition: Int = getColumnIndexOrThrow(_cursor, "position")
          val _cursorIndexOfOrientation: Int = getColumnIndexOrThrow(_cursor, "orientation")
          val _cursorIndexOfAngle: Int = getColumnIndexOrThrow(_cursor, "angle")
          val _cursorIndexOfPosmTags: Int = getColumnIndexOrThrow(_cursor, "posmTags")
          // Sized to the row count up front so the list does not grow while rows are added.
          val _result: MutableList<SnapshotProbe> = ArrayList<SnapshotProbe>(_cursor.getCount())
          while (_cursor.moveToNext()) {
            val _item: SnapshotProbe
            val _tmpImageUid: String?
            if (_cursor.isNull(_cursorIndexOfImageUid)) {
              _tmpImageUid = null
            } else {
              _tmpImageUid = _cursor.getString(_cursorIndexOfImageUid)
            }
            val _tmpImagePath: String?
            if (_cursor.isNull(_cursorIndexOfImagePath)) {
              _tmpImagePath = null
            } else {
              _tmpImagePath = _cursor.getString(_cursorIndexOfImagePath)
            }
            val _tmpThumbnailPath: String?
            if (_cursor.isNull(_cursorIndexOfThumbnailPath)) {
              _tmpThumbnailPath = null
            } else {
              _tmpThumbnailPath = _cursor.getString(_cursorIndexOfThumbnailPath)
            }
            val _tmpSceneUid: String?
            if (_cursor.isNull(_cursorIndexOfSceneUid)) {
              _tmpSceneUid = null
            } else {
              _tmpSceneUid = _cursor.getString(_cursorIndexOfSceneUid)
            }
            val _tmpTimeStamp: Long
            _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp)
            val _tmpRetakeTimeStamp: Long
            _tmpRetakeTimeStamp = _cursor.getLong(_cursorIndexOfRetakeTimeStamp)
            val _tmpPosition: Int
            _tmpPosition = _cursor.getInt(_cursorIndexOfPosition)
            val _tmpOrientation: ScreenRotation?
            val _tmp: String?
            if (_cursor.isNull(_cursorIndexOfOrientation)) {
              _tmp = null
            } else {
              _tmp = _cursor.getString(_cursorIndexOfOrientation)
            }
            // Orientation text, or null, is turned back into a ScreenRotation by Converters.
            _tmpOrientation = converters.toScreenRotation(_tmp)
            val _tmpAngle: Float?
            if (_cursor.isNull(_cursorIndexOfAngle)) {
              _tmpAngle = null
            } else {
              _tmpAngle = _cursor.getFloat(_cursorIndexOfAngle)
            }
            val _tmpPosmTags: List<PointF>?
            val _tmp_1: String?
            if (_cursor.isNull(_cursorIndexOfPosmTags)) {
              _tmp_1 = null
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfPosmTags)
            }
            _tmpPosmTags = converters.toPointFList(_tmp_1)
            // The first four constructor arguments are non-null, so a row holding NULL in any of
            // those columns throws NullPointerException and fails this emission.
            _item = SnapshotProbe(_tmpImageUid!!, _tmpImagePath!!, _tmpThumbnailPath!!, _tmpSceneUid!!,
                _tmpTimeStamp, _tmpRetakeTimeStamp, _tmpPosition, _tmpOrientation, _tmpAngle,
                _tmpPosmTags)
            _result.add(_item)
          }
          return _result
        } finally {
          // Closing in finally frees the cursor even when the mapping throws partway through the
          // rows.
          _cursor.close()
        }
      }

      // The statement must stay bound for every rerun of the flow, so it cannot be released after
      // each call and returns to the pool only when this callable is finalized.
      protected fun finalize() {
        _statement.release()
      }
    })
  }

  /**
   * A one-shot read of the same rows in the same position order as observeByScene; rows that share
   * a position come back in an order SQL does not fix.
   */
  public override suspend fun getByScene(sceneUid: String): List<SnapshotProbe> {
    val _sql: String = "SELECT * FROM snapshotprobe WHERE sceneUid = ? ORDER BY position ASC"
    val _statement: RoomSQLiteQuery = acquire(_sql, 1)
    var _argIndex: Int = 1
    if (sceneUid == null) {
      _statement.bindNull(_argIndex)
    } else {
      _statement.bindString(_argIndex, sceneUid)
    }
    // The signal lets Room cancel the running query when the calling coroutine is cancelled.
    val _cancellationSignal: CancellationSignal? = createCancellationSignal()
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, object : Callable<List<SnapshotProbe>> {
      public override fun call(): List<SnapshotProbe> {
        val _cursor: Cursor = query(__db, _statement, false, null)
        try {
          val _cursorIndexOfImageUid: Int = getColumnIndexOrThrow(_cursor, "imageUid")
          val _cursorIndexOfImagePath: Int = getColumnIndexOrThrow(_cursor, "imagePath")
          val _cursorIndexOfThumbnailPath: Int = getColumnIndexOrThrow(_cursor, "thumbnailPath")
          val _cursorIndexOfSceneUid: Int = getColumnIndexOrThrow(_cursor, "sceneUid")
          val _cursorIndexOfTimeStamp: Int = getColumnIndexOrThrow(_cursor, "timeStamp")
          val _cursorIndexOfRetakeTimeStamp: Int = getColumnIndexOrThrow(_cursor, "retakeTimeStamp")
          val _cursorIndexOfPosition: Int = getColumnIndexOrThrow(_cursor, "position")
          val _cursorIndexOfOrientation: Int = getColumnIndexOrThrow(_cursor, "orientation")
          val _cursorIndexOfAngle: Int = getColumnIndexOrThrow(_cursor, "angle")
          val _cursorIndexOfPosmTags: Int = getColumnIndexOrThrow(_cursor, "posmTags")
          val _result: MutableList<SnapshotProbe> = ArrayList<SnapshotProbe>(_cursor.getCount())
          while (_cursor.moveToNext()) {
            val _item: SnapshotProbe
            val _tmpImageUid: String?
            if (_cursor.isNull(_cursorIndexOfImageUid)) {
              _tmpImageUid = null
            } else {
              _tmpImageUid = _cursor.getString(_cursorIndexOfImageUid)
            }
            val _tmpImagePath: String?
            if (_cursor.isNull(_cursorIndexOfImagePath)) {
              _tmpImagePath = null
            } else {
              _tmpImagePath = _cursor.getString(_cursorIndexOfImagePath)
            }
            val _tmpThumbnailPath: String?
            if (_cursor.isNull(_cursorIndexOfThumbnailPath)) {
              _tmpThumbnailPath = null
            } else {
              _tmpThumbnailPath = _cursor.getString(_cursorIndexOfThumbnailPath)
            }
            val _tmpSceneUid: String?
            if (_cursor.isNull(_cursorIndexOfSceneUid)) {
              _tmpSceneUid = null
            } else {
              _tmpSceneUid = _cursor.getString(_cursorIndexOfSceneUid)
            }
            val _tmpTimeStamp: Long
            _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp)
            val _tmpRetakeTimeStamp: Long
            _tmpRetakeTimeStamp = _cursor.getLong(_cursorIndexOfRetakeTimeStamp)
            val _tmpPosition: Int
            _tmpPosition = _cursor.getInt(_cursorIndexOfPosition)
            val _tmpOrientation: ScreenRotation?
            val _tmp: String?
            if (_cursor.isNull(_cursorIndexOfOrientation)) {
              _tmp = null
            } else {
              _tmp = _cursor.getString(_cursorIndexOfOrientation)
            }
            _tmpOrientation = converters.toScreenRotation(_tmp)
            val _tmpAngle: Float?
            if (_cursor.isNull(_cursorIndexOfAngle)) {
              _tmpAngle = null
            } else {
              _tmpAngle = _cursor.getFloat(_cursorIndexOfAngle)
            }
            val _tmpPosmTags: List<PointF>?
            val _tmp_1: String?
            if (_cursor.isNull(_cursorIndexOfPosmTags)) {
              _tmp_1 = null
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfPosmTags)
            }
            _tmpPosmTags = converters.toPointFList(_tmp_1)
            _item = SnapshotProbe(_tmpImageUid!!, _tmpImagePath!!, _tmpThumbnailPath!!, _tmpSceneUid!!,
                _tmpTimeStamp, _tmpRetakeTimeStamp, _tmpPosition, _tmpOrientation, _tmpAngle,
                _tmpPosmTags)
            _result.add(_item)
          }
          return _result
        } finally {
          _cursor.close()
          // Unlike the flow, this query runs once, so the statement goes back to the pool right
          // after the cursor closes.
          _statement.release()
        }
      }
    })
  }

  /**
   * Counts one scene's probes; COUNT(*) always yields one row, so a scene with no probes returns
   * 0, and 3 matching rows return 3.
   */
  public override suspend fun countByScene(sceneUid: String): Int? {
    val _sql: String = "SELECT COUNT(*) FROM snapshotprobe WHERE sceneUid = ?"
    val _statement: RoomSQLiteQuery = acquire(_sql, 1)
    var _argIndex: Int = 1
    if (sceneUid == null) {
      _statement.bindNull(_argIndex)
    } else {
      _statement.bindString(_argIndex, sceneUid)
    }
    val _cancellationSignal: CancellationSignal? = createCancellationSignal()
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, object : Callable<Int?> {
      public override fun call(): Int? {
        val _cursor: Cursor = query(__db, _statement, false, null)
        try {
          val _result: Int?
          if (_cursor.moveToFirst()) {
            val _tmp: Int?
            if (_cursor.isNull(0)) {
              _tmp = null
            } else {
              _tmp = _cursor.getInt(0)
            }
            _result = _tmp
          } else {
            _result = null
          }
          return _result
        } finally {
          _cursor.close()
          _statement.release()
        }
      }
    })
  }

  /**
   * Deletes the rows whose imageUid matches, and an unknown imageUid deletes nothing; the
   * statement is acquired and released around the transaction as in deleteByScene.
   */
  public override suspend fun deleteByImage(imageUid: String): Unit = CoroutinesRoom.execute(__db, true, object : Callable<Unit> {
    public override fun call() {
      val _stmt: SupportSQLiteStatement = __deleteProbeByImageStatement.acquire()
      if (imageUid == null) {
        _stmt.bindNull(1)
      } else {
        _stmt.bindString(1, imageUid)
      }
      __db.beginTransaction()
      try {
        _stmt.executeUpdateDelete()
        __db.setTransactionSuccessful()
      } finally {
        __db.endTransaction()
        __deleteProbeByImageStatement.release(_stmt)
      }
    }
  })

  /**
   * Looks up one probe by imageUid and returns null when no row matches.
   */
  public override suspend fun getByImage(imageUid: String): SnapshotProbe? {
    val _sql: String = "SELECT * FROM snapshotprobe WHERE imageUid = ?"
    val _statement: RoomSQLiteQuery = acquire(_sql, 1)
    var _argIndex: Int = 1
    if (imageUid == null) {
      _statement.bindNull(_argIndex)
    } else {
      _statement.bindString(_argIndex, imageUid)
    }
    val _cancellationSignal: CancellationSignal? = createCancellationSignal()
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, object : Callable<SnapshotProbe?> {
      public override fun call(): SnapshotProbe? {
        val _cursor: Cursor = query(__db, _statement, false, null)
        try {
          val _cursorIndexOfImageUid: Int = getColumnIndexOrThrow(_cursor, "imageUid")
          val _cursorIndexOfImagePath: Int = getColumnIndexOrThrow(_cursor, "imagePath")
          val _cursorIndexOfThumbnailPath: Int = getColumnIndexOrThrow(_cursor, "thumbnailPath")
          val _cursorIndexOfSceneUid: Int = getColumnIndexOrThrow(_cursor, "sceneUid")
          val _cursorIndexOfTimeStamp: Int = getColumnIndexOrThrow(_cursor, "timeStamp")
          val _cursorIndexOfRetakeTimeStamp: Int = getColumnIndexOrThrow(_cursor, "retakeTimeStamp")
          val _cursorIndexOfPosition: Int = getColumnIndexOrThrow(_cursor, "position")
          val _cursorIndexOfOrientation: Int = getColumnIndexOrThrow(_cursor, "orientation")
          val _cursorIndexOfAngle: Int = getColumnIndexOrThrow(_cursor, "angle")
          val _cursorIndexOfPosmTags: Int = getColumnIndexOrThrow(_cursor, "posmTags")
          val _result: SnapshotProbe?
          if (_cursor.moveToFirst()) {
            val _tmpImageUid: String?
            if (_cursor.isNull(_cursorIndexOfImageUid)) {
              _tmpImageUid = null
            } else {
              _tmpImageUid = _cursor.getString(_cursorIndexOfImageUid)
            }
            val _tmpImagePath: String?
            if (_cursor.isNull(_cursorIndexOfImagePath)) {
              _tmpImagePath = null
            } else {
              _tmpImagePath = _cursor.getString(_cursorIndexOfImagePath)
            }
            val _tmpThumbnailPath: String?
            if (_cursor.isNull(_cursorIndexOfThumbnailPath)) {
              _tmpThumbnailPath = null
            } else {
              _tmpThumbnailPath = _cursor.getString(_cursorIndexOfThumbnailPath)
            }
            val _tmpSceneUid: String?
            if (_cursor.isNull(_cursorIndexOfSceneUid)) {
              _tmpSceneUid = null
            } else {
              _tmpSceneUid = _cursor.getString(_cursorIndexOfSceneUid)
            }
            val _tmpTimeStamp: Long
            _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp)
            val _tmpRetakeTimeStamp: Long
            _tmpRetakeTimeStamp = _cursor.getLong(_cursorIndexOfRetakeTimeStamp)
            val _tmpPosition: Int
            _tmpPosition = _cursor.getInt(_cursorIndexOfPosition)
            val _tmpOrientation: ScreenRotation?
            val _tmp: String?
            if (_cursor.isNull(_cursorIndexOfOrientation)) {
              _tmp = null
            } else {
              _tmp = _cursor.getString(_cursorIndexOfOrientation)
            }
            _tmpOrientation = converters.toScreenRotation(_tmp)
            val _tmpAngle: Float?
            if (_cursor.isNull(_cursorIndexOfAngle)) {
              _tmpAngle = null
            } else {
              _tmpAngle = _cursor.getFloat(_cursorIndexOfAngle)
            }
            val _tmpPosmTags: List<PointF>?
            val _tmp_1: String?
            if (_cursor.isNull(_cursorIndexOfPosmTags)) {
              _tmp_1 = null
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfPosmTags)
            }
            _tmpPosmTags = converters.toPointFList(_tmp_1)
            // As in the list readers, NULL in imageUid, imagePath, thumbnailPath or sceneUid
            // throws NullPointerException here rather than returning null.
            _result = SnapshotProbe(_tmpImageUid!!, _tmpImagePath!!, _tmpThumbnailPath!!, _tmpSceneUid!!,
                _tmpTimeStamp, _tmpRetakeTimeStamp, _tmpPosition, _tmpOrientation, _tmpAngle,
                _tmpPosmTags)
          } else {
            _result = null
          }
          return _result
        } finally {
          _cursor.close()
          // Releasing in finally returns the pooled query even when reading the row throws.
          _statement.release()
        }
      }
    })
  }
}

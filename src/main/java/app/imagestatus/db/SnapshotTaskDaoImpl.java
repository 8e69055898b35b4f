/*
 * Room implementation of SnapshotTaskDao. Writes go through the insert, update and delete
 * adapters, each wrapped in its own transaction and run by CoroutinesRoom so the suspending caller
 * resumes when it finishes. Reads bind sceneUid into a pooled RoomSQLiteQuery and map the first
 * cursor row into a SnapshotTask. getTask runs once and releases the statement right away, while
 * observeTask keeps it for a Flow that reruns the query whenever snapshottask changes.
 */
package app.imagestatus.db;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

import model.SnapshotTask;

public final class SnapshotTaskDaoImpl implements SnapshotTaskDao {
    /**
     * The one database every adapter and query here runs against; the adapters are built from the
     * same instance.
     */
    public final RoomDatabase db;

    public final SnapshotTaskInsertAdapter insertAdapter;

    public final SnapshotTaskUpdateAdapter updateAdapter;

    public final SnapshotTaskDeleteAdapter deleteAdapter;

    /**
     * The shared delete statements are built but not kept; insert, update and delete use the
     * adapters.
     */
    public SnapshotTaskDaoImpl(RoomDatabase __db) {
        this.db = __db;
        this.insertAdapter = new SnapshotTaskInsertAdapter(__db);
        this.deleteAdapter = new SnapshotTaskDeleteAdapter(__db);
        this.updateAdapter = new SnapshotTaskUpdateAdapter(__db);
        new DeleteSnapshotTaskByScene(__db);
        new DeleteAllSnapshotTasks(__db);
    }

    @Override
    public Object insert(final SnapshotTask snapshotTask, Continuation<? super Unit> cont) {
        return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // The transaction is opened inside the callable, so it runs on the thread Room
                // picks. If the insert throws, setTransactionSuccessful is skipped and
                // endTransaction in the finally block rolls the work back.
                db.beginTransaction();
                try {
                    insertAdapter.insert(snapshotTask);
                    db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    db.endTransaction();
                }
            }
        }, cont);
    }

    @Override
    public Object delete(final SnapshotTask snapshotTask, Continuation<? super Unit> cont) {
        return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                db.beginTransaction();
                try {
                    // handle binds only the task's sceneUid into the delete statement, so the
                    // other fields do not matter; a task with no matching row changes nothing.
                    deleteAdapter.handle(snapshotTask);
                    db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    db.endTransaction();
                }
            }
        }, cont);
    }

    @Override
    public Object update(final SnapshotTask snapshotTask, Continuation<? super Unit> cont) {
        return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                db.beginTransaction();
                try {
                    // The update matches on sceneUid. An ABORT conflict throws, and the finally
                    // block then ends the transaction without marking it successful, which rolls
                    // it back.
                    updateAdapter.handle(snapshotTask);
                    db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    db.endTransaction();
                }
            }
        }, cont);
    }

    @Override
    public Object getTask(String sceneUid, Continuation<? super SnapshotTask> cont) {
        // The statement is taken from Room's pool with one argument slot and must be released
        // after use, which the finally block below does.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM snapshottask WHERE sceneUid = ?", 1);
        // A null sceneUid is bound as SQL NULL; since "sceneUid = NULL" is never true in SQL, the
        // query then finds no row.
        if (sceneUid == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, sceneUid);
        }
        // The signal lets Room cancel the running query if the calling coroutine is cancelled.
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<SnapshotTask>() {
            @Override
            public SnapshotTask call() throws Exception {
                Cursor _cursor = DBUtil.query(db, statement, false, null);
                try {
                    int _cursorIndexOfSceneUid = CursorUtil.getColumnIndexOrThrow(_cursor, "sceneUid");
                    // Column indexes are looked up by name once per query; a missing column throws
                    // IllegalArgumentException rather than reading the wrong one.
                    int _cursorIndexOfImagesRowCount = CursorUtil.getColumnIndexOrThrow(_cursor, "images_row_count");
                    int _cursorIndexOfAddRowOnNextImage = CursorUtil.getColumnIndexOrThrow(_cursor, "add_row_on_next_image");
                    SnapshotTask _result = null;
                    // Only the first row is read. With no row the result stays null, so a missing
                    // task resumes the caller with null.
                    if (_cursor.moveToFirst()) {
                        final String _tmpSceneUid;
                        if (_cursor.isNull(_cursorIndexOfSceneUid)) {
                            _tmpSceneUid = null;
                        } else {
                            _tmpSceneUid = _cursor.getString(_cursorIndexOfSceneUid);
                        }
                        final int _tmpImagesRowCount;
                        _tmpImagesRowCount = _cursor.getInt(_cursorIndexOfImagesRowCount);
                        final boolean _tmpAddRowOnNextImage;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfAddRowOnNextImage);
                        // The flag is stored as an integer: 0 gives false and any other value, for
                        // example 1, gives true.
                        _tmpAddRowOnNextImage = _tmp != 0;
                        _result = new SnapshotTask(_tmpSceneUid, _tmpImagesRowCount, _tmpAddRowOnNextImage);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    // The statement is released here because the query runs only once; after
                    // release, the pooled statement may be reused by another query.
                    statement.release();
                }
            }
        }, cont);
    }

    @Override
    public Flow<SnapshotTask> observeTask(String sceneUid) {
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM snapshottask WHERE sceneUid = ?", 1);
        if (sceneUid == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, sceneUid);
        }
        // The table list tells Room which changes rerun the callable, so the Flow emits a new
        // result, possibly null, after each write to snapshottask.
        return CoroutinesRoom.createFlow(db, false, new String[] {"snapshottask"}, new Callable<SnapshotTask>() {
            @Override
            public SnapshotTask call() throws Exception {
                Cursor _cursor = DBUtil.query(db, statement, false, null);
                try {
                    int _cursorIndexOfSceneUid = CursorUtil.getColumnIndexOrThrow(_cursor, "sceneUid");
                    int _cursorIndexOfImagesRowCount = CursorUtil.getColumnIndexOrThrow(_cursor, "images_row_count");
                    int _cursorIndexOfAddRowOnNextImage = CursorUtil.getColumnIndexOrThrow(_cursor, "add_row_on_next_image");
                    SnapshotTask _result = null;
                    if (_cursor.moveToFirst()) {
                        final String _tmpSceneUid;
                        if (_cursor.isNull(_cursorIndexOfSceneUid)) {
                            _tmpSceneUid = null;
                        } else {
                            _tmpSceneUid = _cursor.getString(_cursorIndexOfSceneUid);
                        }
                        final int _tmpImagesRowCount;
                        _tmpImagesRowCount = _cursor.getInt(_cursorIndexOfImagesRowCount);
                        final boolean _tmpAddRowOnNextImage;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfAddRowOnNextImage);
                        _tmpAddRowOnNextImage = _tmp != 0;
                        _result = new SnapshotTask(_tmpSceneUid, _tmpImagesRowCount, _tmpAddRowOnNextImage);
                    }
                    return _result;
                } finally {
                    // Only the cursor is closed on each run; the statement stays bound for the
                    // next rerun.
                    _cursor.close();
                }
            }

            @Override
            public void finalize() {
                // The statement is released only when the callable itself is finalized, because
                // every emission of the Flow reuses it.
                statement.release();
            }
        });
    }
}

/*
 * Room data access for SnapshotTask rows looked up by sceneUid. It offers suspending insert,
 * delete, update and lookup, plus a Flow that emits the task again whenever the snapshottask table
 * changes.
 */
package app.imagestatus.db;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

import model.SnapshotTask;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Dao
public interface SnapshotTaskDao {

    /**
     * IGNORE leaves an existing conflicting row untouched and drops the new one without error,
     * unlike the REPLACE used for probes.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    @Nullable
    Object insert(@NotNull SnapshotTask snapshotTask, @NotNull Continuation<? super Unit> cont);

    @Delete
    @Nullable
    Object delete(@NotNull SnapshotTask snapshotTask, @NotNull Continuation<? super Unit> cont);

    @Update
    @Nullable
    Object update(@NotNull SnapshotTask snapshotTask, @NotNull Continuation<? super Unit> cont);

    @Query("SELECT * FROM snapshottask WHERE sceneUid = :sceneUid")
    @Nullable
    Object getTask(@NotNull String sceneUid, @NotNull Continuation<? super SnapshotTask> cont);

    /**
     * Emits null while no task exists for the scene.
     */
    @Query("SELECT * FROM snapshottask WHERE sceneUid = :sceneUid")
    @NotNull
    Flow<SnapshotTask> observeTask(@NotNull String sceneUid);
}

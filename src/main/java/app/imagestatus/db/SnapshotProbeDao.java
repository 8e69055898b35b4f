/*
 * Room data access for SnapshotProbe rows grouped by sceneUid. Suspending calls write, read, count
 * and delete them, while observeByScene gives a Flow that emits the scene's list again whenever
 * the table changes. Both scene reads sort by position ascending, so callers get probes in stored
 * order.
 */
package app.imagestatus.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.melrario.camera.db.SnapshotProbe;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Dao
public interface SnapshotProbeDao {

    /**
     * REPLACE drops any row that conflicts with the new one before inserting, so re-inserting a
     * probe overwrites it.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    @Nullable
    Object insert(@NotNull SnapshotProbe snapshotProbe, @NotNull Continuation<? super Unit> cont);

    @Update(onConflict = OnConflictStrategy.REPLACE)
    @Nullable
    Object update(@NotNull SnapshotProbe snapshotProbe, @NotNull Continuation<? super Unit> cont);

    /**
     * Each probe in the list is written under the same REPLACE rule; an empty list writes nothing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    @Nullable
    Object insertAll(@NotNull List<SnapshotProbe> snapshotProbes, @NotNull Continuation<? super Unit> cont);

    /**
     * This call does not suspend: the Flow runs the query when collected and again after each
     * change to snapshotprobe.
     */
    @Query("SELECT * FROM snapshotprobe WHERE sceneUid = :sceneUid ORDER BY position ASC")
    @NotNull
    Flow<List<SnapshotProbe>> observeByScene(@NotNull String sceneUid);

    @Query("SELECT * FROM snapshotprobe WHERE sceneUid = :sceneUid ORDER BY position ASC")
    @Nullable
    Object getByScene(@NotNull String sceneUid, @NotNull Continuation<? super List<SnapshotProbe>> cont);

    @Query("SELECT * FROM snapshotprobe WHERE imageUid = :imageUid")
    @Nullable
    Object getByImage(@NotNull String imageUid, @NotNull Continuation<? super SnapshotProbe> cont);

    /**
     * COUNT(*) always yields one row, so a scene with no probes gives 0.
     */
    @Query("SELECT COUNT(*) FROM snapshotprobe WHERE sceneUid = :sceneUid")
    @Nullable
    Object countByScene(@NotNull String sceneUid, @NotNull Continuation<? super Integer> cont);

    @Query("DELETE FROM snapshotprobe WHERE sceneUid = :sceneUid")
    @Nullable
    Object deleteByScene(@NotNull String sceneUid, @NotNull Continuation<? super Unit> cont);

    @Query("DELETE FROM snapshotprobe WHERE imageUid = :imageUid")
    @Nullable
    Object deleteByImage(@NotNull String imageUid, @NotNull Continuation<? super Unit> cont);
}

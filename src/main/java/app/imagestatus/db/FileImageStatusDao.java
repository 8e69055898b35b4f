/*
 * Room data access for the fileimagestatus table of CachedImageEntry rows. Each method suspends by
 * taking a Continuation, and Room runs the query off the caller's thread.
 */
package app.imagestatus.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import model.CachedImageEntry;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Dao
public interface FileImageStatusDao {

    /**
     * On a conflicting row, REPLACE deletes the old row and stores this entry in its place, so
     * inserting the same entry twice overwrites it.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    @Nullable
    Object insert(@NotNull CachedImageEntry entry, @NotNull Continuation<? super Unit> cont);

    @Query("SELECT * FROM fileimagestatus")
    @Nullable
    Object getAll(@NotNull Continuation<? super List<CachedImageEntry>> cont);

    /**
     * Removes all rows whose file column equals the given value; when nothing matches, the table
     * is left unchanged.
     */
    @Query("DELETE FROM fileimagestatus WHERE file = :file")
    @Nullable
    Object deleteByFile(@NotNull String file, @NotNull Continuation<? super Unit> cont);

    @Query("DELETE FROM fileimagestatus")
    @Nullable
    Object deleteAll(@NotNull Continuation<? super Unit> cont);
}

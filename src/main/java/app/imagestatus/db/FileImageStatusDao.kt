/*
 * Declares suspend Room operations on the fileimagestatus table: insert or replace one entry, read
 * every row, clear the table, or delete rows whose file column matches.
 */
package app.imagestatus.db

import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import model.CachedImageEntry

interface FileImageStatusDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(entity: CachedImageEntry)

    @Query("SELECT * FROM fileimagestatus")
    suspend fun getAll(): List<CachedImageEntry>

    @Query("DELETE FROM fileimagestatus")
    suspend fun deleteAll()

    @Query("DELETE FROM fileimagestatus WHERE file = :file")
    suspend fun deleteByFile(file: String?)
}

/*
 * Room DAO over the chains table; each method suspends, so callers need a coroutine.
 */
package com.melmetro.app.database.chainInfo

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface ChainInfoDao {
    @Query("SELECT * FROM chains")
    suspend fun getAllChains(): Array<ChainInfo2>

    /**
     * Matches rows by the chainId key and changes nothing if none match.
     */
    @Update
    suspend fun update(chainInfo: ChainInfo2)

    @Delete
    suspend fun delete(chainInfo: ChainInfo2)

    @Query("DELETE FROM chains")
    suspend fun deleteAll()

    /**
     * On a duplicate chainId the old row is replaced, so its favorite flag is overwritten too.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertOrReplace(chainInfo: ChainInfo2)
}

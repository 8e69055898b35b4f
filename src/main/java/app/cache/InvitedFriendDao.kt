/*
 * Room cache of invited friends. insert upserts, updating rows whose key exists and adding the
 * rest.
 */
package app.cache

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import app.lookbook.model.InvitedFriend
import kotlinx.coroutines.flow.Flow

@Dao
interface InvitedFriendDao {
    @Query("SELECT * FROM InvitedFriend")
    fun getAll(): Flow<List<InvitedFriend>>

    @Upsert
    fun insert(vararg invitedFriend: InvitedFriend)

    @Query("DELETE FROM InvitedFriend")
    fun clear()
}

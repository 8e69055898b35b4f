/*
 * Supplies Room's shared, reusable statement that deletes every row of the snapshotprobe table.
 */
package app.imagestatus.db

import androidx.room.RoomDatabase
import androidx.room.SharedSQLiteStatement

class DeleteAllProbesStatement(
    db: RoomDatabase
) : SharedSQLiteStatement(db) {
    override fun createQuery(): String {
        return "DELETE FROM snapshotprobe"
    }
}

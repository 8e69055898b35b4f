/*
 * Supplies Room's shared statement that deletes the snapshotprobe rows whose imageUid equals the
 * single bound argument.
 */
package app.imagestatus.db

import androidx.room.RoomDatabase
import androidx.room.SharedSQLiteStatement

class DeleteProbeByImageStatement(
    db: RoomDatabase
) : SharedSQLiteStatement(db) {
    override fun createQuery(): String {
        return "DELETE FROM snapshotprobe WHERE imageUid = ?"
    }
}

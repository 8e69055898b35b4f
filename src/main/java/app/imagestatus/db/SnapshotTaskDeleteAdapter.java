/*
 * Room adapter that deletes one SnapshotTask row by its sceneUid. The DAO calls handle, which
 * binds the entity through bind and runs the query.
 */
package app.imagestatus.db;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import model.SnapshotTask;

public final class SnapshotTaskDeleteAdapter extends EntityDeletionOrUpdateAdapter<SnapshotTask> {
    public SnapshotTaskDeleteAdapter(RoomDatabase __db) {
        super(__db);
    }

    @Override
    public String createQuery() {
        return "DELETE FROM `SnapshotTask` WHERE `sceneUid` = ?";
    }

    @Override
    public void bind(SupportSQLiteStatement stmt, SnapshotTask value) {
        // A null sceneUid binds NULL, which matches no row, so nothing is deleted.
        if (value.sceneUid == null) {
            stmt.bindNull(1);
        } else {
            stmt.bindString(1, value.sceneUid);
        }
    }
}

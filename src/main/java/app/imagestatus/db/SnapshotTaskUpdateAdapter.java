/*
 * Room adapter that rewrites every column of the SnapshotTask row whose sceneUid matches the
 * entity's own. OR ABORT makes a constraint conflict throw and undoes the statement.
 */
package app.imagestatus.db;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import model.SnapshotTask;

public final class SnapshotTaskUpdateAdapter extends EntityDeletionOrUpdateAdapter<SnapshotTask> {
    public SnapshotTaskUpdateAdapter(RoomDatabase __db) {
        super(__db);
    }

    @Override
    public String createQuery() {
        return "UPDATE OR ABORT `SnapshotTask` SET `sceneUid` = ?,`images_row_count` = ?,`add_row_on_next_image` = ? WHERE `sceneUid` = ?";
    }

    @Override
    public void bind(SupportSQLiteStatement stmt, SnapshotTask value) {
        if (value.sceneUid == null) {
            stmt.bindNull(1);
        } else {
            stmt.bindString(1, value.sceneUid);
        }
        stmt.bindLong(2, value.index);
        stmt.bindLong(3, value.isCurrent ? 1L : 0L);
        // Slot 4 is the WHERE key and gets the same sceneUid as slot 1, so the row is found by the
        // value it is set to; a task's sceneUid therefore cannot be changed through this update.
        if (value.sceneUid == null) {
            stmt.bindNull(4);
        } else {
            stmt.bindString(4, value.sceneUid);
        }
    }
}

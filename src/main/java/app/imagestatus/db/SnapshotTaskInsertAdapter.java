/*
 * Room adapter that inserts a SnapshotTask with INSERT OR IGNORE, so a row that would break a
 * constraint is skipped without error.
 */
package app.imagestatus.db;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import model.SnapshotTask;

public final class SnapshotTaskInsertAdapter extends EntityInsertionAdapter<SnapshotTask> {
    public SnapshotTaskInsertAdapter(RoomDatabase __db) {
        super(__db);
    }

    @Override
    public String createQuery() {
        return "INSERT OR IGNORE INTO `SnapshotTask` (`sceneUid`,`images_row_count`,`add_row_on_next_image`) VALUES (?,?,?)";
    }

    @Override
    public void bind(SupportSQLiteStatement stmt, SnapshotTask value) {
        if (value.sceneUid == null) {
            stmt.bindNull(1);
        } else {
            stmt.bindString(1, value.sceneUid);
        }
        // Placeholders follow the column order in the query: index fills images_row_count, and
        // isCurrent fills add_row_on_next_image as 1 for true and 0 for false.
        stmt.bindLong(2, value.index);
        stmt.bindLong(3, value.isCurrent ? 1L : 0L);
    }
}

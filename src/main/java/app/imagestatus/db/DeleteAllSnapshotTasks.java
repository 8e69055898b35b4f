/*
 * Shared Room statement that removes every row from the snapshotTask table and takes no arguments.
 */
package app.imagestatus.db;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class DeleteAllSnapshotTasks extends SharedSQLiteStatement {
    public DeleteAllSnapshotTasks(RoomDatabase __db) {
        super(__db);
    }

    @Override
    public String createQuery() {
        return "DELETE FROM snapshotTask";
    }
}

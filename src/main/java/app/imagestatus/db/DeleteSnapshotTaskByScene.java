/*
 * Shared Room statement that deletes the snapshotTask rows whose sceneUid matches its single bound
 * argument.
 */
package app.imagestatus.db;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class DeleteSnapshotTaskByScene extends SharedSQLiteStatement {
    public DeleteSnapshotTaskByScene(RoomDatabase __db) {
        super(__db);
    }

    @Override
    public String createQuery() {
        return "DELETE FROM snapshotTask WHERE sceneUid = ?";
    }
}

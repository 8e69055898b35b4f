package storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixtaren.internal.data.db.tables.FsqTable;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's database: creates its registered tables and, on upgrade, runs each table's migrations
 * newer than the old version, in version order.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private final List<FsqTable> tables = new ArrayList<>();

    public DatabaseHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    public void register(FsqTable table) {
        tables.add(table);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (FsqTable table : tables) {
            table.createTable(db);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (FsqTable table : tables) {
            table.createTable(db);
            if (table.getLastSchemaChangedVersion() <= oldVersion) {
                continue;
            }
            List<Migration> migrations = new ArrayList<>(table.getMigrations());
            migrations.sort((a, b) -> Integer.compare(a.version(), b.version()));
            for (Migration migration : migrations) {
                if (migration.version() > oldVersion && migration.version() <= newVersion) {
                    migration.migrate(db);
                }
            }
        }
    }
}

package migration;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * Version 6 adds the AwardInstantBonusModel table (awarded instant bonuses per story and lookbook
 * item). The table is created as the entity stands today.
 */
public class Migration5To6 extends Migration {
    public Migration5To6() {
        super(5, 6);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        database.execSQL("CREATE TABLE IF NOT EXISTS `AwardInstantBonusModel` (`awardInstantBonusId` INTEGER PRIMARY KEY "
                + "AUTOINCREMENT NOT NULL, `storyId` TEXT, `lookBookItemId` TEXT)");
    }
}

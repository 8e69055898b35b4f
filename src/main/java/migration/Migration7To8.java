package migration;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * Version 8 adds the ProfileAttributes table (the user's stated age and gender; version 13
 * rebuilds it) and the EarnBonusKicksBanner table behind the referral banners.
 */
public class Migration7To8 extends Migration {
    public Migration7To8() {
        super(7, 8);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        database.execSQL("CREATE TABLE IF NOT EXISTS `ProfileAttributes` (`id` INTEGER NOT NULL, `age` INTEGER, "
                + "`gender` TEXT NOT NULL, PRIMARY KEY(`id`))");
        database.execSQL("CREATE TABLE IF NOT EXISTS `EarnBonusKicksBanner` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + "`friendImageUrl` TEXT NOT NULL, `friendName` TEXT NOT NULL, `bonusAmountType` INTEGER NOT NULL, "
                + "`skLink` TEXT NOT NULL, `kickAmount` INTEGER NOT NULL, `descriptionText` TEXT NOT NULL)");
    }
}

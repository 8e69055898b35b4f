/*
 * Provides one process-wide Room database for ChainInfo2 entities, built lazily from the
 * application context on the first getDatabase call. Migrations 1→2 and 2→3 both act on the log
 * table: the first rebuilds it empty and the second drops it. Version jumps with no migration path
 * fall back to destructive recreation.
 */
package com.melmetro.app.database

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.melmetro.app.application.SKApp
import com.melmetro.app.database.chainInfo.ChainInfo2
import com.melmetro.app.database.chainInfo.ChainInfoDao

@Database(entities = [ChainInfo2::class], version = 3, exportSchema = false)
abstract class SKRoomDatabase: RoomDatabase() {

    abstract fun getLogDao(): ChainInfoDao

    companion object {

        const val LOG_TABLE_NAME = "sklogs"

        @Volatile
        private var INSTANCE: SKRoomDatabase? = null

        fun getDatabase(): SKRoomDatabase {
            // Double-checked locking: the volatile read skips the lock once the database is built.
            // The second check inside synchronized stops two threads from each building one.
            return INSTANCE ?: synchronized(this) {
                val instance = INSTANCE ?: run {
                    Room.databaseBuilder(
                        SKApp.getInstance().applicationContext, SKRoomDatabase::class.java, "skdb")
                        .fallbackToDestructiveMigration()
                        .addMigrations(
                            Migration1To2(),
                            Migration2To3()
                        )
                        .build()
                }
                INSTANCE = instance
                instance
            }
        }

        private class Migration1To2 : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Drop any existing log table and recreate it.
                database.execSQL("DROP TABLE IF EXISTS $LOG_TABLE_NAME")
                // Recreated empty with id as a non-null text primary key, so earlier log rows are
                // gone.
                database.execSQL("CREATE TABLE IF NOT EXISTS `$LOG_TABLE_NAME` (`id` TEXT NOT NULL, `timestamp` INT, `data` TEXT, PRIMARY KEY(`id`))")
            }
        }

        private class Migration2To3: Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("DROP TABLE IF EXISTS $LOG_TABLE_NAME")
            }
        }
    }
}

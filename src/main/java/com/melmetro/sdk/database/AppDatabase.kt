/*
 * Lazily builds one shared Room database for GeoFence rows and exposes them through GeoFenceDao.
 * getInstance reads the volatile instance first, then locks and checks again before building, so
 * callers share a single database.
 */
package com.melmetro.sdk.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import com.melmetro.sdk.sensor.GeoFence

@Database(entities = [GeoFence::class], version = 1)
internal abstract class AppDatabase : RoomDatabase() {
    abstract fun geoFenceDao(): GeoFenceDao

    companion object {
        private val DB_NAME = "presence-room-db"
        @Volatile
        private var instance: AppDatabase? = null
        private fun buildDatabase(context: Context): AppDatabase =
            Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, DB_NAME)
                .addCallback(object : RoomDatabase.Callback() {
                    override fun onCreate(db: SupportSQLiteDatabase) {
                        super.onCreate(db)
                    }
                }).build()

        fun getInstance(context: Context): AppDatabase {
            return instance ?: synchronized(this) {
                // Checking again inside the lock stops a thread that waited on the lock from
                // building a second database.
                instance ?: buildDatabase(context).also { instance = it }
            }
        }
    }
}

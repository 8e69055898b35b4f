/*
 * Defines the Room database at schema version 3 that stores snapshot tasks, snapshot probes and
 * cached image entries. It exposes three DAO accessors and builds the on-disk instance through its
 * companion factory.
 */
package com.melrario.camera.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import app.imagestatus.db.Converters
import app.imagestatus.db.FileImageStatusDao
import app.imagestatus.db.SnapshotProbeDao
import app.imagestatus.db.SnapshotProbeMigration1To2
import app.imagestatus.db.SnapshotProbeMigration2To3
import app.imagestatus.db.SnapshotTaskDao
import model.CachedImageEntry
import model.SnapshotTask

@Database(
  entities = [SnapshotTask::class, SnapshotProbe::class, CachedImageEntry::class], version = 3,
  exportSchema = false)
/**
 * Columns such as orientation and posmTags are not types Room stores natively, so they rely on the
 * converters registered here.
 */
@TypeConverters(Converters::class)
abstract class SceneSdkDB : RoomDatabase() {
  abstract fun sceneDao(): SnapshotProbeDao
  abstract fun imageDao(): SnapshotTaskDao
  abstract fun probeDao(): FileImageStatusDao


  companion object SceneSdkDBFactory {
    fun create(appContext: Context): SceneSdkDB {
      // Opens the file named scenesdk-db. The two migrations chain version 1 to 2 to 3, so an
      // older on-device schema is upgraded instead of Room throwing for a missing migration path.
      return Room.databaseBuilder(
        appContext,
        SceneSdkDB::class.java, "scenesdk-db"
      ).addMigrations(SnapshotProbeMigration1To2(), SnapshotProbeMigration2To3()).build()
    }

  }

}

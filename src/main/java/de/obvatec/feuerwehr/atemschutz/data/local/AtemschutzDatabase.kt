/*
 * Builds the single Room database instance for the app and upgrades older on-disk files step by
 * step to schema version 6. Each Migration holds raw SQL that must leave the tables exactly as the
 * entity classes describe, or Room rejects the schema after migrating. Room chains these
 * migrations itself, so a file at version 3 runs the 3→4, 4→5 and 5→6 steps in that order.
 */
package de.obvatec.feuerwehr.atemschutz.data.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Adding an entity or field needs a higher version and a matching migration, otherwise opening an
 * existing database fails.
 */
@Database(entities = [SquadEntity::class, SquadPressureRoundEntity::class, MonitoringSessionEntity::class, PersonnelEntity::class, SquadPressureQueryEntity::class, EventLogEntity::class], version = 6, exportSchema = false)
abstract class AtemschutzDatabase : RoomDatabase() {
    abstract fun dao(): AtemschutzDao
    companion object {
        /**
         * Volatile makes an instance published inside the lock visible to threads that read it
         * outside the lock in get.
         */
        @Volatile private var INSTANCE: AtemschutzDatabase? = null

        internal val MIGRATION_1_2 = object : Migration(1, 2) { override fun migrate(db: SupportSQLiteDatabase) {
            db.execSQL("CREATE TABLE IF NOT EXISTS `squad_query` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `sessionId` INTEGER NOT NULL, `squadIndex` INTEGER NOT NULL, `tmBar` INTEGER NOT NULL, `tfBar` INTEGER NOT NULL, `timeMillis` INTEGER NOT NULL, FOREIGN KEY(`sessionId`) REFERENCES `sessions`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE)")
            db.execSQL("CREATE INDEX IF NOT EXISTS `index_squad_query_sessionId_squadIndex` ON `squad_query` (`sessionId`, `squadIndex`)")
            db.execSQL("CREATE TABLE IF NOT EXISTS `event_log` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `timeMillis` INTEGER NOT NULL, `sessionId` INTEGER, `squadIndex` INTEGER, `type` TEXT NOT NULL, `details` TEXT NOT NULL)")
        } }
        internal val MIGRATION_2_3 = object : Migration(2, 3) { override fun migrate(db: SupportSQLiteDatabase) {
            db.execSQL("ALTER TABLE `squads` ADD COLUMN `slot` INTEGER")
            // Backfills the new column so existing squads get slot equal to their squadIndex
            // instead of NULL.
            db.execSQL("UPDATE `squads` SET `slot` = `squadIndex`")
            db.execSQL("ALTER TABLE `sessions` ADD COLUMN `archivedAtMillis` INTEGER")
        } }
        /**
         * SQLite requires a DEFAULT to add a NOT NULL column, and existing rows receive the empty
         * string.
         */
        internal val MIGRATION_3_4 = object : Migration(3, 4) { override fun migrate(db: SupportSQLiteDatabase) {
            db.execSQL("ALTER TABLE `personnel` ADD COLUMN `loeschgruppe` TEXT NOT NULL DEFAULT ''")
        } }

        internal val MIGRATION_4_5 = object : Migration(4, 5) { override fun migrate(db: SupportSQLiteDatabase) {
            db.execSQL("ALTER TABLE `sessions` ADD COLUMN `noteText` TEXT NOT NULL DEFAULT ''")
            db.execSQL("ALTER TABLE `squads` ADD COLUMN `noteText` TEXT NOT NULL DEFAULT ''")
            db.execSQL("ALTER TABLE `squad_pressure` ADD COLUMN `note` TEXT NOT NULL DEFAULT ''")
            db.execSQL("ALTER TABLE `squad_query` ADD COLUMN `note` TEXT NOT NULL DEFAULT ''")
        } }


        internal val MIGRATION_5_6 = object : Migration(5, 6) { override fun migrate(db: SupportSQLiteDatabase) {
            db.execSQL("ALTER TABLE `squads` ADD COLUMN `squadName` TEXT NOT NULL DEFAULT ''")
            db.execSQL("ALTER TABLE `squads` ADD COLUMN `startMaxBar` INTEGER")
        } }


        /**
         * Double-checked locking: the second null check inside synchronized stops two racing
         * threads from each building a database; the application context avoids holding on to an
         * Activity.
         */
        fun get(context: Context): AtemschutzDatabase = INSTANCE ?: synchronized(this) {
            INSTANCE ?: Room.databaseBuilder(context.applicationContext, AtemschutzDatabase::class.java, "feuerwehr_atemschutz.sqlite3").addMigrations(MIGRATION_1_2, MIGRATION_2_3, MIGRATION_3_4, MIGRATION_4_5, MIGRATION_5_6).build().also { INSTANCE = it }
        }
    }
}

/*
 * Room's concrete database class for six tables: sessions, squads, squad_pressure, squad_query,
 * personnel and event_log. createOpenHelper wraps a RoomOpenHelper.Delegate at schema version 6.
 * That delegate creates the tables on a fresh file, drops them for destructive migrations, turns
 * on foreign keys when the database opens, and validates every table against a fixed TableInfo
 * description. The invalidation tracker watches the same six table names. clearAllTables empties
 * them in one transaction. dao() lazily builds a single AtemschutzDao_Impl that is shared by all
 * callers.
 */
package de.obvatec.feuerwehr.atemschutz.data.local;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room implementation of AtemschutzDatabase, in the form room-compiler 2.6.1 generates it (the
 * build does not run room-compiler). Room.databaseBuilder finds this class by name.
 *
 * The tables follow the entities in the order of the @Database list. Columns that the migrations
 * add with DEFAULT '' carry the same default here, so a database created fresh at version 6 and one
 * migrated up from version 1 hold the same schema. onValidateSchema checks that schema after every
 * migration; defaults are not compared there because no entity declares one.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AtemschutzDatabase_Impl extends AtemschutzDatabase {
  // Written only inside the synchronized block in dao(). It is volatile so that a thread taking
  // the unlocked fast path sees the fully built instance.
  private volatile AtemschutzDao _atemschutzDao;

  // Returns the helper that opens the file named in config. The delegate's version, the identity
  // hash and the legacy hash passed below decide whether RoomOpenHelper creates, migrates or
  // rejects an existing file.
  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // The identity hash is the MD5 of the CREATE statements below (tables sorted by name, then
    // indices), joined the way room-compiler joins them; the second hash is its legacy variant.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(6) {
      // Runs only when the database file is new. Order matters here: each index comes right after
      // its table, and the master row is written last.
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // The key is (sessionId, squadIndex), so a session holds at most one row per squad index;
        // inserting the same pair twice conflicts. The time and pressure columns are nullable and
        // start out empty. Deleting a session removes its squads through the cascade.
        db.execSQL("CREATE TABLE IF NOT EXISTS `squads` (`sessionId` INTEGER NOT NULL, `squadIndex` INTEGER NOT NULL, `rufgruppe` TEXT NOT NULL, `tmDisplay` TEXT NOT NULL, `tfDisplay` TEXT NOT NULL, `zielBar` INTEGER, `rueckBar` INTEGER, `rueckNachMin` INTEGER, `abfrageMin` INTEGER, `millisBegin` INTEGER, `millisGoal` INTEGER, `millisRetreat` INTEGER, `millisEnd` INTEGER, `slot` INTEGER, `noteText` TEXT NOT NULL DEFAULT '', `squadName` TEXT NOT NULL DEFAULT '', `startMaxBar` INTEGER, PRIMARY KEY(`sessionId`, `squadIndex`), FOREIGN KEY(`sessionId`) REFERENCES `sessions`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Indexes the child column of the foreign key. Without it, every delete in sessions would
        // scan all of squads to find the rows to cascade.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_squads_sessionId` ON `squads` (`sessionId`)");
        // Keyed per round by (sessionId, squadIndex, roundIndex). There is no foreign key here, so
        // SQLite leaves these rows in place when their session is deleted.
        db.execSQL("CREATE TABLE IF NOT EXISTS `squad_pressure` (`sessionId` INTEGER NOT NULL, `squadIndex` INTEGER NOT NULL, `roundIndex` INTEGER NOT NULL, `tmBar` INTEGER, `tmTimeMillis` INTEGER, `tfBar` INTEGER, `tfTimeMillis` INTEGER, `note` TEXT NOT NULL DEFAULT '', PRIMARY KEY(`sessionId`, `squadIndex`, `roundIndex`))");
        // AUTOINCREMENT makes SQLite hand out ids above the highest one ever used, so a deleted
        // session's id is not given to a new session.
        db.execSQL("CREATE TABLE IF NOT EXISTS `sessions` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `incidentNumber` TEXT NOT NULL, `locationText` TEXT NOT NULL, `sectionText` TEXT NOT NULL, `supervisorText` TEXT NOT NULL, `dateStampMillis` INTEGER, `createdAtMillis` INTEGER NOT NULL, `archived` INTEGER NOT NULL, `contrastDark` INTEGER NOT NULL, `archivedAtMillis` INTEGER, `noteText` TEXT NOT NULL DEFAULT '')");
        db.execSQL("CREATE TABLE IF NOT EXISTS `personnel` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `displayName` TEXT NOT NULL, `sortOrder` INTEGER NOT NULL, `loeschgruppe` TEXT NOT NULL DEFAULT '')");
        // Unlike squads, this table has its own id, so one squad can hold many query rows. It
        // cascades from sessions like squads does.
        db.execSQL("CREATE TABLE IF NOT EXISTS `squad_query` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `sessionId` INTEGER NOT NULL, `squadIndex` INTEGER NOT NULL, `tmBar` INTEGER NOT NULL, `tfBar` INTEGER NOT NULL, `timeMillis` INTEGER NOT NULL, `note` TEXT NOT NULL DEFAULT '', FOREIGN KEY(`sessionId`) REFERENCES `sessions`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_squad_query_sessionId_squadIndex` ON `squad_query` (`sessionId`, `squadIndex`)");
        // sessionId and squadIndex are nullable and have no foreign key, so a log entry can stand
        // without a session and outlives the deletion of one.
        db.execSQL("CREATE TABLE IF NOT EXISTS `event_log` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `timeMillis` INTEGER NOT NULL, `sessionId` INTEGER, `squadIndex` INTEGER, `type` TEXT NOT NULL, `details` TEXT NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // RoomOpenHelper compares this stored value with the hashes passed below each time the
        // database opens. If they differ, opening fails instead of running against an unknown
        // schema. Any change to the CREATE statements therefore needs both hashes updated
        // together.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '725b6f95b5882806b5f8770a34995f2e')");
      }

      // Room calls this for a destructive migration. After all six tables are gone, each
      // registered callback gets onDestructiveMigration with the same database.
      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `squads`");
        db.execSQL("DROP TABLE IF EXISTS `squad_pressure`");
        db.execSQL("DROP TABLE IF EXISTS `sessions`");
        db.execSQL("DROP TABLE IF EXISTS `personnel`");
        db.execSQL("DROP TABLE IF EXISTS `squad_query`");
        db.execSQL("DROP TABLE IF EXISTS `event_log`");
        // Reads mCallbacks once into a local, so the null check and the loop work on the same
        // list.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      // Called after createAllTables, and only for a newly created file. It forwards the event to
      // every registered callback.
      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      // Runs on every open. Foreign keys are switched on before the tracker is set up and before
      // the callbacks run, so any query a callback makes already cascades.
      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // Stores the open connection on the base class, where the invalidation tracker and
        // transactions use it.
        mDatabase = db;
        // squads and squad_query cascade-delete with their session only while foreign keys are on.
        db.execSQL("PRAGMA foreign_keys = ON");
        // Prepares change tracking on this connection, so observers of the six tables are told
        // about writes.
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      // Runs after migrations. It checks the tables in creation order and returns at the first one
      // whose live structure, read with TableInfo.read, differs from the expected one. The result
      // is valid only if all six match.
      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(
          @NonNull final SupportSQLiteDatabase db) {
        final HashMap<String, TableInfo.Column> _columnsSquads = new HashMap<String, TableInfo.Column>(17);
        // The fourth argument is the column's position in the primary key, with 0 meaning not part
        // of it. Here sessionId is 1 and squadIndex is 2, matching PRIMARY KEY(sessionId,
        // squadIndex). Swapping them would fail validation.
        _columnsSquads.put("sessionId", new TableInfo.Column("sessionId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSquads.put("squadIndex", new TableInfo.Column("squadIndex", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSquads.put("rufgruppe", new TableInfo.Column("rufgruppe", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSquads.put("tmDisplay", new TableInfo.Column("tmDisplay", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSquads.put("tfDisplay", new TableInfo.Column("tfDisplay", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // notNull is false for every column declared without NOT NULL. A migration that added
        // zielBar as NOT NULL would be reported as a mismatch here.
        _columnsSquads.put("zielBar", new TableInfo.Column("zielBar", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSquads.put("rueckBar", new TableInfo.Column("rueckBar", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSquads.put("rueckNachMin", new TableInfo.Column("rueckNachMin", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSquads.put("abfrageMin", new TableInfo.Column("abfrageMin", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSquads.put("millisBegin", new TableInfo.Column("millisBegin", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSquads.put("millisGoal", new TableInfo.Column("millisGoal", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSquads.put("millisRetreat", new TableInfo.Column("millisRetreat", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSquads.put("millisEnd", new TableInfo.Column("millisEnd", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSquads.put("slot", new TableInfo.Column("slot", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSquads.put("noteText", new TableInfo.Column("noteText", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSquads.put("squadName", new TableInfo.Column("squadName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSquads.put("startMaxBar", new TableInfo.Column("startMaxBar", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSquads = new HashSet<TableInfo.ForeignKey>(1);
        // The arguments are the referenced table, the ON DELETE action, the ON UPDATE action, the
        // child columns and the parent columns. They mirror the FOREIGN KEY clause of the squads
        // CREATE statement.
        _foreignKeysSquads.add(new TableInfo.ForeignKey("sessions", "CASCADE", "NO ACTION", Arrays.asList("sessionId"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesSquads = new HashSet<TableInfo.Index>(1);
        // The index name, the unique flag, the column list and the ASC order must all equal what
        // the CREATE INDEX statement produced, or the set comparison fails.
        _indicesSquads.add(new TableInfo.Index("index_squads_sessionId", false, Arrays.asList("sessionId"), Arrays.asList("ASC")));
        final TableInfo _infoSquads = new TableInfo("squads", _columnsSquads, _foreignKeysSquads, _indicesSquads);
        final TableInfo _existingSquads = TableInfo.read(db, "squads");
        // The comparison covers the table name, columns, foreign keys and indices. The first
        // mismatch ends validation with a message naming the table and its entity class, followed
        // by the expected and found descriptions.
        if (!_infoSquads.equals(_existingSquads)) {
          return new RoomOpenHelper.ValidationResult(false, "squads(de.obvatec.feuerwehr.atemschutz.data.local.SquadEntity).\n"
                  + " Expected:\n" + _infoSquads + "\n"
                  + " Found:\n" + _existingSquads);
        }
        final HashMap<String, TableInfo.Column> _columnsSquadPressure = new HashMap<String, TableInfo.Column>(8);
        _columnsSquadPressure.put("sessionId", new TableInfo.Column("sessionId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSquadPressure.put("squadIndex", new TableInfo.Column("squadIndex", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        // roundIndex is position 3, the last part of the three-column key.
        _columnsSquadPressure.put("roundIndex", new TableInfo.Column("roundIndex", "INTEGER", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSquadPressure.put("tmBar", new TableInfo.Column("tmBar", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSquadPressure.put("tmTimeMillis", new TableInfo.Column("tmTimeMillis", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSquadPressure.put("tfBar", new TableInfo.Column("tfBar", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSquadPressure.put("tfTimeMillis", new TableInfo.Column("tfTimeMillis", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSquadPressure.put("note", new TableInfo.Column("note", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Both sets are empty, so a database where squad_pressure has gained any foreign key or
        // index fails validation.
        final HashSet<TableInfo.ForeignKey> _foreignKeysSquadPressure = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSquadPressure = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSquadPressure = new TableInfo("squad_pressure", _columnsSquadPressure, _foreignKeysSquadPressure, _indicesSquadPressure);
        final TableInfo _existingSquadPressure = TableInfo.read(db, "squad_pressure");
        if (!_infoSquadPressure.equals(_existingSquadPressure)) {
          return new RoomOpenHelper.ValidationResult(false, "squad_pressure(de.obvatec.feuerwehr.atemschutz.data.local.SquadPressureRoundEntity).\n"
                  + " Expected:\n" + _infoSquadPressure + "\n"
                  + " Found:\n" + _existingSquadPressure);
        }
        final HashMap<String, TableInfo.Column> _columnsSessions = new HashMap<String, TableInfo.Column>(11);
        // Position 1 marks id as the single-column primary key. The AUTOINCREMENT keyword itself
        // is not part of this description.
        _columnsSessions.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessions.put("incidentNumber", new TableInfo.Column("incidentNumber", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessions.put("locationText", new TableInfo.Column("locationText", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessions.put("sectionText", new TableInfo.Column("sectionText", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessions.put("supervisorText", new TableInfo.Column("supervisorText", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessions.put("dateStampMillis", new TableInfo.Column("dateStampMillis", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessions.put("createdAtMillis", new TableInfo.Column("createdAtMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessions.put("archived", new TableInfo.Column("archived", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessions.put("contrastDark", new TableInfo.Column("contrastDark", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessions.put("archivedAtMillis", new TableInfo.Column("archivedAtMillis", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessions.put("noteText", new TableInfo.Column("noteText", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSessions = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSessions = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSessions = new TableInfo("sessions", _columnsSessions, _foreignKeysSessions, _indicesSessions);
        final TableInfo _existingSessions = TableInfo.read(db, "sessions");
        if (!_infoSessions.equals(_existingSessions)) {
          return new RoomOpenHelper.ValidationResult(false, "sessions(de.obvatec.feuerwehr.atemschutz.data.local.MonitoringSessionEntity).\n"
                  + " Expected:\n" + _infoSessions + "\n"
                  + " Found:\n" + _existingSessions);
        }
        final HashMap<String, TableInfo.Column> _columnsPersonnel = new HashMap<String, TableInfo.Column>(4);
        _columnsPersonnel.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPersonnel.put("displayName", new TableInfo.Column("displayName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPersonnel.put("sortOrder", new TableInfo.Column("sortOrder", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPersonnel.put("loeschgruppe", new TableInfo.Column("loeschgruppe", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPersonnel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPersonnel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPersonnel = new TableInfo("personnel", _columnsPersonnel, _foreignKeysPersonnel, _indicesPersonnel);
        final TableInfo _existingPersonnel = TableInfo.read(db, "personnel");
        if (!_infoPersonnel.equals(_existingPersonnel)) {
          return new RoomOpenHelper.ValidationResult(false, "personnel(de.obvatec.feuerwehr.atemschutz.data.local.PersonnelEntity).\n"
                  + " Expected:\n" + _infoPersonnel + "\n"
                  + " Found:\n" + _existingPersonnel);
        }
        final HashMap<String, TableInfo.Column> _columnsSquadQuery = new HashMap<String, TableInfo.Column>(7);
        _columnsSquadQuery.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // In squad_query, sessionId has key position 0, because only id forms the primary key.
        _columnsSquadQuery.put("sessionId", new TableInfo.Column("sessionId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSquadQuery.put("squadIndex", new TableInfo.Column("squadIndex", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSquadQuery.put("tmBar", new TableInfo.Column("tmBar", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSquadQuery.put("tfBar", new TableInfo.Column("tfBar", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSquadQuery.put("timeMillis", new TableInfo.Column("timeMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSquadQuery.put("note", new TableInfo.Column("note", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSquadQuery = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysSquadQuery.add(new TableInfo.ForeignKey("sessions", "CASCADE", "NO ACTION", Arrays.asList("sessionId"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesSquadQuery = new HashSet<TableInfo.Index>(1);
        // The column order sessionId then squadIndex must match the CREATE INDEX statement. The
        // reverse order counts as a different index.
        _indicesSquadQuery.add(new TableInfo.Index("index_squad_query_sessionId_squadIndex", false, Arrays.asList("sessionId", "squadIndex"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoSquadQuery = new TableInfo("squad_query", _columnsSquadQuery, _foreignKeysSquadQuery, _indicesSquadQuery);
        final TableInfo _existingSquadQuery = TableInfo.read(db, "squad_query");
        if (!_infoSquadQuery.equals(_existingSquadQuery)) {
          return new RoomOpenHelper.ValidationResult(false, "squad_query(de.obvatec.feuerwehr.atemschutz.data.local.SquadPressureQueryEntity).\n"
                  + " Expected:\n" + _infoSquadQuery + "\n"
                  + " Found:\n" + _existingSquadQuery);
        }
        final HashMap<String, TableInfo.Column> _columnsEventLog = new HashMap<String, TableInfo.Column>(6);
        _columnsEventLog.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventLog.put("timeMillis", new TableInfo.Column("timeMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // sessionId and squadIndex are declared nullable here, matching the CREATE statement, so
        // log rows without a session pass validation.
        _columnsEventLog.put("sessionId", new TableInfo.Column("sessionId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventLog.put("squadIndex", new TableInfo.Column("squadIndex", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventLog.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventLog.put("details", new TableInfo.Column("details", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEventLog = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesEventLog = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoEventLog = new TableInfo("event_log", _columnsEventLog, _foreignKeysEventLog, _indicesEventLog);
        final TableInfo _existingEventLog = TableInfo.read(db, "event_log");
        if (!_infoEventLog.equals(_existingEventLog)) {
          return new RoomOpenHelper.ValidationResult(false, "event_log(de.obvatec.feuerwehr.atemschutz.data.local.EventLogEntity).\n"
                  + " Expected:\n" + _infoEventLog + "\n"
                  + " Found:\n" + _existingEventLog);
        }
        // Reached only when all six tables match their expected descriptions.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "725b6f95b5882806b5f8770a34995f2e", "0866aed97fe81e368bdf4f3e27f5f92d");
    // The file name comes from the builder's configuration, and the RoomOpenHelper above becomes
    // the callback for creating, upgrading and opening the file.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    // The helper factory set on the builder decides which SQLite implementation opens the file.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // Registers the six table names with no shadow tables and no views. A table missing from this
  // list would not notify observers when its data changes.
  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "squads","squad_pressure","sessions","personnel","squad_query","event_log");
  }

  // Empties every table in one transaction. Afterwards it checkpoints the write-ahead log and,
  // when no outer transaction is still open, compacts the file.
  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, unless the database was built to allow main-thread
    // queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All six deletes commit together, or none do if one throws.
      super.beginTransaction();
      // Deferred foreign keys let the child tables be emptied after their parent sessions.
      _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      _db.execSQL("DELETE FROM `squads`");
      _db.execSQL("DELETE FROM `squad_pressure`");
      // With foreign keys on, this delete also removes any squad_query rows through the cascade,
      // before the explicit delete below runs.
      _db.execSQL("DELETE FROM `sessions`");
      _db.execSQL("DELETE FROM `personnel`");
      _db.execSQL("DELETE FROM `squad_query`");
      _db.execSQL("DELETE FROM `event_log`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Moves the write-ahead log into the main file. The returned cursor is closed right away
      // because only the side effect is needed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction. If this call happened inside a caller's
      // transaction, endTransaction leaves that transaction open and the step is skipped.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Tells Room which converter classes the DAO needs. Room checks these against the converters
  // supplied to the builder.
  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(AtemschutzDao.class, AtemschutzDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  // The set is empty, so Room expects no AutoMigrationSpec instances.
  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  // The list is empty, so Room adds no automatic migrations to the migration path.
  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  // Double-checked lazy creation. After the first call, readers take the volatile field without
  // locking.
  @Override
  public AtemschutzDao dao() {
    if (_atemschutzDao != null) {
      return _atemschutzDao;
    } else {
      synchronized(this) {
        // Checked again under the lock, because another thread may have created the DAO between
        // the first check and acquiring the lock.
        if(_atemschutzDao == null) {
          _atemschutzDao = new AtemschutzDao_Impl(this);
        }
        return _atemschutzDao;
      }
    }
  }
}

/*
 * Maps six SQLite tables (personnel, sessions, squads, squad_pressure, squad_query and event_log)
 * to entity objects for the Room DAO interface it implements. The constructor builds one reusable
 * insert, update or delete adapter or shared statement per write, and each write method runs
 * through CoroutinesRoom.execute inside its own transaction. One-shot reads bind a pooled
 * RoomSQLiteQuery, read a cursor into entities and release the query when done. Observing reads
 * return a Flow that runs the same cursor mapping again whenever Room reports a change to the
 * listed table, so they keep their query until the callable is finalized. Numbers that may be
 * absent are bound and read with explicit NULL checks, and booleans are stored as 1 or 0.
 */
package de.obvatec.feuerwehr.atemschutz.data.local;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AtemschutzDao_Impl implements AtemschutzDao {
  // Shared by every adapter, statement and query below: transactions, cursors and the invalidation
  // tracker behind the Flows all go through this one database object, so all reads and writes here
  // see the same connection pool.
  private final RoomDatabase __db;

  // Each insertion adapter holds an INSERT text plus a bind method that copies entity fields into
  // the numbered placeholders in the same column order as the text; changing one without the other
  // silently shifts values into the wrong columns.
  private final EntityInsertionAdapter<PersonnelEntity> __insertionAdapterOfPersonnelEntity;

  private final EntityInsertionAdapter<MonitoringSessionEntity> __insertionAdapterOfMonitoringSessionEntity;

  private final EntityInsertionAdapter<SquadEntity> __insertionAdapterOfSquadEntity;

  private final EntityInsertionAdapter<SquadPressureRoundEntity> __insertionAdapterOfSquadPressureRoundEntity;

  private final EntityInsertionAdapter<SquadPressureQueryEntity> __insertionAdapterOfSquadPressureQueryEntity;

  private final EntityInsertionAdapter<EventLogEntity> __insertionAdapterOfEventLogEntity;

  // Deletes match only on the id column, so the other fields of the PersonnelEntity passed in are
  // ignored; a stale copy with the right id still removes the row.
  private final EntityDeletionOrUpdateAdapter<PersonnelEntity> __deletionAdapterOfPersonnelEntity;

  // Updates rewrite every column of the row whose id matches, so a caller must pass a fully
  // populated entity, not just the changed fields, or blank fields overwrite stored ones.
  private final EntityDeletionOrUpdateAdapter<PersonnelEntity> __updateAdapterOfPersonnelEntity;

  private final EntityDeletionOrUpdateAdapter<MonitoringSessionEntity> __updateAdapterOfMonitoringSessionEntity;

  // Each SharedSQLiteStatement wraps one fixed SQL text and hands out a compiled statement through
  // acquire and release, so repeated calls reuse the compiled form instead of preparing the SQL
  // again.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllPersonnel;

  private final SharedSQLiteStatement __preparedStmtOfDeleteSession;

  private final SharedSQLiteStatement __preparedStmtOfDeleteEventsForSession;

  private final SharedSQLiteStatement __preparedStmtOfDeleteSquadsForSession;

  private final SharedSQLiteStatement __preparedStmtOfDeletePressureForSession;

  private final SharedSQLiteStatement __preparedStmtOfUpdateQueryNote;

  private final SharedSQLiteStatement __preparedStmtOfUpdateRoundNote;

  private final SharedSQLiteStatement __preparedStmtOfPruneEvents;

  // Builds every adapter and shared statement up front; each one only returns its SQL from
  // createQuery and compiles it when first used, so constructing the DAO does no database work
  // itself.
  public AtemschutzDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPersonnelEntity = new EntityInsertionAdapter<PersonnelEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // OR REPLACE means a row that clashes on a unique key is deleted and the new one inserted
        // in its place, so inserting a person whose id already exists overwrites that person
        // instead of failing.
        return "INSERT OR REPLACE INTO `personnel` (`id`,`displayName`,`sortOrder`,`loeschgruppe`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final PersonnelEntity entity) {
        // The id is bound as given, but nullif(?, 0) in the SQL turns 0 into NULL, so a new
        // PersonnelEntity with id 0 gets an id chosen by the database while any non-zero id is
        // kept as is.
        statement.bindLong(1, entity.getId());
        statement.bindString(2, entity.getDisplayName());
        statement.bindLong(3, entity.getSortOrder());
        // Text fields are bound with bindString without a null branch, unlike the nullable numeric
        // columns, so the entity getters are relied on to return non-null strings here.
        statement.bindString(4, entity.getLoeschgruppe());
      }
    };
    this.__insertionAdapterOfMonitoringSessionEntity = new EntityInsertionAdapter<MonitoringSessionEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Same OR REPLACE and nullif pattern as personnel: a session with id 0 receives a new
        // database id, and re-inserting an existing id replaces the whole stored session row.
        return "INSERT OR REPLACE INTO `sessions` (`id`,`incidentNumber`,`locationText`,`sectionText`,`supervisorText`,`dateStampMillis`,`createdAtMillis`,`archived`,`contrastDark`,`archivedAtMillis`,`noteText`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final MonitoringSessionEntity entity) {
        statement.bindLong(1, entity.getId());
        statement.bindString(2, entity.getIncidentNumber());
        statement.bindString(3, entity.getLocationText());
        statement.bindString(4, entity.getSectionText());
        statement.bindString(5, entity.getSupervisorText());
        // dateStampMillis is a nullable Long; binding NULL explicitly keeps "no date" distinct
        // from a stored value of 0, which the read side restores through its isNull check.
        if (entity.getDateStampMillis() == null) {
          statement.bindNull(6);
        } else {
          statement.bindLong(6, entity.getDateStampMillis());
        }
        statement.bindLong(7, entity.getCreatedAtMillis());
        // Booleans go into SQLite as integers, true as 1 and false as 0; the readers turn them
        // back with != 0, and the queries filter on archived = 0 and archived = 1 directly, so
        // these two values must stay the encoding.
        final int _tmp = entity.getArchived() ? 1 : 0;
        statement.bindLong(8, _tmp);
        final int _tmp_1 = entity.getContrastDark() ? 1 : 0;
        statement.bindLong(9, _tmp_1);
        if (entity.getArchivedAtMillis() == null) {
          statement.bindNull(10);
        } else {
          // archivedAtMillis stays NULL for sessions never archived; observeArchivedSessions then
          // falls back to createdAtMillis when ordering them.
          statement.bindLong(10, entity.getArchivedAtMillis());
        }
        statement.bindString(11, entity.getNoteText());
      }
    };
    this.__insertionAdapterOfSquadEntity = new EntityInsertionAdapter<SquadEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // The squads insert lists no id column, so rows are identified by their own key columns;
        // OR REPLACE makes a second write for the same squad overwrite the first, which is what
        // upsertSquad relies on.
        return "INSERT OR REPLACE INTO `squads` (`sessionId`,`squadIndex`,`rufgruppe`,`tmDisplay`,`tfDisplay`,`zielBar`,`rueckBar`,`rueckNachMin`,`abfrageMin`,`millisBegin`,`millisGoal`,`millisRetreat`,`millisEnd`,`slot`,`noteText`,`squadName`,`startMaxBar`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final SquadEntity entity) {
        // sessionId and squadIndex are always bound as plain numbers; every squad query here
        // selects by sessionId, and squad additionally by squadIndex.
        statement.bindLong(1, entity.getSessionId());
        statement.bindLong(2, entity.getSquadIndex());
        statement.bindString(3, entity.getRufgruppe());
        statement.bindString(4, entity.getTmDisplay());
        statement.bindString(5, entity.getTfDisplay());
        // Each of the optional squad settings from zielBar to slot follows the same rule: null in
        // the entity is written as SQL NULL, otherwise the number itself, so the readers can tell
        // an unset value from zero.
        if (entity.getZielBar() == null) {
          statement.bindNull(6);
        } else {
          statement.bindLong(6, entity.getZielBar());
        }
        if (entity.getRueckBar() == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, entity.getRueckBar());
        }
        if (entity.getRueckNachMin() == null) {
          statement.bindNull(8);
        } else {
          statement.bindLong(8, entity.getRueckNachMin());
        }
        if (entity.getAbfrageMin() == null) {
          statement.bindNull(9);
        } else {
          statement.bindLong(9, entity.getAbfrageMin());
        }
        // millisBegin stays NULL until set; observeUsedSquadCounts counts only squads where it is
        // not NULL, so writing a value here is what makes a squad count as used for its session.
        if (entity.getMillisBegin() == null) {
          statement.bindNull(10);
        } else {
          statement.bindLong(10, entity.getMillisBegin());
        }
        if (entity.getMillisGoal() == null) {
          statement.bindNull(11);
        } else {
          statement.bindLong(11, entity.getMillisGoal());
        }
        if (entity.getMillisRetreat() == null) {
          statement.bindNull(12);
        } else {
          statement.bindLong(12, entity.getMillisRetreat());
        }
        if (entity.getMillisEnd() == null) {
          statement.bindNull(13);
        } else {
          statement.bindLong(13, entity.getMillisEnd());
        }
        if (entity.getSlot() == null) {
          statement.bindNull(14);
        } else {
          statement.bindLong(14, entity.getSlot());
        }
        statement.bindString(15, entity.getNoteText());
        statement.bindString(16, entity.getSquadName());
        // startMaxBar is the last placeholder, 17, matching its position as the final column in
        // the INSERT text above.
        if (entity.getStartMaxBar() == null) {
          statement.bindNull(17);
        } else {
          statement.bindLong(17, entity.getStartMaxBar());
        }
      }
    };
    this.__insertionAdapterOfSquadPressureRoundEntity = new EntityInsertionAdapter<SquadPressureRoundEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // OR REPLACE lets upsertRound write the same round again and overwrite the stored
        // pressures, times and note instead of failing on a duplicate.
        return "INSERT OR REPLACE INTO `squad_pressure` (`sessionId`,`squadIndex`,`roundIndex`,`tmBar`,`tmTimeMillis`,`tfBar`,`tfTimeMillis`,`note`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final SquadPressureRoundEntity entity) {
        statement.bindLong(1, entity.getSessionId());
        statement.bindLong(2, entity.getSquadIndex());
        statement.bindLong(3, entity.getRoundIndex());
        // Each pressure and its time may be missing independently, so a round can hold one reading
        // without the other; NULL keeps these apart from a real reading of 0.
        if (entity.getTmBar() == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, entity.getTmBar());
        }
        if (entity.getTmTimeMillis() == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, entity.getTmTimeMillis());
        }
        if (entity.getTfBar() == null) {
          statement.bindNull(6);
        } else {
          statement.bindLong(6, entity.getTfBar());
        }
        if (entity.getTfTimeMillis() == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, entity.getTfTimeMillis());
        }
        // The note is always bound as text; updateRoundNote later changes only this column on an
        // existing row.
        statement.bindString(8, entity.getNote());
      }
    };
    this.__insertionAdapterOfSquadPressureQueryEntity = new EntityInsertionAdapter<SquadPressureQueryEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // OR ABORT means a clash on a unique key throws instead of replacing; the surrounding
        // transaction is then left unsuccessful and the insert is rolled back, with the exception
        // reaching the caller.
        return "INSERT OR ABORT INTO `squad_query` (`id`,`sessionId`,`squadIndex`,`tmBar`,`tfBar`,`timeMillis`,`note`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final SquadPressureQueryEntity entity) {
        // With nullif, id 0 asks the database for a new id, which insertQuery returns;
        // updateQueryNote later addresses the row by that id.
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getSessionId());
        statement.bindLong(3, entity.getSquadIndex());
        // Unlike the round rows, both pressures and the time are required here and bound without
        // null branches; the readers likewise read them as plain ints and longs.
        statement.bindLong(4, entity.getTmBar());
        statement.bindLong(5, entity.getTfBar());
        statement.bindLong(6, entity.getTimeMillis());
        statement.bindString(7, entity.getNote());
      }
    };
    this.__insertionAdapterOfEventLogEntity = new EntityInsertionAdapter<EventLogEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Events are appended with OR ABORT and nullif on the id, so each new event with id 0 gets
        // a fresh id and a duplicate explicit id throws instead of overwriting history.
        return "INSERT OR ABORT INTO `event_log` (`id`,`timeMillis`,`sessionId`,`squadIndex`,`type`,`details`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final EventLogEntity entity) {
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getTimeMillis());
        // sessionId and squadIndex are optional, so an event can be logged with no session or
        // squad; such rows never match eventsForSession, whose sessionId = ? is false for NULL,
        // but pruneEvents still removes them by time.
        if (entity.getSessionId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, entity.getSessionId());
        }
        if (entity.getSquadIndex() == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, entity.getSquadIndex());
        }
        statement.bindString(5, entity.getType());
        statement.bindString(6, entity.getDetails());
      }
    };
    this.__deletionAdapterOfPersonnelEntity = new EntityDeletionOrUpdateAdapter<PersonnelEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Matches the stored row only by id; deleting an entity whose id is not in the table
        // changes nothing and raises no error.
        return "DELETE FROM `personnel` WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final PersonnelEntity entity) {
        statement.bindLong(1, entity.getId());
      }
    };
    this.__updateAdapterOfPersonnelEntity = new EntityDeletionOrUpdateAdapter<PersonnelEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // The SET list includes id itself, bound from the same entity, so the key is rewritten to
        // its own value; OR ABORT makes a constraint clash throw and roll back.
        return "UPDATE OR ABORT `personnel` SET `id` = ?,`displayName` = ?,`sortOrder` = ?,`loeschgruppe` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final PersonnelEntity entity) {
        statement.bindLong(1, entity.getId());
        statement.bindString(2, entity.getDisplayName());
        statement.bindLong(3, entity.getSortOrder());
        statement.bindString(4, entity.getLoeschgruppe());
        // The WHERE id is bound at placeholder 5 from the same getter as placeholder 1; an entity
        // with an id that is not stored updates zero rows without complaint.
        statement.bindLong(5, entity.getId());
      }
    };
    this.__updateAdapterOfMonitoringSessionEntity = new EntityDeletionOrUpdateAdapter<MonitoringSessionEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Rewrites all eleven session columns at once, so archiving a session means passing the
        // whole entity with archived and archivedAtMillis changed and every other field carried
        // over.
        return "UPDATE OR ABORT `sessions` SET `id` = ?,`incidentNumber` = ?,`locationText` = ?,`sectionText` = ?,`supervisorText` = ?,`dateStampMillis` = ?,`createdAtMillis` = ?,`archived` = ?,`contrastDark` = ?,`archivedAtMillis` = ?,`noteText` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final MonitoringSessionEntity entity) {
        statement.bindLong(1, entity.getId());
        statement.bindString(2, entity.getIncidentNumber());
        statement.bindString(3, entity.getLocationText());
        statement.bindString(4, entity.getSectionText());
        statement.bindString(5, entity.getSupervisorText());
        if (entity.getDateStampMillis() == null) {
          statement.bindNull(6);
        } else {
          statement.bindLong(6, entity.getDateStampMillis());
        }
        statement.bindLong(7, entity.getCreatedAtMillis());
        final int _tmp = entity.getArchived() ? 1 : 0;
        statement.bindLong(8, _tmp);
        final int _tmp_1 = entity.getContrastDark() ? 1 : 0;
        statement.bindLong(9, _tmp_1);
        if (entity.getArchivedAtMillis() == null) {
          statement.bindNull(10);
        } else {
          statement.bindLong(10, entity.getArchivedAtMillis());
        }
        statement.bindString(11, entity.getNoteText());
        // Placeholder 12 is the WHERE id; placeholders 1 to 11 follow the column order of the SET
        // list exactly like the insert binding.
        statement.bindLong(12, entity.getId());
      }
    };
    this.__preparedStmtOfDeleteAllPersonnel = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // No WHERE clause: every personnel row is removed in one statement.
        final String _query = "DELETE FROM personnel";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteSession = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Removes only the session row itself; the separate delete methods below remove its event,
        // squad and pressure rows by sessionId.
        final String _query = "DELETE FROM sessions WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteEventsForSession = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Deletes the events whose sessionId equals the bound value; events logged with a NULL
        // sessionId are never matched.
        final String _query = "DELETE FROM event_log WHERE sessionId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteSquadsForSession = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Clears every squad of one session; once run, maxSquadIndex for that session answers -1
        // again.
        final String _query = "DELETE FROM squads WHERE sessionId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeletePressureForSession = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Clears every pressure round of one session across all its squads.
        final String _query = "DELETE FROM squad_pressure WHERE sessionId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateQueryNote = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Changes only the note column of a single query row, picked by its id.
        final String _query = "UPDATE squad_query SET note = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateRoundNote = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // All three key values must match; a round that was never written makes this update touch
        // no row, so it cannot create a round.
        final String _query = "UPDATE squad_pressure SET note = ? WHERE sessionId = ? AND squadIndex = ? AND roundIndex = ?";
        return _query;
      }
    };
    this.__preparedStmtOfPruneEvents = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Strict less-than: an event stamped exactly at the cut-off is kept.
        final String _query = "DELETE FROM event_log WHERE timeMillis < ?";
        return _query;
      }
    };
  }

  // Runs the insert off the caller's thread and returns the row id of the stored row. Example:
  // inserting id 0 into a table whose highest id is 6 usually returns 7, while inserting id 4
  // replaces person 4 and returns 4.
  @Override
  public Object insertPerson(final PersonnelEntity personnel,
      final Continuation<? super Long> $completion) {
    // The true flag tells CoroutinesRoom the work runs in a transaction, so it is scheduled on
    // Room's transaction executor rather than the query executor.
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        // The order begin, write, setTransactionSuccessful, endTransaction is required:
        // endTransaction commits only when marked successful, so an exception from the adapter
        // skips the mark and the finally block rolls the write back.
        __db.beginTransaction();
        try {
          final Long _result = __insertionAdapterOfPersonnelEntity.insertAndReturnId(personnel);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Same pattern as insertPerson; the returned id is the one the sessions read methods such as
  // session and observeSession take as their argument.
  @Override
  public Object insertSession(final MonitoringSessionEntity session,
      final Continuation<? super Long> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          final Long _result = __insertionAdapterOfMonitoringSessionEntity.insertAndReturnId(session);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Writes or overwrites one squad row and returns Unit, not an id, because squads are addressed
  // by their session and index values rather than a generated key.
  @Override
  public Object upsertSquad(final SquadEntity row, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // insert, unlike insertAndReturnId, discards the row id since the caller already knows
          // which squad it wrote.
          __insertionAdapterOfSquadEntity.insert(row);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Writes one pressure round, replacing a previous version with the same key through OR REPLACE;
  // a changed note is also overwritten by this full-row write.
  @Override
  public Object upsertRound(final SquadPressureRoundEntity row,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfSquadPressureRoundEntity.insert(row);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Appends one pressure query and returns its new id; a clash throws through OR ABORT and the
  // transaction is rolled back before the exception reaches the caller.
  @Override
  public Object insertQuery(final SquadPressureQueryEntity row,
      final Continuation<? super Long> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          final Long _result = __insertionAdapterOfSquadPressureQueryEntity.insertAndReturnId(row);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Appends one event and returns its id; events are never replaced, so each call with id 0 adds a
  // new row.
  @Override
  public Object insertEvent(final EventLogEntity row, final Continuation<? super Long> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          final Long _result = __insertionAdapterOfEventLogEntity.insertAndReturnId(row);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // handle runs the DELETE with the entity's id and returns the number of rows removed; that count
  // is dropped here, so deleting a missing person looks the same as a real deletion.
  @Override
  public Object deletePerson(final PersonnelEntity personnel,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __deletionAdapterOfPersonnelEntity.handle(personnel);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // The affected row count from handle is ignored, so updating a person that does not exist
  // finishes normally with nothing changed.
  @Override
  public Object updatePerson(final PersonnelEntity personnel,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __updateAdapterOfPersonnelEntity.handle(personnel);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // As with updatePerson, a session id that is not stored results in no change and no error.
  @Override
  public Object updateSession(final MonitoringSessionEntity session,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __updateAdapterOfMonitoringSessionEntity.handle(session);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Uses a shared statement rather than an entity adapter because it deletes by SQL condition, not
  // by a passed entity.
  @Override
  public Object deleteAllPersonnel(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The statement is acquired before the try so that the outer finally always releases
        // exactly what was acquired; releasing lets the next call reuse the compiled statement.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllPersonnel.acquire();
        try {
          // The transaction sits inside the acquire and release pair, so the statement goes back
          // to the pool even when the commit or rollback throws.
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteAllPersonnel.release(_stmt);
        }
      }
    }, $completion);
  }

  // Deletes one session row; squads, rounds and events of that session stay unless the matching
  // per-session delete methods are also called.
  @Override
  public Object deleteSession(final long id, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteSession.acquire();
        int _argIndex = 1;
        // Binding happens before the transaction opens, so the bound id is already in place when
        // executeUpdateDelete runs inside it.
        _stmt.bindLong(_argIndex, id);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteSession.release(_stmt);
        }
      }
    }, $completion);
  }

  // Removes all events stored for one session in a single statement inside its own transaction.
  @Override
  public Object deleteEventsForSession(final long sid, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteEventsForSession.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, sid);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteEventsForSession.release(_stmt);
        }
      }
    }, $completion);
  }

  // Deletes every squad of the session; this is a separate transaction from deleteSession, so
  // calling both is not atomic as a pair.
  @Override
  public Object deleteSquadsForSession(final long sid, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteSquadsForSession.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, sid);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteSquadsForSession.release(_stmt);
        }
      }
    }, $completion);
  }

  // Deletes every pressure round of the session across all its squads, again in its own
  // transaction.
  @Override
  public Object deletePressureForSession(final long sid,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeletePressureForSession.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, sid);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeletePressureForSession.release(_stmt);
        }
      }
    }, $completion);
  }

  // Binding order follows the SQL: the note fills the SET placeholder 1 and the id the WHERE
  // placeholder 2; swapping them would bind the wrong types to the wrong places.
  @Override
  public Object updateQueryNote(final long id, final String note,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateQueryNote.acquire();
        int _argIndex = 1;
        _stmt.bindString(_argIndex, note);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, id);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfUpdateQueryNote.release(_stmt);
        }
      }
    }, $completion);
  }

  // Updates one note addressed by session, squad index and round index; with a round that does not
  // exist yet, for example round 3 when only rounds 0 to 2 are stored, nothing is written and no
  // error is raised.
  @Override
  public Object updateRoundNote(final long sid, final int idx, final int round, final String note,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateRoundNote.acquire();
        int _argIndex = 1;
        // Placeholder 1 is the note in SET, followed by the three WHERE values in the order
        // sessionId, squadIndex, roundIndex as written in the SQL text.
        _stmt.bindString(_argIndex, note);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, sid);
        _argIndex = 3;
        _stmt.bindLong(_argIndex, idx);
        _argIndex = 4;
        _stmt.bindLong(_argIndex, round);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfUpdateRoundNote.release(_stmt);
        }
      }
    }, $completion);
  }

  // Deletes events older than the given time in milliseconds. Example: with beforeMillis 1000,
  // events at 999 and 500 are removed while events at 1000 and 1500 stay, whatever their session.
  @Override
  public Object pruneEvents(final long beforeMillis, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfPruneEvents.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, beforeMillis);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfPruneEvents.release(_stmt);
        }
      }
    }, $completion);
  }

  // Returns the highest sortOrder, or -1 when the table is empty because COALESCE replaces the
  // NULL that MAX yields for no rows. Example: sort orders 0, 3 and 5 give 5; an empty table gives
  // -1.
  @Override
  public Object maxPersonnelSort(final Continuation<? super Integer> $completion) {
    final String _sql = "SELECT COALESCE(MAX(sortOrder), -1) FROM personnel";
    // A zero-argument pooled query; it is released in the finally block below because this read
    // runs only once.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The cancellation signal is passed to CoroutinesRoom.execute so that cancelling the calling
    // coroutine can cancel the running query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false marks this as a plain read, run on the query executor without opening a transaction.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          if (_cursor.moveToFirst()) {
            final int _tmp;
            // An aggregate without GROUP BY always yields exactly one row, so the value is read
            // positionally from column 0.
            _tmp = _cursor.getInt(0);
            _result = _tmp;
          } else {
            // Fallback when the cursor has no row; given the single-row aggregate above this
            // branch is not expected to run, and it yields 0 rather than the -1 of the SQL.
            _result = 0;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Emits the full personnel list and emits again after every change to the personnel table.
  // Example order: sortOrder 1 "bert", sortOrder 1 "Anna", sortOrder 0 "Carl" come out as Carl,
  // Anna, bert.
  @Override
  public Flow<List<PersonnelEntity>> observePersonnel() {
    // COLLATE NOCASE compares names without regard to ASCII letter case, so "anna" and "Anna" sort
    // together; it is only the tie-breaker after sortOrder.
    final String _sql = "SELECT * FROM personnel ORDER BY sortOrder ASC, displayName COLLATE NOCASE ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The table array tells Room's invalidation tracker which table changes trigger a new run of
    // the callable; a change to any other table does not refresh this Flow.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"personnel"}, new Callable<List<PersonnelEntity>>() {
      @Override
      @NonNull
      public List<PersonnelEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once per run; getColumnIndexOrThrow throws if a
          // column is missing, which surfaces a schema that no longer matches this mapping.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "displayName");
          final int _cursorIndexOfSortOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "sortOrder");
          final int _cursorIndexOfLoeschgruppe = CursorUtil.getColumnIndexOrThrow(_cursor, "loeschgruppe");
          // getCount sizes the list up front so adding every row never has to grow the backing
          // array.
          final List<PersonnelEntity> _result = new ArrayList<PersonnelEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final PersonnelEntity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpDisplayName;
            _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
            final int _tmpSortOrder;
            _tmpSortOrder = _cursor.getInt(_cursorIndexOfSortOrder);
            final String _tmpLoeschgruppe;
            _tmpLoeschgruppe = _cursor.getString(_cursorIndexOfLoeschgruppe);
            _item = new PersonnelEntity(_tmpId,_tmpDisplayName,_tmpSortOrder,_tmpLoeschgruppe);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed after each run; the query object stays alive because the
          // Flow reuses it for the next emission.
          _cursor.close();
        }
      }

      // Releasing the pooled query in finalize instead of after each run keeps its binding valid
      // for every re-run; releasing it earlier would return it to the pool while the Flow may
      // still use it.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Emits the unarchived session with the highest id, or null when every session is archived or
  // none exist, and re-emits after each sessions change.
  @Override
  public Flow<MonitoringSessionEntity> observeLatestActiveSession() {
    final String _sql = "SELECT * FROM sessions WHERE archived = 0 ORDER BY id DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"sessions"}, new Callable<MonitoringSessionEntity>() {
      @Override
      @Nullable
      public MonitoringSessionEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfIncidentNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "incidentNumber");
          final int _cursorIndexOfLocationText = CursorUtil.getColumnIndexOrThrow(_cursor, "locationText");
          final int _cursorIndexOfSectionText = CursorUtil.getColumnIndexOrThrow(_cursor, "sectionText");
          final int _cursorIndexOfSupervisorText = CursorUtil.getColumnIndexOrThrow(_cursor, "supervisorText");
          final int _cursorIndexOfDateStampMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "dateStampMillis");
          final int _cursorIndexOfCreatedAtMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAtMillis");
          final int _cursorIndexOfArchived = CursorUtil.getColumnIndexOrThrow(_cursor, "archived");
          final int _cursorIndexOfContrastDark = CursorUtil.getColumnIndexOrThrow(_cursor, "contrastDark");
          final int _cursorIndexOfArchivedAtMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "archivedAtMillis");
          final int _cursorIndexOfNoteText = CursorUtil.getColumnIndexOrThrow(_cursor, "noteText");
          final MonitoringSessionEntity _result;
          // moveToFirst is false on an empty result, which is how the null emission arises; with
          // LIMIT 1 at most one row is read.
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpIncidentNumber;
            _tmpIncidentNumber = _cursor.getString(_cursorIndexOfIncidentNumber);
            final String _tmpLocationText;
            _tmpLocationText = _cursor.getString(_cursorIndexOfLocationText);
            final String _tmpSectionText;
            _tmpSectionText = _cursor.getString(_cursorIndexOfSectionText);
            final String _tmpSupervisorText;
            _tmpSupervisorText = _cursor.getString(_cursorIndexOfSupervisorText);
            final Long _tmpDateStampMillis;
            // isNull is checked first because getLong would return 0 for a NULL column, making a
            // missing date look like a real timestamp.
            if (_cursor.isNull(_cursorIndexOfDateStampMillis)) {
              _tmpDateStampMillis = null;
            } else {
              _tmpDateStampMillis = _cursor.getLong(_cursorIndexOfDateStampMillis);
            }
            final long _tmpCreatedAtMillis;
            _tmpCreatedAtMillis = _cursor.getLong(_cursorIndexOfCreatedAtMillis);
            final boolean _tmpArchived;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfArchived);
            // Any non-zero stored value counts as true, matching the 1 written by the insert and
            // update bindings.
            _tmpArchived = _tmp != 0;
            final boolean _tmpContrastDark;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfContrastDark);
            _tmpContrastDark = _tmp_1 != 0;
            final Long _tmpArchivedAtMillis;
            if (_cursor.isNull(_cursorIndexOfArchivedAtMillis)) {
              _tmpArchivedAtMillis = null;
            } else {
              _tmpArchivedAtMillis = _cursor.getLong(_cursorIndexOfArchivedAtMillis);
            }
            final String _tmpNoteText;
            _tmpNoteText = _cursor.getString(_cursorIndexOfNoteText);
            // Constructor arguments follow the entity's field order, which differs from nothing in
            // the SQL; the named column indexes above make the mapping independent of the table's
            // physical column order.
            _result = new MonitoringSessionEntity(_tmpId,_tmpIncidentNumber,_tmpLocationText,_tmpSectionText,_tmpSupervisorText,_tmpDateStampMillis,_tmpCreatedAtMillis,_tmpArchived,_tmpContrastDark,_tmpArchivedAtMillis,_tmpNoteText);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Same query as observeLatestActiveSession but read once; despite the name it returns null when
  // no unarchived session exists, so callers must handle null themselves.
  @Override
  public Object requireActiveSession(
      final Continuation<? super MonitoringSessionEntity> $completion) {
    final String _sql = "SELECT * FROM sessions WHERE archived = 0 ORDER BY id DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<MonitoringSessionEntity>() {
      @Override
      @Nullable
      public MonitoringSessionEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfIncidentNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "incidentNumber");
          final int _cursorIndexOfLocationText = CursorUtil.getColumnIndexOrThrow(_cursor, "locationText");
          final int _cursorIndexOfSectionText = CursorUtil.getColumnIndexOrThrow(_cursor, "sectionText");
          final int _cursorIndexOfSupervisorText = CursorUtil.getColumnIndexOrThrow(_cursor, "supervisorText");
          final int _cursorIndexOfDateStampMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "dateStampMillis");
          final int _cursorIndexOfCreatedAtMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAtMillis");
          final int _cursorIndexOfArchived = CursorUtil.getColumnIndexOrThrow(_cursor, "archived");
          final int _cursorIndexOfContrastDark = CursorUtil.getColumnIndexOrThrow(_cursor, "contrastDark");
          final int _cursorIndexOfArchivedAtMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "archivedAtMillis");
          final int _cursorIndexOfNoteText = CursorUtil.getColumnIndexOrThrow(_cursor, "noteText");
          final MonitoringSessionEntity _result;
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpIncidentNumber;
            _tmpIncidentNumber = _cursor.getString(_cursorIndexOfIncidentNumber);
            final String _tmpLocationText;
            _tmpLocationText = _cursor.getString(_cursorIndexOfLocationText);
            final String _tmpSectionText;
            _tmpSectionText = _cursor.getString(_cursorIndexOfSectionText);
            final String _tmpSupervisorText;
            _tmpSupervisorText = _cursor.getString(_cursorIndexOfSupervisorText);
            final Long _tmpDateStampMillis;
            if (_cursor.isNull(_cursorIndexOfDateStampMillis)) {
              _tmpDateStampMillis = null;
            } else {
              _tmpDateStampMillis = _cursor.getLong(_cursorIndexOfDateStampMillis);
            }
            final long _tmpCreatedAtMillis;
            _tmpCreatedAtMillis = _cursor.getLong(_cursorIndexOfCreatedAtMillis);
            final boolean _tmpArchived;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfArchived);
            _tmpArchived = _tmp != 0;
            final boolean _tmpContrastDark;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfContrastDark);
            _tmpContrastDark = _tmp_1 != 0;
            final Long _tmpArchivedAtMillis;
            if (_cursor.isNull(_cursorIndexOfArchivedAtMillis)) {
              _tmpArchivedAtMillis = null;
            } else {
              _tmpArchivedAtMillis = _cursor.getLong(_cursorIndexOfArchivedAtMillis);
            }
            final String _tmpNoteText;
            _tmpNoteText = _cursor.getString(_cursorIndexOfNoteText);
            _result = new MonitoringSessionEntity(_tmpId,_tmpIncidentNumber,_tmpLocationText,_tmpSectionText,_tmpSupervisorText,_tmpDateStampMillis,_tmpCreatedAtMillis,_tmpArchived,_tmpContrastDark,_tmpArchivedAtMillis,_tmpNoteText);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          // A one-shot read releases its pooled query right after use, in the finally block, so
          // the object is returned even when mapping a row throws.
          _statement.release();
        }
      }
    }, $completion);
  }

  // Lists archived sessions newest first. Example: a session archived at 500, another with no
  // archive time but created at 800, and a third archived at 800 come out as the 800 pair ordered
  // by id descending, then the one at 500.
  @Override
  public Flow<List<MonitoringSessionEntity>> observeArchivedSessions() {
    // COALESCE(archivedAtMillis, createdAtMillis) substitutes the creation time for rows archived
    // without a recorded time, so they still sort among the others instead of all landing last.
    final String _sql = "SELECT * FROM sessions WHERE archived = 1 ORDER BY COALESCE(archivedAtMillis, createdAtMillis) DESC, id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"sessions"}, new Callable<List<MonitoringSessionEntity>>() {
      @Override
      @NonNull
      public List<MonitoringSessionEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfIncidentNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "incidentNumber");
          final int _cursorIndexOfLocationText = CursorUtil.getColumnIndexOrThrow(_cursor, "locationText");
          final int _cursorIndexOfSectionText = CursorUtil.getColumnIndexOrThrow(_cursor, "sectionText");
          final int _cursorIndexOfSupervisorText = CursorUtil.getColumnIndexOrThrow(_cursor, "supervisorText");
          final int _cursorIndexOfDateStampMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "dateStampMillis");
          final int _cursorIndexOfCreatedAtMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAtMillis");
          final int _cursorIndexOfArchived = CursorUtil.getColumnIndexOrThrow(_cursor, "archived");
          final int _cursorIndexOfContrastDark = CursorUtil.getColumnIndexOrThrow(_cursor, "contrastDark");
          final int _cursorIndexOfArchivedAtMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "archivedAtMillis");
          final int _cursorIndexOfNoteText = CursorUtil.getColumnIndexOrThrow(_cursor, "noteText");
          // An empty archive yields an empty list, not null, since the loop simply never runs.
          final List<MonitoringSessionEntity> _result = new ArrayList<MonitoringSessionEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final MonitoringSessionEntity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpIncidentNumber;
            _tmpIncidentNumber = _cursor.getString(_cursorIndexOfIncidentNumber);
            final String _tmpLocationText;
            _tmpLocationText = _cursor.getString(_cursorIndexOfLocationText);
            final String _tmpSectionText;
            _tmpSectionText = _cursor.getString(_cursorIndexOfSectionText);
            final String _tmpSupervisorText;
            _tmpSupervisorText = _cursor.getString(_cursorIndexOfSupervisorText);
            final Long _tmpDateStampMillis;
            if (_cursor.isNull(_cursorIndexOfDateStampMillis)) {
              _tmpDateStampMillis = null;
            } else {
              _tmpDateStampMillis = _cursor.getLong(_cursorIndexOfDateStampMillis);
            }
            final long _tmpCreatedAtMillis;
            _tmpCreatedAtMillis = _cursor.getLong(_cursorIndexOfCreatedAtMillis);
            final boolean _tmpArchived;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfArchived);
            _tmpArchived = _tmp != 0;
            final boolean _tmpContrastDark;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfContrastDark);
            _tmpContrastDark = _tmp_1 != 0;
            final Long _tmpArchivedAtMillis;
            if (_cursor.isNull(_cursorIndexOfArchivedAtMillis)) {
              _tmpArchivedAtMillis = null;
            } else {
              _tmpArchivedAtMillis = _cursor.getLong(_cursorIndexOfArchivedAtMillis);
            }
            final String _tmpNoteText;
            _tmpNoteText = _cursor.getString(_cursorIndexOfNoteText);
            _item = new MonitoringSessionEntity(_tmpId,_tmpIncidentNumber,_tmpLocationText,_tmpSectionText,_tmpSupervisorText,_tmpDateStampMillis,_tmpCreatedAtMillis,_tmpArchived,_tmpContrastDark,_tmpArchivedAtMillis,_tmpNoteText);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Emits the session with the given id, or null when it does not exist, including right after
  // deleteSession removes it; any sessions change causes a re-run even if this row is untouched.
  @Override
  public Flow<MonitoringSessionEntity> observeSession(final long id) {
    final String _sql = "SELECT * FROM sessions WHERE id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The id is bound once when the Flow is built; every re-run reuses that binding, which is
    // another reason the query is kept until finalize.
    _statement.bindLong(_argIndex, id);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"sessions"}, new Callable<MonitoringSessionEntity>() {
      @Override
      @Nullable
      public MonitoringSessionEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfIncidentNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "incidentNumber");
          final int _cursorIndexOfLocationText = CursorUtil.getColumnIndexOrThrow(_cursor, "locationText");
          final int _cursorIndexOfSectionText = CursorUtil.getColumnIndexOrThrow(_cursor, "sectionText");
          final int _cursorIndexOfSupervisorText = CursorUtil.getColumnIndexOrThrow(_cursor, "supervisorText");
          final int _cursorIndexOfDateStampMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "dateStampMillis");
          final int _cursorIndexOfCreatedAtMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAtMillis");
          final int _cursorIndexOfArchived = CursorUtil.getColumnIndexOrThrow(_cursor, "archived");
          final int _cursorIndexOfContrastDark = CursorUtil.getColumnIndexOrThrow(_cursor, "contrastDark");
          final int _cursorIndexOfArchivedAtMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "archivedAtMillis");
          final int _cursorIndexOfNoteText = CursorUtil.getColumnIndexOrThrow(_cursor, "noteText");
          final MonitoringSessionEntity _result;
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpIncidentNumber;
            _tmpIncidentNumber = _cursor.getString(_cursorIndexOfIncidentNumber);
            final String _tmpLocationText;
            _tmpLocationText = _cursor.getString(_cursorIndexOfLocationText);
            final String _tmpSectionText;
            _tmpSectionText = _cursor.getString(_cursorIndexOfSectionText);
            final String _tmpSupervisorText;
            _tmpSupervisorText = _cursor.getString(_cursorIndexOfSupervisorText);
            final Long _tmpDateStampMillis;
            if (_cursor.isNull(_cursorIndexOfDateStampMillis)) {
              _tmpDateStampMillis = null;
            } else {
              _tmpDateStampMillis = _cursor.getLong(_cursorIndexOfDateStampMillis);
            }
            final long _tmpCreatedAtMillis;
            _tmpCreatedAtMillis = _cursor.getLong(_cursorIndexOfCreatedAtMillis);
            final boolean _tmpArchived;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfArchived);
            _tmpArchived = _tmp != 0;
            final boolean _tmpContrastDark;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfContrastDark);
            _tmpContrastDark = _tmp_1 != 0;
            final Long _tmpArchivedAtMillis;
            if (_cursor.isNull(_cursorIndexOfArchivedAtMillis)) {
              _tmpArchivedAtMillis = null;
            } else {
              _tmpArchivedAtMillis = _cursor.getLong(_cursorIndexOfArchivedAtMillis);
            }
            final String _tmpNoteText;
            _tmpNoteText = _cursor.getString(_cursorIndexOfNoteText);
            _result = new MonitoringSessionEntity(_tmpId,_tmpIncidentNumber,_tmpLocationText,_tmpSectionText,_tmpSupervisorText,_tmpDateStampMillis,_tmpCreatedAtMillis,_tmpArchived,_tmpContrastDark,_tmpArchivedAtMillis,_tmpNoteText);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // One-shot lookup of a session by id; returns null rather than throwing when the id is unknown.
  @Override
  public Object session(final long id,
      final Continuation<? super MonitoringSessionEntity> $completion) {
    final String _sql = "SELECT * FROM sessions WHERE id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<MonitoringSessionEntity>() {
      @Override
      @Nullable
      public MonitoringSessionEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfIncidentNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "incidentNumber");
          final int _cursorIndexOfLocationText = CursorUtil.getColumnIndexOrThrow(_cursor, "locationText");
          final int _cursorIndexOfSectionText = CursorUtil.getColumnIndexOrThrow(_cursor, "sectionText");
          final int _cursorIndexOfSupervisorText = CursorUtil.getColumnIndexOrThrow(_cursor, "supervisorText");
          final int _cursorIndexOfDateStampMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "dateStampMillis");
          final int _cursorIndexOfCreatedAtMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAtMillis");
          final int _cursorIndexOfArchived = CursorUtil.getColumnIndexOrThrow(_cursor, "archived");
          final int _cursorIndexOfContrastDark = CursorUtil.getColumnIndexOrThrow(_cursor, "contrastDark");
          final int _cursorIndexOfArchivedAtMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "archivedAtMillis");
          final int _cursorIndexOfNoteText = CursorUtil.getColumnIndexOrThrow(_cursor, "noteText");
          final MonitoringSessionEntity _result;
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpIncidentNumber;
            _tmpIncidentNumber = _cursor.getString(_cursorIndexOfIncidentNumber);
            final String _tmpLocationText;
            _tmpLocationText = _cursor.getString(_cursorIndexOfLocationText);
            final String _tmpSectionText;
            _tmpSectionText = _cursor.getString(_cursorIndexOfSectionText);
            final String _tmpSupervisorText;
            _tmpSupervisorText = _cursor.getString(_cursorIndexOfSupervisorText);
            final Long _tmpDateStampMillis;
            if (_cursor.isNull(_cursorIndexOfDateStampMillis)) {
              _tmpDateStampMillis = null;
            } else {
              _tmpDateStampMillis = _cursor.getLong(_cursorIndexOfDateStampMillis);
            }
            final long _tmpCreatedAtMillis;
            _tmpCreatedAtMillis = _cursor.getLong(_cursorIndexOfCreatedAtMillis);
            final boolean _tmpArchived;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfArchived);
            _tmpArchived = _tmp != 0;
            final boolean _tmpContrastDark;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfContrastDark);
            _tmpContrastDark = _tmp_1 != 0;
            final Long _tmpArchivedAtMillis;
            if (_cursor.isNull(_cursorIndexOfArchivedAtMillis)) {
              _tmpArchivedAtMillis = null;
            } else {
              _tmpArchivedAtMillis = _cursor.getLong(_cursorIndexOfArchivedAtMillis);
            }
            final String _tmpNoteText;
            _tmpNoteText = _cursor.getString(_cursorIndexOfNoteText);
            _result = new MonitoringSessionEntity(_tmpId,_tmpIncidentNumber,_tmpLocationText,_tmpSectionText,_tmpSupervisorText,_tmpDateStampMillis,_tmpCreatedAtMillis,_tmpArchived,_tmpContrastDark,_tmpArchivedAtMillis,_tmpNoteText);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns the largest squadIndex stored for the session, or -1 when it has no squads. Example:
  // indices 0, 1 and 4 give 4; a session with none gives -1.
  @Override
  public Object maxSquadIndex(final long sid, final Continuation<? super Integer> $completion) {
    final String _sql = "SELECT COALESCE(MAX(squadIndex), -1) FROM squads WHERE sessionId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, sid);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          if (_cursor.moveToFirst()) {
            final int _tmp;
            // Read by position 0 because the single aggregate column has no name to look up.
            _tmp = _cursor.getInt(0);
            _result = _tmp;
          } else {
            _result = 0;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Emits, per session, how many of its squads have a non-NULL millisBegin. Sessions where no
  // squad has started do not appear at all, so a missing entry means zero rather than an unknown
  // count.
  @Override
  public Flow<List<SessionSquadCount>> observeUsedSquadCounts() {
    // Example: a session with three squads, two of which have millisBegin set, yields one row with
    // n = 2.
    final String _sql = "SELECT sessionId, COUNT(*) AS n FROM squads WHERE millisBegin IS NOT NULL GROUP BY sessionId";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Only the squads table is watched, so new or archived sessions alone do not trigger a new
    // emission here.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"squads"}, new Callable<List<SessionSquadCount>>() {
      @Override
      @NonNull
      public List<SessionSquadCount> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<SessionSquadCount> _result = new ArrayList<SessionSquadCount>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final SessionSquadCount _item;
            final long _tmpSessionId;
            // The two result columns are read by position: sessionId is column 0 and the COUNT
            // alias n is column 1, matching the SELECT list order.
            _tmpSessionId = _cursor.getLong(0);
            final int _tmpN;
            _tmpN = _cursor.getInt(1);
            _item = new SessionSquadCount(_tmpSessionId,_tmpN);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Emits all pressure rounds of one session, grouped by squad and then in round order, re-running
  // after each change to squad_pressure.
  @Override
  public Flow<List<SquadPressureRoundEntity>> observeAllRounds(final long sid) {
    // Example order: rows (squad 1, round 0), (squad 0, round 1), (squad 0, round 0) come out as
    // squad 0 round 0, squad 0 round 1, squad 1 round 0.
    final String _sql = "SELECT * FROM squad_pressure WHERE sessionId = ? ORDER BY squadIndex ASC, roundIndex ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, sid);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"squad_pressure"}, new Callable<List<SquadPressureRoundEntity>>() {
      @Override
      @NonNull
      public List<SquadPressureRoundEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionId");
          final int _cursorIndexOfSquadIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "squadIndex");
          final int _cursorIndexOfRoundIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "roundIndex");
          final int _cursorIndexOfTmBar = CursorUtil.getColumnIndexOrThrow(_cursor, "tmBar");
          final int _cursorIndexOfTmTimeMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "tmTimeMillis");
          final int _cursorIndexOfTfBar = CursorUtil.getColumnIndexOrThrow(_cursor, "tfBar");
          final int _cursorIndexOfTfTimeMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "tfTimeMillis");
          final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
          final List<SquadPressureRoundEntity> _result = new ArrayList<SquadPressureRoundEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final SquadPressureRoundEntity _item;
            final long _tmpSessionId;
            _tmpSessionId = _cursor.getLong(_cursorIndexOfSessionId);
            final int _tmpSquadIndex;
            _tmpSquadIndex = _cursor.getInt(_cursorIndexOfSquadIndex);
            final int _tmpRoundIndex;
            _tmpRoundIndex = _cursor.getInt(_cursorIndexOfRoundIndex);
            final Integer _tmpTmBar;
            // Each reading and time is checked for NULL separately, so a round where only one
            // value was recorded maps with the other left null rather than 0.
            if (_cursor.isNull(_cursorIndexOfTmBar)) {
              _tmpTmBar = null;
            } else {
              _tmpTmBar = _cursor.getInt(_cursorIndexOfTmBar);
            }
            final Long _tmpTmTimeMillis;
            if (_cursor.isNull(_cursorIndexOfTmTimeMillis)) {
              _tmpTmTimeMillis = null;
            } else {
              _tmpTmTimeMillis = _cursor.getLong(_cursorIndexOfTmTimeMillis);
            }
            final Integer _tmpTfBar;
            if (_cursor.isNull(_cursorIndexOfTfBar)) {
              _tmpTfBar = null;
            } else {
              _tmpTfBar = _cursor.getInt(_cursorIndexOfTfBar);
            }
            final Long _tmpTfTimeMillis;
            if (_cursor.isNull(_cursorIndexOfTfTimeMillis)) {
              _tmpTfTimeMillis = null;
            } else {
              _tmpTfTimeMillis = _cursor.getLong(_cursorIndexOfTfTimeMillis);
            }
            final String _tmpNote;
            _tmpNote = _cursor.getString(_cursorIndexOfNote);
            _item = new SquadPressureRoundEntity(_tmpSessionId,_tmpSquadIndex,_tmpRoundIndex,_tmpTmBar,_tmpTmTimeMillis,_tmpTfBar,_tmpTfTimeMillis,_tmpNote);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // One-shot read of one squad's rounds ordered by roundIndex; returns an empty list when the
  // squad has no rounds.
  @Override
  public Object roundsSnapshot(final long sid, final int idx,
      final Continuation<? super List<SquadPressureRoundEntity>> $completion) {
    final String _sql = "SELECT * FROM squad_pressure WHERE sessionId = ? AND squadIndex = ? ORDER BY roundIndex ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, sid);
    _argIndex = 2;
    // The squad index is bound as a long into placeholder 2, after the session id in placeholder
    // 1.
    _statement.bindLong(_argIndex, idx);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<SquadPressureRoundEntity>>() {
      @Override
      @NonNull
      public List<SquadPressureRoundEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionId");
          final int _cursorIndexOfSquadIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "squadIndex");
          final int _cursorIndexOfRoundIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "roundIndex");
          final int _cursorIndexOfTmBar = CursorUtil.getColumnIndexOrThrow(_cursor, "tmBar");
          final int _cursorIndexOfTmTimeMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "tmTimeMillis");
          final int _cursorIndexOfTfBar = CursorUtil.getColumnIndexOrThrow(_cursor, "tfBar");
          final int _cursorIndexOfTfTimeMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "tfTimeMillis");
          final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
          final List<SquadPressureRoundEntity> _result = new ArrayList<SquadPressureRoundEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final SquadPressureRoundEntity _item;
            final long _tmpSessionId;
            _tmpSessionId = _cursor.getLong(_cursorIndexOfSessionId);
            final int _tmpSquadIndex;
            _tmpSquadIndex = _cursor.getInt(_cursorIndexOfSquadIndex);
            final int _tmpRoundIndex;
            _tmpRoundIndex = _cursor.getInt(_cursorIndexOfRoundIndex);
            final Integer _tmpTmBar;
            if (_cursor.isNull(_cursorIndexOfTmBar)) {
              _tmpTmBar = null;
            } else {
              _tmpTmBar = _cursor.getInt(_cursorIndexOfTmBar);
            }
            final Long _tmpTmTimeMillis;
            if (_cursor.isNull(_cursorIndexOfTmTimeMillis)) {
              _tmpTmTimeMillis = null;
            } else {
              _tmpTmTimeMillis = _cursor.getLong(_cursorIndexOfTmTimeMillis);
            }
            final Integer _tmpTfBar;
            if (_cursor.isNull(_cursorIndexOfTfBar)) {
              _tmpTfBar = null;
            } else {
              _tmpTfBar = _cursor.getInt(_cursorIndexOfTfBar);
            }
            final Long _tmpTfTimeMillis;
            if (_cursor.isNull(_cursorIndexOfTfTimeMillis)) {
              _tmpTfTimeMillis = null;
            } else {
              _tmpTfTimeMillis = _cursor.getLong(_cursorIndexOfTfTimeMillis);
            }
            final String _tmpNote;
            _tmpNote = _cursor.getString(_cursorIndexOfNote);
            _item = new SquadPressureRoundEntity(_tmpSessionId,_tmpSquadIndex,_tmpRoundIndex,_tmpTmBar,_tmpTmTimeMillis,_tmpTfBar,_tmpTfTimeMillis,_tmpNote);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Emits every squad of the session in squadIndex order and refreshes after each squads change,
  // including changes belonging to other sessions.
  @Override
  public Flow<List<SquadEntity>> observeSquads(final long sid) {
    final String _sql = "SELECT * FROM squads WHERE sessionId = ? ORDER BY squadIndex ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, sid);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"squads"}, new Callable<List<SquadEntity>>() {
      @Override
      @NonNull
      public List<SquadEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionId");
          final int _cursorIndexOfSquadIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "squadIndex");
          final int _cursorIndexOfRufgruppe = CursorUtil.getColumnIndexOrThrow(_cursor, "rufgruppe");
          final int _cursorIndexOfTmDisplay = CursorUtil.getColumnIndexOrThrow(_cursor, "tmDisplay");
          final int _cursorIndexOfTfDisplay = CursorUtil.getColumnIndexOrThrow(_cursor, "tfDisplay");
          final int _cursorIndexOfZielBar = CursorUtil.getColumnIndexOrThrow(_cursor, "zielBar");
          final int _cursorIndexOfRueckBar = CursorUtil.getColumnIndexOrThrow(_cursor, "rueckBar");
          final int _cursorIndexOfRueckNachMin = CursorUtil.getColumnIndexOrThrow(_cursor, "rueckNachMin");
          final int _cursorIndexOfAbfrageMin = CursorUtil.getColumnIndexOrThrow(_cursor, "abfrageMin");
          final int _cursorIndexOfMillisBegin = CursorUtil.getColumnIndexOrThrow(_cursor, "millisBegin");
          final int _cursorIndexOfMillisGoal = CursorUtil.getColumnIndexOrThrow(_cursor, "millisGoal");
          final int _cursorIndexOfMillisRetreat = CursorUtil.getColumnIndexOrThrow(_cursor, "millisRetreat");
          final int _cursorIndexOfMillisEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "millisEnd");
          final int _cursorIndexOfSlot = CursorUtil.getColumnIndexOrThrow(_cursor, "slot");
          final int _cursorIndexOfNoteText = CursorUtil.getColumnIndexOrThrow(_cursor, "noteText");
          final int _cursorIndexOfSquadName = CursorUtil.getColumnIndexOrThrow(_cursor, "squadName");
          final int _cursorIndexOfStartMaxBar = CursorUtil.getColumnIndexOrThrow(_cursor, "startMaxBar");
          final List<SquadEntity> _result = new ArrayList<SquadEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final SquadEntity _item;
            final long _tmpSessionId;
            _tmpSessionId = _cursor.getLong(_cursorIndexOfSessionId);
            final int _tmpSquadIndex;
            _tmpSquadIndex = _cursor.getInt(_cursorIndexOfSquadIndex);
            final String _tmpRufgruppe;
            _tmpRufgruppe = _cursor.getString(_cursorIndexOfRufgruppe);
            final String _tmpTmDisplay;
            _tmpTmDisplay = _cursor.getString(_cursorIndexOfTmDisplay);
            final String _tmpTfDisplay;
            _tmpTfDisplay = _cursor.getString(_cursorIndexOfTfDisplay);
            final Integer _tmpZielBar;
            // All squad numbers that may be unset are restored as null only when the column is
            // NULL, mirroring the null branches of the insert binding.
            if (_cursor.isNull(_cursorIndexOfZielBar)) {
              _tmpZielBar = null;
            } else {
              _tmpZielBar = _cursor.getInt(_cursorIndexOfZielBar);
            }
            final Integer _tmpRueckBar;
            if (_cursor.isNull(_cursorIndexOfRueckBar)) {
              _tmpRueckBar = null;
            } else {
              _tmpRueckBar = _cursor.getInt(_cursorIndexOfRueckBar);
            }
            final Integer _tmpRueckNachMin;
            if (_cursor.isNull(_cursorIndexOfRueckNachMin)) {
              _tmpRueckNachMin = null;
            } else {
              _tmpRueckNachMin = _cursor.getInt(_cursorIndexOfRueckNachMin);
            }
            final Integer _tmpAbfrageMin;
            if (_cursor.isNull(_cursorIndexOfAbfrageMin)) {
              _tmpAbfrageMin = null;
            } else {
              _tmpAbfrageMin = _cursor.getInt(_cursorIndexOfAbfrageMin);
            }
            final Long _tmpMillisBegin;
            if (_cursor.isNull(_cursorIndexOfMillisBegin)) {
              _tmpMillisBegin = null;
            } else {
              _tmpMillisBegin = _cursor.getLong(_cursorIndexOfMillisBegin);
            }
            final Long _tmpMillisGoal;
            if (_cursor.isNull(_cursorIndexOfMillisGoal)) {
              _tmpMillisGoal = null;
            } else {
              _tmpMillisGoal = _cursor.getLong(_cursorIndexOfMillisGoal);
            }
            final Long _tmpMillisRetreat;
            if (_cursor.isNull(_cursorIndexOfMillisRetreat)) {
              _tmpMillisRetreat = null;
            } else {
              _tmpMillisRetreat = _cursor.getLong(_cursorIndexOfMillisRetreat);
            }
            final Long _tmpMillisEnd;
            if (_cursor.isNull(_cursorIndexOfMillisEnd)) {
              _tmpMillisEnd = null;
            } else {
              _tmpMillisEnd = _cursor.getLong(_cursorIndexOfMillisEnd);
            }
            final Integer _tmpSlot;
            if (_cursor.isNull(_cursorIndexOfSlot)) {
              _tmpSlot = null;
            } else {
              _tmpSlot = _cursor.getInt(_cursorIndexOfSlot);
            }
            final String _tmpNoteText;
            _tmpNoteText = _cursor.getString(_cursorIndexOfNoteText);
            final String _tmpSquadName;
            _tmpSquadName = _cursor.getString(_cursorIndexOfSquadName);
            final Integer _tmpStartMaxBar;
            if (_cursor.isNull(_cursorIndexOfStartMaxBar)) {
              _tmpStartMaxBar = null;
            } else {
              _tmpStartMaxBar = _cursor.getInt(_cursorIndexOfStartMaxBar);
            }
            // The seventeen constructor arguments follow the same field order as the insert
            // binding, so adding a column means updating the insert text, its binding and all
            // three squad readers together.
            _item = new SquadEntity(_tmpSessionId,_tmpSquadIndex,_tmpRufgruppe,_tmpTmDisplay,_tmpTfDisplay,_tmpZielBar,_tmpRueckBar,_tmpRueckNachMin,_tmpAbfrageMin,_tmpMillisBegin,_tmpMillisGoal,_tmpMillisRetreat,_tmpMillisEnd,_tmpSlot,_tmpNoteText,_tmpSquadName,_tmpStartMaxBar);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // One-shot counterpart of observeSquads with the same ordering and mapping; the pooled query is
  // released in finally.
  @Override
  public Object squadsSnapshot(final long sid,
      final Continuation<? super List<SquadEntity>> $completion) {
    final String _sql = "SELECT * FROM squads WHERE sessionId = ? ORDER BY squadIndex ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, sid);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<SquadEntity>>() {
      @Override
      @NonNull
      public List<SquadEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionId");
          final int _cursorIndexOfSquadIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "squadIndex");
          final int _cursorIndexOfRufgruppe = CursorUtil.getColumnIndexOrThrow(_cursor, "rufgruppe");
          final int _cursorIndexOfTmDisplay = CursorUtil.getColumnIndexOrThrow(_cursor, "tmDisplay");
          final int _cursorIndexOfTfDisplay = CursorUtil.getColumnIndexOrThrow(_cursor, "tfDisplay");
          final int _cursorIndexOfZielBar = CursorUtil.getColumnIndexOrThrow(_cursor, "zielBar");
          final int _cursorIndexOfRueckBar = CursorUtil.getColumnIndexOrThrow(_cursor, "rueckBar");
          final int _cursorIndexOfRueckNachMin = CursorUtil.getColumnIndexOrThrow(_cursor, "rueckNachMin");
          final int _cursorIndexOfAbfrageMin = CursorUtil.getColumnIndexOrThrow(_cursor, "abfrageMin");
          final int _cursorIndexOfMillisBegin = CursorUtil.getColumnIndexOrThrow(_cursor, "millisBegin");
          final int _cursorIndexOfMillisGoal = CursorUtil.getColumnIndexOrThrow(_cursor, "millisGoal");
          final int _cursorIndexOfMillisRetreat = CursorUtil.getColumnIndexOrThrow(_cursor, "millisRetreat");
          final int _cursorIndexOfMillisEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "millisEnd");
          final int _cursorIndexOfSlot = CursorUtil.getColumnIndexOrThrow(_cursor, "slot");
          final int _cursorIndexOfNoteText = CursorUtil.getColumnIndexOrThrow(_cursor, "noteText");
          final int _cursorIndexOfSquadName = CursorUtil.getColumnIndexOrThrow(_cursor, "squadName");
          final int _cursorIndexOfStartMaxBar = CursorUtil.getColumnIndexOrThrow(_cursor, "startMaxBar");
          final List<SquadEntity> _result = new ArrayList<SquadEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final SquadEntity _item;
            final long _tmpSessionId;
            _tmpSessionId = _cursor.getLong(_cursorIndexOfSessionId);
            final int _tmpSquadIndex;
            _tmpSquadIndex = _cursor.getInt(_cursorIndexOfSquadIndex);
            final String _tmpRufgruppe;
            _tmpRufgruppe = _cursor.getString(_cursorIndexOfRufgruppe);
            final String _tmpTmDisplay;
            _tmpTmDisplay = _cursor.getString(_cursorIndexOfTmDisplay);
            final String _tmpTfDisplay;
            _tmpTfDisplay = _cursor.getString(_cursorIndexOfTfDisplay);
            final Integer _tmpZielBar;
            if (_cursor.isNull(_cursorIndexOfZielBar)) {
              _tmpZielBar = null;
            } else {
              _tmpZielBar = _cursor.getInt(_cursorIndexOfZielBar);
            }
            final Integer _tmpRueckBar;
            if (_cursor.isNull(_cursorIndexOfRueckBar)) {
              _tmpRueckBar = null;
            } else {
              _tmpRueckBar = _cursor.getInt(_cursorIndexOfRueckBar);
            }
            final Integer _tmpRueckNachMin;
            if (_cursor.isNull(_cursorIndexOfRueckNachMin)) {
              _tmpRueckNachMin = null;
            } else {
              _tmpRueckNachMin = _cursor.getInt(_cursorIndexOfRueckNachMin);
            }
            final Integer _tmpAbfrageMin;
            if (_cursor.isNull(_cursorIndexOfAbfrageMin)) {
              _tmpAbfrageMin = null;
            } else {
              _tmpAbfrageMin = _cursor.getInt(_cursorIndexOfAbfrageMin);
            }
            final Long _tmpMillisBegin;
            if (_cursor.isNull(_cursorIndexOfMillisBegin)) {
              _tmpMillisBegin = null;
            } else {
              _tmpMillisBegin = _cursor.getLong(_cursorIndexOfMillisBegin);
            }
            final Long _tmpMillisGoal;
            if (_cursor.isNull(_cursorIndexOfMillisGoal)) {
              _tmpMillisGoal = null;
            } else {
              _tmpMillisGoal = _cursor.getLong(_cursorIndexOfMillisGoal);
            }
            final Long _tmpMillisRetreat;
            if (_cursor.isNull(_cursorIndexOfMillisRetreat)) {
              _tmpMillisRetreat = null;
            } else {
              _tmpMillisRetreat = _cursor.getLong(_cursorIndexOfMillisRetreat);
            }
            final Long _tmpMillisEnd;
            if (_cursor.isNull(_cursorIndexOfMillisEnd)) {
              _tmpMillisEnd = null;
            } else {
              _tmpMillisEnd = _cursor.getLong(_cursorIndexOfMillisEnd);
            }
            final Integer _tmpSlot;
            if (_cursor.isNull(_cursorIndexOfSlot)) {
              _tmpSlot = null;
            } else {
              _tmpSlot = _cursor.getInt(_cursorIndexOfSlot);
            }
            final String _tmpNoteText;
            _tmpNoteText = _cursor.getString(_cursorIndexOfNoteText);
            final String _tmpSquadName;
            _tmpSquadName = _cursor.getString(_cursorIndexOfSquadName);
            final Integer _tmpStartMaxBar;
            if (_cursor.isNull(_cursorIndexOfStartMaxBar)) {
              _tmpStartMaxBar = null;
            } else {
              _tmpStartMaxBar = _cursor.getInt(_cursorIndexOfStartMaxBar);
            }
            _item = new SquadEntity(_tmpSessionId,_tmpSquadIndex,_tmpRufgruppe,_tmpTmDisplay,_tmpTfDisplay,_tmpZielBar,_tmpRueckBar,_tmpRueckNachMin,_tmpAbfrageMin,_tmpMillisBegin,_tmpMillisGoal,_tmpMillisRetreat,_tmpMillisEnd,_tmpSlot,_tmpNoteText,_tmpSquadName,_tmpStartMaxBar);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Looks up one squad by session and index; returns null when no such squad row exists.
  @Override
  public Object squad(final long sessionId, final int squadIndex,
      final Continuation<? super SquadEntity> $completion) {
    final String _sql = "SELECT * FROM squads WHERE sessionId = ? AND squadIndex = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, sessionId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, squadIndex);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<SquadEntity>() {
      @Override
      @Nullable
      public SquadEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionId");
          final int _cursorIndexOfSquadIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "squadIndex");
          final int _cursorIndexOfRufgruppe = CursorUtil.getColumnIndexOrThrow(_cursor, "rufgruppe");
          final int _cursorIndexOfTmDisplay = CursorUtil.getColumnIndexOrThrow(_cursor, "tmDisplay");
          final int _cursorIndexOfTfDisplay = CursorUtil.getColumnIndexOrThrow(_cursor, "tfDisplay");
          final int _cursorIndexOfZielBar = CursorUtil.getColumnIndexOrThrow(_cursor, "zielBar");
          final int _cursorIndexOfRueckBar = CursorUtil.getColumnIndexOrThrow(_cursor, "rueckBar");
          final int _cursorIndexOfRueckNachMin = CursorUtil.getColumnIndexOrThrow(_cursor, "rueckNachMin");
          final int _cursorIndexOfAbfrageMin = CursorUtil.getColumnIndexOrThrow(_cursor, "abfrageMin");
          final int _cursorIndexOfMillisBegin = CursorUtil.getColumnIndexOrThrow(_cursor, "millisBegin");
          final int _cursorIndexOfMillisGoal = CursorUtil.getColumnIndexOrThrow(_cursor, "millisGoal");
          final int _cursorIndexOfMillisRetreat = CursorUtil.getColumnIndexOrThrow(_cursor, "millisRetreat");
          final int _cursorIndexOfMillisEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "millisEnd");
          final int _cursorIndexOfSlot = CursorUtil.getColumnIndexOrThrow(_cursor, "slot");
          final int _cursorIndexOfNoteText = CursorUtil.getColumnIndexOrThrow(_cursor, "noteText");
          final int _cursorIndexOfSquadName = CursorUtil.getColumnIndexOrThrow(_cursor, "squadName");
          final int _cursorIndexOfStartMaxBar = CursorUtil.getColumnIndexOrThrow(_cursor, "startMaxBar");
          final SquadEntity _result;
          if (_cursor.moveToFirst()) {
            final long _tmpSessionId;
            _tmpSessionId = _cursor.getLong(_cursorIndexOfSessionId);
            final int _tmpSquadIndex;
            _tmpSquadIndex = _cursor.getInt(_cursorIndexOfSquadIndex);
            final String _tmpRufgruppe;
            _tmpRufgruppe = _cursor.getString(_cursorIndexOfRufgruppe);
            final String _tmpTmDisplay;
            _tmpTmDisplay = _cursor.getString(_cursorIndexOfTmDisplay);
            final String _tmpTfDisplay;
            _tmpTfDisplay = _cursor.getString(_cursorIndexOfTfDisplay);
            final Integer _tmpZielBar;
            if (_cursor.isNull(_cursorIndexOfZielBar)) {
              _tmpZielBar = null;
            } else {
              _tmpZielBar = _cursor.getInt(_cursorIndexOfZielBar);
            }
            final Integer _tmpRueckBar;
            if (_cursor.isNull(_cursorIndexOfRueckBar)) {
              _tmpRueckBar = null;
            } else {
              _tmpRueckBar = _cursor.getInt(_cursorIndexOfRueckBar);
            }
            final Integer _tmpRueckNachMin;
            if (_cursor.isNull(_cursorIndexOfRueckNachMin)) {
              _tmpRueckNachMin = null;
            } else {
              _tmpRueckNachMin = _cursor.getInt(_cursorIndexOfRueckNachMin);
            }
            final Integer _tmpAbfrageMin;
            if (_cursor.isNull(_cursorIndexOfAbfrageMin)) {
              _tmpAbfrageMin = null;
            } else {
              _tmpAbfrageMin = _cursor.getInt(_cursorIndexOfAbfrageMin);
            }
            final Long _tmpMillisBegin;
            if (_cursor.isNull(_cursorIndexOfMillisBegin)) {
              _tmpMillisBegin = null;
            } else {
              _tmpMillisBegin = _cursor.getLong(_cursorIndexOfMillisBegin);
            }
            final Long _tmpMillisGoal;
            if (_cursor.isNull(_cursorIndexOfMillisGoal)) {
              _tmpMillisGoal = null;
            } else {
              _tmpMillisGoal = _cursor.getLong(_cursorIndexOfMillisGoal);
            }
            final Long _tmpMillisRetreat;
            if (_cursor.isNull(_cursorIndexOfMillisRetreat)) {
              _tmpMillisRetreat = null;
            } else {
              _tmpMillisRetreat = _cursor.getLong(_cursorIndexOfMillisRetreat);
            }
            final Long _tmpMillisEnd;
            if (_cursor.isNull(_cursorIndexOfMillisEnd)) {
              _tmpMillisEnd = null;
            } else {
              _tmpMillisEnd = _cursor.getLong(_cursorIndexOfMillisEnd);
            }
            final Integer _tmpSlot;
            if (_cursor.isNull(_cursorIndexOfSlot)) {
              _tmpSlot = null;
            } else {
              _tmpSlot = _cursor.getInt(_cursorIndexOfSlot);
            }
            final String _tmpNoteText;
            _tmpNoteText = _cursor.getString(_cursorIndexOfNoteText);
            final String _tmpSquadName;
            _tmpSquadName = _cursor.getString(_cursorIndexOfSquadName);
            final Integer _tmpStartMaxBar;
            if (_cursor.isNull(_cursorIndexOfStartMaxBar)) {
              _tmpStartMaxBar = null;
            } else {
              _tmpStartMaxBar = _cursor.getInt(_cursorIndexOfStartMaxBar);
            }
            _result = new SquadEntity(_tmpSessionId,_tmpSquadIndex,_tmpRufgruppe,_tmpTmDisplay,_tmpTfDisplay,_tmpZielBar,_tmpRueckBar,_tmpRueckNachMin,_tmpAbfrageMin,_tmpMillisBegin,_tmpMillisGoal,_tmpMillisRetreat,_tmpMillisEnd,_tmpSlot,_tmpNoteText,_tmpSquadName,_tmpStartMaxBar);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Emits one squad's rounds in roundIndex order; any write to squad_pressure, even for another
  // squad, re-runs the query.
  @Override
  public Flow<List<SquadPressureRoundEntity>> observeRounds(final long sid, final int idx) {
    final String _sql = "SELECT * FROM squad_pressure WHERE sessionId = ? AND squadIndex = ? ORDER BY roundIndex ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, sid);
    _argIndex = 2;
    _statement.bindLong(_argIndex, idx);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"squad_pressure"}, new Callable<List<SquadPressureRoundEntity>>() {
      @Override
      @NonNull
      public List<SquadPressureRoundEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionId");
          final int _cursorIndexOfSquadIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "squadIndex");
          final int _cursorIndexOfRoundIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "roundIndex");
          final int _cursorIndexOfTmBar = CursorUtil.getColumnIndexOrThrow(_cursor, "tmBar");
          final int _cursorIndexOfTmTimeMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "tmTimeMillis");
          final int _cursorIndexOfTfBar = CursorUtil.getColumnIndexOrThrow(_cursor, "tfBar");
          final int _cursorIndexOfTfTimeMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "tfTimeMillis");
          final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
          final List<SquadPressureRoundEntity> _result = new ArrayList<SquadPressureRoundEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final SquadPressureRoundEntity _item;
            final long _tmpSessionId;
            _tmpSessionId = _cursor.getLong(_cursorIndexOfSessionId);
            final int _tmpSquadIndex;
            _tmpSquadIndex = _cursor.getInt(_cursorIndexOfSquadIndex);
            final int _tmpRoundIndex;
            _tmpRoundIndex = _cursor.getInt(_cursorIndexOfRoundIndex);
            final Integer _tmpTmBar;
            if (_cursor.isNull(_cursorIndexOfTmBar)) {
              _tmpTmBar = null;
            } else {
              _tmpTmBar = _cursor.getInt(_cursorIndexOfTmBar);
            }
            final Long _tmpTmTimeMillis;
            if (_cursor.isNull(_cursorIndexOfTmTimeMillis)) {
              _tmpTmTimeMillis = null;
            } else {
              _tmpTmTimeMillis = _cursor.getLong(_cursorIndexOfTmTimeMillis);
            }
            final Integer _tmpTfBar;
            if (_cursor.isNull(_cursorIndexOfTfBar)) {
              _tmpTfBar = null;
            } else {
              _tmpTfBar = _cursor.getInt(_cursorIndexOfTfBar);
            }
            final Long _tmpTfTimeMillis;
            if (_cursor.isNull(_cursorIndexOfTfTimeMillis)) {
              _tmpTfTimeMillis = null;
            } else {
              _tmpTfTimeMillis = _cursor.getLong(_cursorIndexOfTfTimeMillis);
            }
            final String _tmpNote;
            _tmpNote = _cursor.getString(_cursorIndexOfNote);
            _item = new SquadPressureRoundEntity(_tmpSessionId,_tmpSquadIndex,_tmpRoundIndex,_tmpTmBar,_tmpTmTimeMillis,_tmpTfBar,_tmpTfTimeMillis,_tmpNote);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Emits all pressure queries of the session in time order; queries with the same timeMillis are
  // ordered by id, which keeps their insertion order.
  @Override
  public Flow<List<SquadPressureQueryEntity>> observeQueries(final long sid) {
    // Example: ids 5 and 3 both at time 100 and id 4 at time 90 come out as 4, 3, 5.
    final String _sql = "SELECT * FROM squad_query WHERE sessionId = ? ORDER BY timeMillis ASC, id ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, sid);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"squad_query"}, new Callable<List<SquadPressureQueryEntity>>() {
      @Override
      @NonNull
      public List<SquadPressureQueryEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionId");
          final int _cursorIndexOfSquadIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "squadIndex");
          final int _cursorIndexOfTmBar = CursorUtil.getColumnIndexOrThrow(_cursor, "tmBar");
          final int _cursorIndexOfTfBar = CursorUtil.getColumnIndexOrThrow(_cursor, "tfBar");
          final int _cursorIndexOfTimeMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "timeMillis");
          final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
          final List<SquadPressureQueryEntity> _result = new ArrayList<SquadPressureQueryEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final SquadPressureQueryEntity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpSessionId;
            _tmpSessionId = _cursor.getLong(_cursorIndexOfSessionId);
            final int _tmpSquadIndex;
            _tmpSquadIndex = _cursor.getInt(_cursorIndexOfSquadIndex);
            final int _tmpTmBar;
            // Read without NULL checks, as in the insert binding where both pressures are
            // required.
            _tmpTmBar = _cursor.getInt(_cursorIndexOfTmBar);
            final int _tmpTfBar;
            _tmpTfBar = _cursor.getInt(_cursorIndexOfTfBar);
            final long _tmpTimeMillis;
            _tmpTimeMillis = _cursor.getLong(_cursorIndexOfTimeMillis);
            final String _tmpNote;
            _tmpNote = _cursor.getString(_cursorIndexOfNote);
            _item = new SquadPressureQueryEntity(_tmpId,_tmpSessionId,_tmpSquadIndex,_tmpTmBar,_tmpTfBar,_tmpTimeMillis,_tmpNote);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // One-shot read of the queries for a single squad of a session, with the same time-then-id order
  // as observeQueries.
  @Override
  public Object queriesSnapshot(final long sid, final int idx,
      final Continuation<? super List<SquadPressureQueryEntity>> $completion) {
    final String _sql = "SELECT * FROM squad_query WHERE sessionId = ? AND squadIndex = ? ORDER BY timeMillis ASC, id ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, sid);
    _argIndex = 2;
    _statement.bindLong(_argIndex, idx);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<SquadPressureQueryEntity>>() {
      @Override
      @NonNull
      public List<SquadPressureQueryEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionId");
          final int _cursorIndexOfSquadIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "squadIndex");
          final int _cursorIndexOfTmBar = CursorUtil.getColumnIndexOrThrow(_cursor, "tmBar");
          final int _cursorIndexOfTfBar = CursorUtil.getColumnIndexOrThrow(_cursor, "tfBar");
          final int _cursorIndexOfTimeMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "timeMillis");
          final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
          final List<SquadPressureQueryEntity> _result = new ArrayList<SquadPressureQueryEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final SquadPressureQueryEntity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpSessionId;
            _tmpSessionId = _cursor.getLong(_cursorIndexOfSessionId);
            final int _tmpSquadIndex;
            _tmpSquadIndex = _cursor.getInt(_cursorIndexOfSquadIndex);
            final int _tmpTmBar;
            _tmpTmBar = _cursor.getInt(_cursorIndexOfTmBar);
            final int _tmpTfBar;
            _tmpTfBar = _cursor.getInt(_cursorIndexOfTfBar);
            final long _tmpTimeMillis;
            _tmpTimeMillis = _cursor.getLong(_cursorIndexOfTimeMillis);
            final String _tmpNote;
            _tmpNote = _cursor.getString(_cursorIndexOfNote);
            _item = new SquadPressureQueryEntity(_tmpId,_tmpSessionId,_tmpSquadIndex,_tmpTmBar,_tmpTfBar,_tmpTimeMillis,_tmpNote);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // One-shot read of a session's event log in time order with id breaking ties; events stored
  // without a session never match the equality filter and are not returned.
  @Override
  public Object eventsForSession(final long sid,
      final Continuation<? super List<EventLogEntity>> $completion) {
    final String _sql = "SELECT * FROM event_log WHERE sessionId = ? ORDER BY timeMillis ASC, id ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, sid);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<EventLogEntity>>() {
      @Override
      @NonNull
      public List<EventLogEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTimeMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "timeMillis");
          final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionId");
          final int _cursorIndexOfSquadIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "squadIndex");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfDetails = CursorUtil.getColumnIndexOrThrow(_cursor, "details");
          final List<EventLogEntity> _result = new ArrayList<EventLogEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final EventLogEntity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpTimeMillis;
            _tmpTimeMillis = _cursor.getLong(_cursorIndexOfTimeMillis);
            final Long _tmpSessionId;
            // Both sessionId and squadIndex can be NULL in event_log, so they map to nullable Long
            // and Integer instead of primitives.
            if (_cursor.isNull(_cursorIndexOfSessionId)) {
              _tmpSessionId = null;
            } else {
              _tmpSessionId = _cursor.getLong(_cursorIndexOfSessionId);
            }
            final Integer _tmpSquadIndex;
            if (_cursor.isNull(_cursorIndexOfSquadIndex)) {
              _tmpSquadIndex = null;
            } else {
              _tmpSquadIndex = _cursor.getInt(_cursorIndexOfSquadIndex);
            }
            final String _tmpType;
            _tmpType = _cursor.getString(_cursorIndexOfType);
            final String _tmpDetails;
            _tmpDetails = _cursor.getString(_cursorIndexOfDetails);
            _item = new EventLogEntity(_tmpId,_tmpTimeMillis,_tmpSessionId,_tmpSquadIndex,_tmpType,_tmpDetails);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // No type converters are needed because every column maps directly to a long, int, string or the
  // 1/0 boolean encoding handled inline.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}

/*
 * Declares the Room queries over sessions, squads, per-squad pressure rounds, pressure queries,
 * the event log and personnel; all but personnel are keyed by session id and squad index. Methods
 * returning Flow are observed streams that Room re-emits whenever the queried table changes.
 * Suspend methods run once and return a snapshot, which is why several queries exist in both forms
 * with the same SQL. Removing a session's data is split across separate delete methods for events,
 * pressure rounds, squads and the session row, and no single method here removes them all.
 */
package de.obvatec.feuerwehr.atemschutz.data.local

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import androidx.room.Upsert
import kotlinx.coroutines.flow.Flow

@Dao
interface AtemschutzDao {
    /**
     * Returns the row id SQLite assigned, which callers use as the session id in all the other
     * queries.
     */
    @Insert
    suspend fun insertSession(session: MonitoringSessionEntity): Long

    @Query("SELECT * FROM sessions WHERE id = :id")
    fun observeSession(id: Long): Flow<MonitoringSessionEntity?>

    @Query("SELECT * FROM sessions WHERE id = :id")
    suspend fun session(id: Long): MonitoringSessionEntity?

    @Update
    suspend fun updateSession(session: MonitoringSessionEntity)

    /**
     * Picks the newest unarchived session by createdAtMillis, so a second unarchived session hides
     * older ones.
     */
    @Query("SELECT * FROM sessions WHERE archived = 0 ORDER BY createdAtMillis DESC LIMIT 1")
    fun observeLatestActiveSession(): Flow<MonitoringSessionEntity?>

    @Query("SELECT * FROM sessions WHERE archived = 0 LIMIT 1")
    suspend fun requireActiveSession(): MonitoringSessionEntity?

    @Query("SELECT * FROM sessions WHERE archived = 1 ORDER BY archivedAtMillis DESC, id DESC")
    fun observeArchivedSessions(): Flow<List<MonitoringSessionEntity>>

    @Query("DELETE FROM sessions WHERE id = :id")
    suspend fun deleteSession(id: Long)

    @Query("SELECT * FROM squads WHERE sessionId = :sid ORDER BY squadIndex, id")
    fun observeSquads(sid: Long): Flow<List<SquadEntity>>

    @Query("SELECT * FROM squads WHERE sessionId = :sid ORDER BY squadIndex, id")
    suspend fun squadsSnapshot(sid: Long): List<SquadEntity>

    /**
     * IFNULL turns the NULL of an empty session into -1; indices 0, 1 and 4 give 4.
     */
    @Query("SELECT IFNULL(MAX(squadIndex), -1) FROM squads WHERE sessionId = :sid")
    suspend fun maxSquadIndex(sid: Long): Int

    @Query("SELECT * FROM squads WHERE sessionId = :sessionId AND squadIndex = :squadIndex LIMIT 1")
    suspend fun squad(sessionId: Long, squadIndex: Int): SquadEntity?

    @Upsert
    suspend fun upsertSquad(row: SquadEntity)

    /**
     * Not filtered by session: counts squads across every session per index, e.g. two sessions
     * each with index 0 give (0, 2).
     */
    @Query("SELECT squadIndex, COUNT(id) AS count FROM squads GROUP BY squadIndex ORDER BY squadIndex")
    fun observeUsedSquadCounts(): Flow<List<SessionSquadCount>>

    @Query("SELECT * FROM squad_pressure WHERE sessionId = :sid AND squadIndex = :idx ORDER BY roundNo")
    fun observeRounds(sid: Long, idx: Int): Flow<List<SquadPressureRoundEntity>>

    @Query("SELECT * FROM squad_pressure WHERE sessionId = :sid AND squadIndex = :idx ORDER BY roundNo")
    suspend fun roundsSnapshot(sid: Long, idx: Int): List<SquadPressureRoundEntity>

    /**
     * Inserts the round, or updates the existing row when its primary key already exists.
     */
    @Upsert
    suspend fun upsertRound(row: SquadPressureRoundEntity)

    /**
     * Changes nothing if no round matches all three keys.
     */
    @Query("UPDATE squad_pressure SET note = :note WHERE sessionId = :sid AND squadIndex = :idx AND roundNo = :round")
    suspend fun updateRoundNote(sid: Long, idx: Int, round: Int, note: String)

    @Query("SELECT * FROM squad_pressure WHERE sessionId = :sid ORDER BY squadIndex, roundNo")
    fun observeAllRounds(sid: Long): Flow<List<SquadPressureRoundEntity>>

    @Insert
    suspend fun insertQuery(row: SquadPressureQueryEntity): Long

    @Query("SELECT * FROM squad_query WHERE sessionId = :sid ORDER BY timeMillis ASC, id ASC")
    fun observeQueries(sid: Long): Flow<List<SquadPressureQueryEntity>>

    /**
     * Newest first, the reverse of observeQueries, which also breaks timestamp ties by id.
     */
    @Query("SELECT * FROM squad_query WHERE sessionId = :sid AND squadIndex = :idx ORDER BY timeMillis DESC")
    suspend fun queriesSnapshot(sid: Long, idx: Int): List<SquadPressureQueryEntity>

    @Query("UPDATE squad_query SET note = :note WHERE id = :id")
    suspend fun updateQueryNote(id: Long, note: String)

    @Insert
    suspend fun insertEvent(row: EventLogEntity): Long

    /**
     * Strictly older rows only; an event stamped exactly at beforeMillis survives, and rows
     * without a session are pruned too.
     */
    @Query("DELETE FROM event_log WHERE timeMillis < :beforeMillis")
    suspend fun pruneEvents(beforeMillis: Long)

    /**
     * The event_log table created in MIGRATION_1_2 has no foreign key to sessions, so its rows are
     * removed only by an explicit delete.
     */
    @Query("DELETE FROM event_log WHERE sessionId = :sid")
    suspend fun deleteEventsForSession(sid: Long)

    @Query("DELETE FROM squad_pressure WHERE sessionId = :sid")
    suspend fun deletePressureForSession(sid: Long)

    @Query("DELETE FROM squads WHERE sessionId = :sid")
    suspend fun deleteSquadsForSession(sid: Long)

    @Query("SELECT * FROM event_log WHERE sessionId = :sid ORDER BY timeMillis DESC")
    suspend fun eventsForSession(sid: Long): List<EventLogEntity>

    /**
     * Names only order people who share a sortOrder value.
     */
    @Query("SELECT * FROM personnel ORDER BY sortOrder, familyName, givenName")
    fun observePersonnel(): Flow<List<PersonnelEntity>>

    @Insert
    suspend fun insertPerson(personnel: PersonnelEntity): Long

    @Update
    suspend fun updatePerson(personnel: PersonnelEntity)

    /**
     * Room matches the row by the entity's primary key; the other fields are ignored.
     */
    @Delete
    suspend fun deletePerson(personnel: PersonnelEntity)

    /**
     * Returns -1 when the table is empty, like maxSquadIndex.
     */
    @Query("SELECT IFNULL(MAX(sortOrder), -1) FROM personnel")
    suspend fun maxPersonnelSort(): Int

    @Query("DELETE FROM personnel")
    suspend fun deleteAllPersonnel()
}

/*
 * Exercises AtemschutzRepository and AtemschutzPreferenceStore against real Room and DataStore
 * files under Robolectric, with FreshAppRule resetting state before each test. Writes go through
 * suspending calls inside runBlocking. Results are read back from the repository's flows via
 * board, which waits for a non-null active board that passes a condition, because a flow may emit
 * before a write lands. The tests cover first-start seeding, personnel and header updates,
 * milestones and queries with the retreat check, archiving and deletion, replacing an ended squad,
 * persisted preferences, and migration from a hand-built version-1 file.
 */
package de.obvatec.feuerwehr.atemschutz.data

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import androidx.test.core.app.ApplicationProvider
import de.obvatec.feuerwehr.atemschutz.FreshAppRule
import de.obvatec.feuerwehr.atemschutz.domain.AbfrageReferenzZeitpunkt
import de.obvatec.feuerwehr.atemschutz.domain.PressureMilestone
import de.obvatec.feuerwehr.atemschutz.domain.RueckzugKombinationsLogik
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The data layer through the app's own repository, Room database and DataStore, as the view model uses them. */
@RunWith(RobolectricTestRunner::class)
class DataRepositoryTest {
    /**
     * Resets app state before each test; the first test relies on this to find no database file.
     */
    @get:Rule
    val fresh = FreshAppRule()

    private val ctx: Context = ApplicationProvider.getApplicationContext()
    /**
     * Lazy, so the repository is first built inside a test, after the rule has run and, in the
     * migration test, after the version-1 file exists.
     */
    private val repo by lazy { AtemschutzRepository(ctx) }

    /**
     * Takes the first emission that is non-null and passes until, and fails after 10 seconds; the
     * default accepts any board, and the filter rules out null before the !!.
     */
    private suspend fun board(until: (MonitoringBoard) -> Boolean = { true }) =
        withTimeout(10_000) { repo.observeActiveBoard().first { it != null && until(it) }!! }

    @Test
    fun firstStartCreatesDatabaseAndSeedsOneSession() = runBlocking {
        // The name must match the file the repository opens, so its absence proves the database is
        // created by bootstrap.
        val file = ctx.getDatabasePath("feuerwehr_atemschutz.sqlite3")
        assertFalse(file.exists())
        repo.bootstrapIfNeeded()
        assertTrue(file.exists())
        val first = board()
        // Seeding gives three squads in slots 0 to 2, each with four pressure rounds, a 30-minute
        // retreat time and a 10-minute query interval.
        assertEquals(listOf(0, 1, 2), first.squads.map { it.squad.slot })
        assertTrue(first.squads.all { it.rounds.map { r -> r.roundIndex } == listOf(0, 1, 2, 3) })
        assertTrue(first.squads.all { it.squad.rueckNachMin == 30 && it.squad.abfrageMin == 10 })
        // A second start finds the active session and seeds no other.
        repo.bootstrapIfNeeded()
        assertEquals(first.session.id, board().session.id)
    }

    @Test
    fun personnelHeaderAndSquadRowsComeBackThroughFlows() = runBlocking {
        repo.bootstrapIfNeeded()
        // Names and groups are stored trimmed, and a blank name adds nobody. The two people get
        // sort orders 0 and 1 in insertion order, and a missing group reads as empty.
        repo.addPerson("  Max Muster ", " LG 1 ")
        repo.addPerson("   ")
        repo.addPerson("Erika Beispiel")
        // Waits for both people, since the flow may emit before the last insert.
        val people = repo.personnelFlow().first { it.size >= 2 }
        assertEquals(listOf("Max Muster" to "LG 1", "Erika Beispiel" to ""), people.map { it.displayName to it.loeschgruppe })
        assertEquals(listOf(0, 1), people.map { it.sortOrder })

        repo.updateSessionHeader("E-17", "Hauptstr. 1", "Abschnitt Süd", "Meier", 1_000L, note = "Lage")
        // A null date and note keep the stored ones; the texts are overwritten.
        repo.updateSessionHeader("E-18", "Hauptstr. 1", "Abschnitt Süd", "Meier", null)
        // Waits until the second header update is visible before checking the other fields.
        val session = board { it.session.incidentNumber == "E-18" }.session
        assertEquals(listOf("Hauptstr. 1", "Abschnitt Süd", "Meier", "Lage"), listOf(session.locationText, session.sectionText, session.supervisorText, session.noteText))
        assertEquals(1_000L, session.dateStampMillis)

        val row = board().squads[1].squad
        // The whole copied row is stored, so reading it back must equal the same copy field for
        // field.
        repo.updateSquadRow(row.copy(squadName = "Angriff", rufgruppe = "Florian 1", tmDisplay = "Max Muster", zielBar = 200, rueckBar = 120))
        // Arguments go to session, squad position 2, call group, TM, TF, note and squad name, as
        // the assertions below read them back.
        repo.updateSquadNames(board().session.id, 2, "Florian 3", "TM C", "TF D", "Notiz", "Wasser")
        val squads = board { it.squads[2].squad.squadName == "Wasser" }.squads.map { it.squad }
        assertEquals(row.copy(squadName = "Angriff", rufgruppe = "Florian 1", tmDisplay = "Max Muster", zielBar = 200, rueckBar = 120), squads[1])
        assertEquals(listOf("Florian 3", "TM C", "TF D", "Notiz"), squads[2].run { listOf(rufgruppe, tmDisplay, tfDisplay, noteText) })
    }

    @Test
    fun milestonesInOrderAndAQueryComeBackOnTheBoard() = runBlocking {
        repo.bootstrapIfNeeded()
        val sid = board().session.id
        // A fixed base time, so the stored times can be compared exactly.
        val t0 = 1_700_000_000_000L
        // Nothing before BEGIN: neither a later milestone nor a query is stored.
        repo.recordMilestone(sid, 0, PressureMilestone.GOAL, 250, 250, t0)
        repo.recordQuery(sid, 0, 250, 250, t0)
        repo.recordMilestone(sid, 0, PressureMilestone.BEGIN, 300, 260, t0)
        // A begun squad sets the runtime flag; after END it is cleared, as checked further down.
        assertTrue(RuntimeState.isSquadActive(ctx))
        repo.recordMilestone(sid, 0, PressureMilestone.GOAL, 240, 190, t0 + 60_000)
        // The padded note is stored trimmed. The next call repeats the time and pressures without
        // a note, yet only one query and one QUERY event remain.
        repo.recordQuery(sid, 0, 200, 160, t0 + 120_000, " erste ")
        repo.recordQuery(sid, 0, 200, 160, t0 + 120_000)
        val retreat = repo.recordMilestone(sid, 0, PressureMilestone.RETREAT, 150, 130, t0 + 180_000)
        repo.recordMilestone(sid, 0, PressureMilestone.END, 100, 90, t0 + 240_000)

        // P_an is 60 (TM) and 70 (TF): the retreat check asks for 120 and 140 bar, so only TF's 130 is flagged.
        assertEquals(listOf("TF" to 140), retreat.rueckCheck!!.violations.map { it.role to it.requiredMin })
        // Waits until END has reached the board.
        val sq = board { it.squads[0].squad.millisEnd != null }.squads[0]
        assertEquals(listOf(t0, t0 + 60_000, t0 + 180_000, t0 + 240_000), sq.squad.run { listOf(millisBegin, millisGoal, millisRetreat, millisEnd) })
        // The four rounds hold the readings of BEGIN, GOAL, RETREAT and END in that order; the
        // GOAL and the query recorded before BEGIN left nothing.
        assertEquals(listOf(300 to 260, 240 to 190, 150 to 130, 100 to 90), sq.rounds.map { it.tmBar to it.tfBar })
        assertEquals(listOf(Triple(200, 160, "erste")), sq.queries.map { Triple(it.tmBar, it.tfBar, it.note) })
        // The goal suggested the retreat pressure 2 × max P_an; the begin stored the cylinder maximum.
        assertEquals(140, sq.squad.rueckBar)
        assertEquals(300, sq.squad.startMaxBar)
        assertFalse(RuntimeState.isSquadActive(ctx))
        val events = repo.dao.eventsForSession(sid).map { it.type }
        assertTrue(EventType.START_PRESSURE_ACK.name in events)
        assertEquals(1, events.count { it == EventType.QUERY.name })
    }

    @Test
    fun archivedEinsatzShowsWithItsSquadCount() = runBlocking {
        repo.bootstrapIfNeeded()
        val old = board().session.id
        // Squads 0 and 2 begin before the archive and squad 1 never does, which gives the count of
        // two used squads.
        repo.recordMilestone(old, 0, PressureMilestone.BEGIN, 300, 300)
        repo.recordMilestone(old, 2, PressureMilestone.BEGIN, 300, 300)
        // Archives the running session and opens a new active one, whose squads have not begun.
        repo.archiveAndStartNewMonitoring()

        val archived = repo.archivedSessionsFlow().first { it.isNotEmpty() }.single()
        assertEquals(old, archived.session.id)
        assertNotNull(archived.session.archivedAtMillis)
        assertEquals(2, archived.usedSquads)
        val fresh = board { it.session.id != old }
        assertTrue(fresh.squads.all { it.squad.millisBegin == null })
        // The closed board of the archived session still returns all three squads.
        assertEquals(3, repo.observeClosedBoard(old).first()!!.squads.size)

        // The running Einsatz cannot be deleted; the archived one can.
        repo.deleteArchivedSession(fresh.session.id)
        repo.deleteArchivedSession(old)
        assertTrue(repo.archivedSessionsFlow().first().isEmpty())
        // The running session is still the active one after the delete call on it.
        assertEquals(fresh.session.id, board().session.id)
    }

    @Test
    fun onlyAnEndedSquadIsReplacedInItsColumn() = runBlocking {
        repo.bootstrapIfNeeded()
        val sid = board().session.id
        repo.recordMilestone(sid, 1, PressureMilestone.BEGIN, 300, 300)
        // A squad that has only begun is not replaced, and the call returns false.
        assertFalse(repo.replaceEndedSquad(sid, 1))
        for (m in listOf(PressureMilestone.GOAL, PressureMilestone.RETREAT, PressureMilestone.END)) {
            repo.recordMilestone(sid, 1, m, 200, 200)
        }
        // Once END is stamped the replacement succeeds.
        assertTrue(repo.replaceEndedSquad(sid, 1))
        // The fresh squad takes index 3, after the seeded 0 to 2, and sits in column 1 between
        // indices 0 and 2; the board is polled until it shows it.
        assertEquals(listOf(0, 3, 2), board { it.squads[1].squad.squadIndex == 3 }.squads.map { it.squad.squadIndex })
        // The closed board lists replaced squads as well: the ended index 1 has no slot, while
        // index 3 holds slot 1.
        val detail = repo.observeClosedBoard(sid).first()!!.squads
        assertEquals(listOf(null, 1), detail.filter { it.squad.squadIndex in listOf(1, 3) }.map { it.squad.slot })
    }

    @Test
    fun preferencesAreStillThereAfterARestart() = runBlocking {
        // Before any write, the store reads its defaults: disclaimer not accepted, AB_ANSCHLUSS
        // with ENTWEDER_ZEIT_ODER_DRUCK, no alarm sound and 300 bar.
        val store = AtemschutzPreferenceStore(ctx)
        assertFalse(store.isDisclaimerAccepted())
        assertEquals(AlarmRulePreferences(AbfrageReferenzZeitpunkt.AB_ANSCHLUSS, RueckzugKombinationsLogik.ENTWEDER_ZEIT_ODER_DRUCK), store.alarmRulesFlow().first())
        assertNull(store.alarmSoundFlow().first())
        assertEquals(300, store.maxCylinderBarFlow().first())

        store.setDisclaimerAccepted()
        store.setAlarmRules(AlarmRulePreferences(AbfrageReferenzZeitpunkt.AB_ZIEL, RueckzugKombinationsLogik.NUR_DRUCK))
        store.setAlarmSound("content://media/internal/audio/media/7")
        store.setMaxCylinderBar(200)
        store.setMaxCylinderBar(100) // outside 150..450: ignored

        // A second store on the same context stands for a restart and reads back from the
        // DataStore file checked next.
        val restarted = AtemschutzPreferenceStore(ctx)
        assertTrue(ctx.filesDir.resolve("datastore/atemschutz_prefs.preferences_pb").exists())
        assertTrue(restarted.isDisclaimerAccepted())
        assertEquals(AlarmRulePreferences(AbfrageReferenzZeitpunkt.AB_ZIEL, RueckzugKombinationsLogik.NUR_DRUCK), restarted.alarmRulesFlow().first())
        assertEquals("content://media/internal/audio/media/7", restarted.alarmSoundFlow().first())
        assertEquals(200, restarted.maxCylinderBarFlow().first())
        // A blank sound clears the setting, and the first store instance sees it too.
        restarted.setAlarmSound(" ")
        assertNull(store.alarmSoundFlow().first())
    }

    @Test
    fun databaseFromVersion1IsMigratedAndOpens() = runBlocking {
        // The file is built by hand before the repository opens it, so the databases directory is
        // created first.
        val file = ctx.getDatabasePath("feuerwehr_atemschutz.sqlite3").apply { parentFile!!.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).apply {
            V1_SCHEMA.forEach(::execSQL)
            // A positional insert into the nine version-1 session columns: id 1, incident 'alt',
            // not archived.
            execSQL("INSERT INTO sessions VALUES (1, 'alt', '', '', '', NULL, 1, 0, 0)")
            execSQL("INSERT INTO squads (sessionId, squadIndex, rufgruppe, tmDisplay, tfDisplay) VALUES (1, 0, 'Florian', 'A', 'B')")
            execSQL("INSERT INTO squad_pressure (sessionId, squadIndex, roundIndex) VALUES (1, 0, 0)")
            execSQL("INSERT INTO personnel (displayName, sortOrder) VALUES ('Max', 0)")
            // Sets SQLite's user version to 1, so Room migrates from version 1 when the repository
            // opens the file.
            version = 1
            close()
        }
        repo.bootstrapIfNeeded()
        val migrated = board()
        assertEquals("alt", migrated.session.incidentNumber)
        // The migrated squad with index 0 ends up in slot 0.
        assertEquals(listOf(0), migrated.squads.map { it.squad.slot })
        // The group column added after version 1 reads as empty for the old person.
        assertEquals("", repo.personnelFlow().first().single().loeschgruppe)
        // The tables and columns added since version 1 take writes.
        repo.recordMilestone(1, 0, PressureMilestone.BEGIN, 300, 300, 10)
        repo.recordMilestone(1, 0, PressureMilestone.GOAL, 250, 250, 20)
        repo.recordQuery(1, 0, 200, 200, 30, "q")
        // BEGIN fills startMaxBar in the migrated squad row with the 300 bar default.
        assertEquals(300, board { it.squads[0].queries.isNotEmpty() }.squads[0].squad.startMaxBar)
    }

    private companion object {
        /** The version-1 schema: today's tables without what MIGRATION_1_2 … MIGRATION_5_6 add. */
        val V1_SCHEMA = listOf(
            "CREATE TABLE `squads` (`sessionId` INTEGER NOT NULL, `squadIndex` INTEGER NOT NULL, `rufgruppe` TEXT NOT NULL, `tmDisplay` TEXT NOT NULL, `tfDisplay` TEXT NOT NULL, `zielBar` INTEGER, `rueckBar` INTEGER, `rueckNachMin` INTEGER, `abfrageMin` INTEGER, `millisBegin` INTEGER, `millisGoal` INTEGER, `millisRetreat` INTEGER, `millisEnd` INTEGER, PRIMARY KEY(`sessionId`, `squadIndex`), FOREIGN KEY(`sessionId`) REFERENCES `sessions`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )",
            "CREATE INDEX `index_squads_sessionId` ON `squads` (`sessionId`)",
            "CREATE TABLE `squad_pressure` (`sessionId` INTEGER NOT NULL, `squadIndex` INTEGER NOT NULL, `roundIndex` INTEGER NOT NULL, `tmBar` INTEGER, `tmTimeMillis` INTEGER, `tfBar` INTEGER, `tfTimeMillis` INTEGER, PRIMARY KEY(`sessionId`, `squadIndex`, `roundIndex`))",
            "CREATE TABLE `sessions` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `incidentNumber` TEXT NOT NULL, `locationText` TEXT NOT NULL, `sectionText` TEXT NOT NULL, `supervisorText` TEXT NOT NULL, `dateStampMillis` INTEGER, `createdAtMillis` INTEGER NOT NULL, `archived` INTEGER NOT NULL, `contrastDark` INTEGER NOT NULL)",
            "CREATE TABLE `personnel` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `displayName` TEXT NOT NULL, `sortOrder` INTEGER NOT NULL)",
        )
    }
}

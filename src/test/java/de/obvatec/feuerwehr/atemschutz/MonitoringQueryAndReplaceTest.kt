/*
 * Drives the phone layout of MainActivity through Compose under Robolectric, with app state reset
 * by FreshAppRule and data reached through testRepo and boardSquad. Milestones are written
 * straight to the repository, and the test then waits for the UI to show them before clicking or
 * reading texts. The first test stamps begin and goal, moves the Robolectric clock four minutes
 * and enters a query with a note. The second stamps every milestone and replaces the ended squad.
 */
package de.obvatec.feuerwehr.atemschutz

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import de.obvatec.feuerwehr.atemschutz.domain.PressureMilestone
import de.obvatec.feuerwehr.atemschutz.standalone.MainActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** An interim query with its note, and the replacement of an ended squad, on the phone layout. */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["de.obvatec.feuerwehr.atemschutz"]) // the app reads Robolectric's clock, so a test can advance it
class MonitoringQueryAndReplaceTest {
    /**
     * Kept outside the chain's outer rule, so FreshAppRule resets app state before the activity
     * launches.
     */
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(FreshAppRule()).around(compose)

    /**
     * Writes the given milestones for squad 0 in the order passed, with 300 bar for both roles and
     * the current clock time; the repository calls suspend, hence runBlocking.
     */
    private fun stampSquad1(vararg milestones: PressureMilestone) = runBlocking {
        val sessionId = boardSquad(0).squad.sessionId
        milestones.forEach { testRepo().recordMilestone(sessionId, 0, it, 300, 300, System.currentTimeMillis()) }
    }

    @Test
    fun interimQueryRecordsBothPressuresAndNoteAndRestartsTheCountdown() {
        compose.openMonitoring()
        stampSquad1(PressureMilestone.BEGIN, PressureMilestone.GOAL)
        compose.waitUntil(10_000) { "Seit Beginn" in compose.screenTexts() }
        // Puts the query four minutes after begin, so the countdown can only read 10:00 if it
        // restarted from the query.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(4))

        compose.stamp("Abfrage", "220", "230", note = "Lage ruhig")
        compose.waitSaved { boardSquad(0).queries.isNotEmpty() }
        val query = boardSquad(0).queries.single()
        assertEquals(listOf(220, 230, "Lage ruhig"), listOf(query.tmBar, query.tfBar, query.note))

        // Lets the Compose clock run a second so the stored query is shown before the texts are
        // read.
        compose.mainClock.advanceTimeBy(1_000)
        val texts = compose.screenTexts()
        assertTrue(texts.toString(), texts.containsAll(listOf("Abfrage (1)", "Abfr. 1", "220 bar", "230 bar")))
        // Exactly one node carries the note's description, so the note appears once for the single
        // query.
        compose.onAllNodesWithContentDescription("Bemerkung").fetchSemanticsNodes().let { assertEquals(1, it.size) }
        // The next query is due 10 minutes after this one, not after begin.
        val countdown = texts[texts.indexOf("Nächste Abfrage in") + 1]
        assertEquals("10:00", countdown)
    }

    @Test
    fun endedSquadIsReplacedByAFreshOne() {
        compose.openMonitoring()
        runBlocking { testRepo().updateSquadRow(boardSquad(0).squad.copy(squadName = "Angriff", tmDisplay = "Berta Born")) }
        // Stamping every entry in declaration order takes squad 0 to its end, which makes the
        // replace button appear.
        stampSquad1(*PressureMilestone.entries.toTypedArray())
        compose.waitUntil(10_000) { "Trupp ersetzen" in compose.screenTexts() }

        compose.button("Trupp ersetzen").performScrollTo().performClick()
        compose.dialogButton("Ersetzen").performClick()
        // The fresh squad gets a new squadIndex in the same column, so waiting for an index other
        // than 0 waits for the swap.
        compose.waitUntil(10_000) { boardSquad(0).squad.squadIndex != 0 }
        val fresh = boardSquad(0).squad
        // The name is carried over, while the TM and both times start empty.
        assertEquals(listOf("Angriff", "", null, null), listOf(fresh.squadName, fresh.tmDisplay, fresh.millisBegin, fresh.millisEnd))
        // The old row with index 0 is still stored, but it has no slot.
        assertEquals("the ended squad is kept, out of the column", null, runBlocking { testRepo().dao.squad(fresh.sessionId, 0) }?.slot)
        compose.waitUntil(10_000) { "Trupp ersetzen" !in compose.screenTexts() }
        compose.button("Beginn").assertIsEnabled()
        assertEquals("Trupp ersetzt", ShadowToast.getTextOfLatestToast())
        assertNull(compose.screenTexts().firstOrNull { it == "Beendet" })
    }
}

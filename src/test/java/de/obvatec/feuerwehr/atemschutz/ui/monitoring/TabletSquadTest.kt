/*
 * Drives squad columns on a 1280dp window under native graphics: the edit dialog with name
 * suggestions, milestone and query stamps, notes on stamped rounds, replacing an ended squad, and
 * the all-values dialog. stamp() is the shared path. It opens a button's pressure dialog, types TM
 * and TF and an optional note, saves, and waits until no text containing "Druck – " is left.
 * button() takes the first match in tree order, which is the first squad column. board() reads one
 * blocking snapshot of the active board.
 */
package de.obvatec.feuerwehr.atemschutz.ui.monitoring

import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import de.obvatec.feuerwehr.atemschutz.FreshAppRule
import de.obvatec.feuerwehr.atemschutz.data.AtemschutzRepository
import de.obvatec.feuerwehr.atemschutz.data.MonitoringBoard
import de.obvatec.feuerwehr.atemschutz.domain.PressureMilestone
import de.obvatec.feuerwehr.atemschutz.screenTexts
import de.obvatec.feuerwehr.atemschutz.standalone.MainActivity
import de.obvatec.feuerwehr.atemschutz.writeScreen
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** Squad work on the tablet layout: the squad column's edit dialog, stamps, query, all-values dialog, replace. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp")
class TabletSquadTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(FreshAppRule()).around(compose)

    private val repo by lazy { AtemschutzRepository(ApplicationProvider.getApplicationContext()) }
    /**
     * Blocks until the repository emits a non-null board.
     */
    private fun board(): MonitoringBoard = runBlocking { repo.observeActiveBoard().filterNotNull().first() }
    private fun field(label: String) = compose.onNode(hasSetTextAction() and hasText(label))
    /** The first squad column's button (columns are in tree order). */
    private fun button(label: String): SemanticsNodeInteraction =
        compose.onAllNodes(hasText(label) and hasClickAction())[0]
    private fun waitForText(text: String) = compose.waitUntil(5_000) {
        compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    }
    /**
     * The label picks the milestone or query button; the values are typed as bar.
     */
    private fun stamp(label: String, tm: String, tf: String, note: String = "") {
        button(label).performClick()
        field("Truppmann (TM)").performTextInput(tm)
        field("Truppführer (TF)").performTextInput(tf)
        if (note.isNotEmpty()) field("Bemerkung").performTextInput(note)
        compose.onNodeWithText("Speichern").performClick()
        // The dialog is taken as closed once no "Druck – " text remains.
        compose.waitUntil(5_000) { compose.onAllNodes(hasText("Druck – ", substring = true)).fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun editDialogSavesSquadAndSuggestsOnlyFreeNames() {
        runBlocking {
            listOf("Anna Alt", "Anton Berg", "Andreas Cord").forEach { repo.addPerson(it) }
            // Anton is set as TM of the squad at index 1, so he counts as taken.
            repo.updateSquadRow(board().squads[1].squad.copy(tmDisplay = "Anton Berg"))
        }
        compose.onNodeWithText("Verstanden").performClick()
        waitForText("Anton Berg")
        // "Trupp 1" is the squad at index 0.
        compose.onNodeWithContentDescription("Trupp 1 bearbeiten").performClick()
        field("Truppname").performTextInput("Angriff")
        field("Rufgruppe").performTextInput("Florian 1")
        // Typing "An" offers suggestions. Anton must not be clickable, since another squad already
        // uses him.
        field("Truppmann (TM)").performTextInput("An")
        compose.onAllNodes(hasText("Anton Berg") and hasClickAction()).assertCountEquals(0)
        compose.onNode(hasText("Anna Alt") and hasClickAction()).performClick()
        field("Truppführer (TF)").performTextInput("An")
        // Anna now fills the TM field, which has a set-text action and is excluded here. No
        // clickable suggestion for her may remain for TF.
        compose.onAllNodes(hasText("Anna Alt") and hasClickAction() and !hasSetTextAction()).assertCountEquals(0)
        compose.onNode(hasText("Andreas Cord") and hasClickAction()).performClick()
        field("Ziel erreicht (bar)").performTextInput("200")
        field("Rückzug bei (bar)").performTextInput("150")
        // Replaced rather than typed, since these fields already hold values.
        field("Rückzug nach (min)").performTextReplacement("25")
        field("Abfrage alle (min)").performTextReplacement("5")
        compose.onNodeWithText("Speichern").performClick()

        waitForText("Angriff")
        with(board().squads[0].squad) {
            assertEquals(listOf("Angriff", "Florian 1", "Anna Alt", "Andreas Cord"), listOf(squadName, rufgruppe, tmDisplay, tfDisplay))
            assertEquals(listOf(200, 150, 25, 5), listOf(zielBar, rueckBar, rueckNachMin, abfrageMin))
        }
    }

    @Test
    fun milestonesStampInOrderQueryNoteShowsAndEndedSquadIsReplaced() {
        compose.onNodeWithText("Verstanden").performClick()
        // A squad cannot reach its goal before it has begun.
        button("Am Ziel").assertIsNotEnabled()
        stamp("Beginn", "300", "300")
        waitForText("IM EINSATZ")
        stamp("Am Ziel", "280", "270")
        // The first query is shown as "Abfr. 1" and keeps its note.
        stamp("Abfrage", "250", "240", note = "Rauch dicht")
        waitForText("Abfr. 1")
        // Opening the query row shows its stored note again.
        compose.onAllNodes(hasText("Abfr. 1") and hasClickAction())[0].performClick()
        field("Bemerkung").assert(hasText("Rauch dicht"))
        compose.onNodeWithText("Abbrechen").performClick()
        compose.waitForIdle()
        compose.runOnUiThread { writeScreen(File("target/screen-tablet-board.png")) }
        // The stamped "Am Ziel" row (after the column's own button) takes a note for that round.
        compose.onAllNodes(hasText("Am Ziel") and hasClickAction())[1].performClick()
        field("Bemerkung").performTextInput("Ziel erreicht")
        compose.onNodeWithText("Speichern").performClick()
        // Round index 1 is the goal round here.
        compose.waitUntil(5_000) { board().squads[0].rounds.any { it.roundIndex == 1 && it.note == "Ziel erreicht" } }
        stamp("Rückzug", "200", "190")
        stamp("Ende", "150", "140")
        waitForText("BEENDET")
        with(board().squads[0]) {
            assertTrue(PressureMilestone.entries.all { it.isStamped(squad) })
            // Only milestone stamps become rounds: 300, 280, 200, 150. The query's 250 stays in
            // queries.
            assertEquals(listOf(300, 280, 200, 150), rounds.sortedBy { it.roundIndex }.map { it.tmBar })
            assertEquals(listOf(250 to "Rauch dicht"), queries.map { it.tmBar to it.note })
        }

        button("Trupp ersetzen").performClick()
        compose.onNodeWithText("Ersetzen").performClick()
        compose.waitUntil(5_000) { compose.onAllNodes(hasText("BEENDET")).fetchSemanticsNodes().isEmpty() }
        // The replacement keeps slot 0, but gets squadIndex 3 and no begin time.
        val fresh = board().squads.single { it.squad.slot == 0 }.squad
        assertEquals(3, fresh.squadIndex)
        assertEquals(null, fresh.millisBegin)
    }

    @Test
    fun allValuesDialogListsEveryEntryWithItsNote() {
        // Recent enough that no query or retreat is overdue, so no alarm dialog opens.
        val start = System.currentTimeMillis() - 15 * 60_000
        // Queries k = 1..15 fall at start + 20 s + 50 s·k with TM 280 − k. Query 15 is at start +
        // 770 s, about 12,8 min, still before now.
        runBlocking {
            val id = board().session.id
            repo.recordMilestone(id, 0, PressureMilestone.BEGIN, 300, 300, start)
            repo.recordMilestone(id, 0, PressureMilestone.GOAL, 290, 290, start + 10_000)
            (1..15).forEach { repo.recordQuery(id, 0, 280 - it, 280 - it, start + 20_000 + 50_000L * it, "Notiz $it") }
        }
        compose.onNodeWithText("Verstanden").performClick()
        // "weitere" only shows once queries are folded away.
        waitForText("weitere")
        // The column keeps the newest queries and folds the older ones into "+ N weitere".
        val shown = (1..15).filter { compose.onAllNodes(hasText("Abfr. $it")).fetchSemanticsNodes().isNotEmpty() }
        // The shown ones must be the newest n, e.g. n = 4 gives 12..15.
        assertEquals((16 - shown.size..15).toList(), shown)
        // The fold label counts the hidden ones: 15 − n.
        compose.onNode(hasText("+ ${15 - shown.size} weitere") and hasClickAction()).performClick()
        waitForText("Alle Werte")
        // The dialog must list every query with its note, plus the milestone rows and their
        // values.
        val texts = compose.screenTexts()
        (1..15).forEach { assertTrue("Abfr. $it", "Abfr. $it" in texts && "Bemerkung: Notiz $it" in texts) }
        assertTrue(texts.containsAll(listOf("Beginn", "Am Ziel", "300", "290")))
    }
}

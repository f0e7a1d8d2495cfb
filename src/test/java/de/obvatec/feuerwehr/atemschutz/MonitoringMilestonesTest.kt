/*
 * UI tests of squad 1's pressure stamps on the phone layout, driven through MainActivity under
 * Robolectric. The helpers open monitoring past the disclaimer and header, tap a stamp and fill
 * its dialog, and read the saved state back through a new AtemschutzRepository. Saving is
 * asynchronous, so each step waits with waitSaved until the dialog is gone and the database shows
 * the change. ShadowSystemClock moves the app's wall clock and mainClock drives recomposition; the
 * timer texts are parsed from the semantics tree.
 */
package de.obvatec.feuerwehr.atemschutz

import android.app.Application
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import de.obvatec.feuerwehr.atemschutz.data.AtemschutzRepository
import de.obvatec.feuerwehr.atemschutz.data.AlarmRulePreferences
import de.obvatec.feuerwehr.atemschutz.data.SquadWithRounds
import de.obvatec.feuerwehr.atemschutz.domain.AbfrageReferenzZeitpunkt
import de.obvatec.feuerwehr.atemschutz.domain.AlarmPolicyDefaults
import de.obvatec.feuerwehr.atemschutz.domain.PressureMilestone
import de.obvatec.feuerwehr.atemschutz.standalone.MainActivity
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
import org.robolectric.shadows.ShadowSystemClock
import java.io.File
import java.time.Duration

/**
 * Builds a new repository on each call, from the Application the test runs in.
 */
internal fun testRepo() = AtemschutzRepository(ApplicationProvider.getApplicationContext<Application>())

/** The squad in board column [slot] as the repository has it now. */
internal fun boardSquad(slot: Int): SquadWithRounds =
    runBlocking { testRepo().observeActiveBoard().filterNotNull().first().squads[slot] }

/** Accepts the disclaimer and folds the Einsatz header away, as a phone user must to reach the squad panels. */
internal fun ComposeTestRule.openMonitoring() {
    onNodeWithText("Verstanden").performClick()
    // The text of the third panel shows that the board has built its squad panels.
    waitUntil(10_000) { "Atemschutztrupp 3" in screenTexts() }
    // The header's fold toggle is taken to be the first clickable node with neither text nor
    // content description.
    val unlabelled = SemanticsMatcher("no label") {
        it.config.getOrNull(SemanticsProperties.Text) == null && it.config.getOrNull(SemanticsProperties.ContentDescription) == null
    }
    onAllNodes(hasClickAction() and unlabelled)[0].performClick()
}

/**
 * [0] takes the first clickable node with that exact text when several match, and fails when none
 * does.
 */
internal fun ComposeTestRule.button(label: String) = onAllNodes(hasText(label) and hasClickAction())[0]
/**
 * Limiting the match to nodes inside a dialog keeps fields on the screen behind it from matching;
 * onNode fails when more than one node matches.
 */
internal fun ComposeTestRule.dialogField(label: String) = onNode(hasSetTextAction() and hasText(label) and hasAnyAncestor(isDialog()))
internal fun ComposeTestRule.dialogButton(label: String) = onNode(hasText(label) and hasClickAction() and hasAnyAncestor(isDialog()))

/** Waits until the entry dialog has closed and [saved] holds in the database. */
internal fun ComposeTestRule.waitSaved(saved: () -> Boolean) =
    waitUntil(10_000) { onAllNodes(isDialog()).fetchSemanticsNodes().isEmpty() && saved() }

/** Taps the stamp [label] of squad 1 and enters both pressures (and a note) in its dialog. */
internal fun ComposeTestRule.stamp(label: String, tm: String, tf: String, note: String = "") {
    // Scrolls first because the stamp button can lie below the visible area.
    button(label).performScrollTo().performClick()
    dialogField("Truppmann (TM)").performTextInput(tm)
    dialogField("Truppführer (TF)").performTextInput(tf)
    if (note.isNotEmpty()) dialogField("Bemerkung").performTextInput(note)
    // Speichern can open a warning instead of closing the dialog, so callers confirm or correct
    // before waitSaved.
    dialogButton("Speichern").performClick()
}

/** Milestones on the phone layout: BEGIN, GOAL, RETREAT and END of squad 1 with both warnings, running timers and the timeline. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = ["de.obvatec.feuerwehr.atemschutz"]) // the app reads Robolectric's clock, so a test can advance it
class MonitoringMilestonesTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(FreshAppRule()).around(compose)

    /** Seconds since begin and seconds to the next query, as squad 1 shows them. */
    private fun liveSeconds(): Pair<Int, Int> {
        val texts = compose.screenTexts()
        // Each value is the text right after its label, read as colon-separated parts with ×60 per
        // step, e.g. "1:05" → 65.
        fun seconds(after: String) = texts[texts.indexOf(after) + 1].split(":").fold(0) { s, part -> s * 60 + part.toInt() }
        return seconds("Seit Beginn") to seconds("Nächste Abfrage in")
    }

    @Test
    fun milestonesStampInOrderWithWarningsTimersAndTimeline() {
        compose.openMonitoring()
        // Before BEGIN, none of the later stamps can be tapped.
        listOf("Am Ziel", "Abfrage", "Rückzug", "Ende").forEach { compose.button(it).assertIsNotEnabled() }

        compose.stamp("Beginn", "250", "300")
        // TM's 250 bar is below 270 bar, which is 90 % of 300 bar; confirming the warning still
        // saves.
        compose.onNodeWithText("TM: 250 bar – mindestens 270 bar (90 % von 300 bar)").assertExists()
        compose.dialogButton("Zur Kenntnis genommen").performClick()
        compose.waitSaved { boardSquad(0).squad.millisBegin != null }

        compose.waitUntil(10_000) { "Seit Beginn" in compose.screenTexts() }
        val before = liveSeconds()
        // The app's clock moves 65 s; advancing mainClock by 1 s lets a recomposition show the new
        // values.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(65))
        compose.mainClock.advanceTimeBy(1_000)
        val after = liveSeconds()
        assertTrue("$before -> $after", after.first >= before.first + 65)
        // Elapsed plus remaining stays 600 s because the countdown runs to begin + 10 min, e.g. 70
        // s elapsed leaves 530.
        assertEquals("countdown runs to begin + 10 min", 600, after.first + after.second)

        compose.stamp("Am Ziel", "260", "280")
        // 260 bar is above the earlier 250 bar, so the dialog warns; Korrigieren keeps it open for
        // editing.
        compose.onNodeWithText("TM: 260 bar – vorher 250 bar (Beginn", substring = true).assertExists()
        compose.dialogButton("Korrigieren").performClick()
        compose.dialogField("Truppmann (TM)").performTextReplacement("240")
        compose.dialogField("Bemerkung").performTextInput("Tür klemmt")
        compose.dialogButton("Speichern").performClick()
        compose.waitSaved { boardSquad(0).squad.millisGoal != null }
        compose.stamp("Rückzug", "200", "210")
        compose.waitSaved { boardSquad(0).squad.millisRetreat != null }
        compose.stamp("Ende", "150", "160")
        compose.waitSaved { boardSquad(0).squad.millisEnd != null }

        // Rounds come back in stamp order with an empty note where none was typed, and hold the
        // corrected 240, not 260.
        assertEquals(
            listOf(listOf(250, 300, ""), listOf(240, 280, "Tür klemmt"), listOf(200, 210, ""), listOf(150, 160, "")),
            boardSquad(0).rounds.map { listOf(it.tmBar, it.tfBar, it.note) },
        )
        compose.waitForIdle()
        compose.runOnUiThread { writeScreen(File("target/monitoring-milestones.png")) }
        // Each timeline row reads: milestone, time, TM, TF.
        val rows = compose.screenTexts().windowed(4).map { listOf(it[0], it[2], it[3]) }
        for (row in listOf("Beginn", "250", "300", "Am Ziel", "240", "280", "Rückzug", "200", "210", "Ende", "150", "160").chunked(3)) {
            assertTrue("$row", row in rows)
        }
        assertTrue("Beendet" in compose.screenTexts())
        // Only the GOAL stamp got a note, so exactly one note icon shows.
        compose.onAllNodesWithContentDescription("Bemerkung").assertCountEquals(1)
    }

    @Test
    fun stampDialogAsksAgainForMissingOrLowValuesAndCancelSavesNothing() {
        // With 200 bar, the minimum start pressure is 90 % = 180 bar.
        runBlocking { testRepo().preferences.setMaxCylinderBar(200) } // minimum start pressure 180 bar
        compose.openMonitoring()
        // The name is set straight through the repository; screenTexts shows an editable field's
        // text in brackets.
        runBlocking { testRepo().updateSquadRow(boardSquad(0).squad.copy(tmDisplay = "Berta Born")) }
        compose.waitUntil(10_000) { "[Berta Born]" in compose.screenTexts() }

        compose.button("Beginn").performScrollTo().performClick()
        compose.dialogField("Truppmann (TM)").performTextInput("175")
        // With only TM filled in, saving is refused with a prompt and the dialog stays open.
        compose.dialogButton("Speichern").performClick()
        compose.onNodeWithText("Bitte die Drücke von TM und TF eintragen.").assertExists()
        compose.dialogField("Truppführer (TF)").performTextInput("190")
        compose.dialogButton("Speichern").performClick()
        // 175 is below 180, and the warning names TM as entered.
        compose.onNodeWithText("TM (Berta Born): 175 bar – mindestens 180 bar (90 % von 200 bar)").assertExists()
        compose.dialogButton("Korrigieren").performClick()
        compose.dialogField("Truppmann (TM)").performTextReplacement("185")
        compose.dialogButton("Speichern").performClick()
        // 185 meets the 180 bar minimum, so the save goes through without a warning.
        compose.waitSaved { boardSquad(0).rounds[0].tmBar == 185 }

        compose.button("Am Ziel").performScrollTo().performClick()
        // Abbrechen closes the dialog without saving; millisGoal stays null until the stamp below.
        compose.dialogButton("Abbrechen").performClick()
        compose.onAllNodes(isDialog()).assertCountEquals(0)
        // After a cancel the stamp can be opened again; a risen value can still be saved on purpose.
        compose.stamp("Am Ziel", "186", "190")
        // 186 bar is above BEGIN's 185 bar, so a warning comes up; Trotzdem speichern keeps the
        // value.
        compose.dialogButton("Trotzdem speichern").performClick()
        compose.waitSaved { boardSquad(0).squad.millisGoal != null }
        assertEquals(listOf(186, 190), boardSquad(0).rounds[1].let { listOf(it.tmBar, it.tfBar) })
    }

    @Test
    fun countdownWaitsForTheGoalWhenQueriesCountFromTheGoal() {
        runBlocking {
            // AB_ZIEL makes queries count from GOAL; the retreat mode keeps its default.
            testRepo().preferences.setAlarmRules(AlarmRulePreferences(AbfrageReferenzZeitpunkt.AB_ZIEL, AlarmPolicyDefaults.defaultRueckzugModus))
        }
        compose.openMonitoring()
        val sessionId = boardSquad(0).squad.sessionId
        // BEGIN is stamped through the repository at the current shadow time, skipping the dialog.
        runBlocking { testRepo().recordMilestone(sessionId, 0, PressureMilestone.BEGIN, 300, 300, System.currentTimeMillis()) }
        compose.waitUntil(10_000) { "Seit Beginn" in compose.screenTexts() }
        assertTrue("Abfragezeit läuft ab „Am Ziel“" in compose.screenTexts())

        // Three minutes pass between BEGIN and GOAL.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(3))
        runBlocking { testRepo().recordMilestone(sessionId, 0, PressureMilestone.GOAL, 290, 290, System.currentTimeMillis()) }
        compose.waitUntil(10_000) { "Nächste Abfrage in" in compose.screenTexts() }
        compose.mainClock.advanceTimeBy(1_000)
        // 180 s since begin. The countdown is still at a full 600 s because GOAL was stamped at
        // the current time and only mainClock moved afterwards.
        assertEquals(180 to 600, liveSeconds())
    }
}

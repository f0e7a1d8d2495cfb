/*
 * Checks squad setup on the phone layout end to end. Personnel are added and squad 2's TM is set
 * through the repository, then squad 1's form is filled in through its text fields and saved. The
 * first node with each label belongs to squad 1, since every squad column shows the same fields.
 * Saved values are read back from the repository and from the screen, where field values appear in
 * brackets. A recreate then shows that a typed but unsaved name survives.
 */
package de.obvatec.feuerwehr.atemschutz

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import de.obvatec.feuerwehr.atemschutz.standalone.MainActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Squad setup on the phone layout: crew, call group, names from personnel and limits of squad 1 are saved and shown again. */
@RunWith(RobolectricTestRunner::class)
class MonitoringSquadSetupTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(FreshAppRule()).around(compose)

    @Test
    fun squadSetupSavesAndSuggestsOnlyFreePersonnel() {
        runBlocking { listOf("Berta Born", "Bernd Brandt", "Anna Berg").forEach { testRepo().addPerson(it) } }
        compose.openMonitoring()
        // Squad 2 already has Bernd Brandt as its TM.
        runBlocking { testRepo().updateSquadRow(boardSquad(1).squad.copy(tmDisplay = "Bernd Brandt")) }
        // Waits until the board shows squad 2's new TM before typing, so the suggestions are built
        // with that name already in use.
        compose.waitUntil(10_000) { "[Bernd Brandt]" in compose.screenTexts() }

        compose.onAllNodesWithText("Truppname")[0].performTextInput("Angriff")
        compose.onAllNodesWithText("Rufgruppe")[0].performTextInput("Florian 1")
        // A typed prefix opens the suggestion list; its texts are checked before the matching name
        // is clicked.
        compose.onAllNodesWithText("Truppmann (TM)")[0].performTextInput("Ber")
        val texts = compose.screenTexts()
        assertTrue(texts.toString(), "Berta Born" in texts)
        assertTrue("a name used in another squad is suggested", "Bernd Brandt" !in texts)
        compose.onNodeWithText("Berta Born").performClick()
        compose.onAllNodesWithText("Truppführer (TF)")[0].performTextInput("Anna")
        compose.onNodeWithText("Anna Berg").performClick()
        compose.onAllNodesWithText("Ziel erreicht (bar)")[0].performTextInput("200")
        compose.onAllNodesWithText("Rückzug bei (bar)")[0].performTextInput("150")
        // These two fields already hold values, so they are replaced rather than appended to.
        compose.onAllNodesWithText("Rückzug nach (min)")[0].performTextReplacement("25")
        compose.onAllNodesWithText("Abfrage alle (min)")[0].performTextReplacement("5")
        // Several save buttons exist; the first is squad 1's, scrolled into view before the click.
        compose.onAllNodesWithText("Speichern")[0].performScrollTo().performClick()

        // Saving is asynchronous, and the name reaching the repository marks it as done.
        compose.waitUntil(10_000) { boardSquad(0).squad.squadName == "Angriff" }
        val saved = boardSquad(0).squad
        assertEquals(
            listOf("Angriff", "Florian 1", "Berta Born", "Anna Berg", 200, 150, 25, 5),
            listOf(saved.squadName, saved.rufgruppe, saved.tmDisplay, saved.tfDisplay,
                saved.zielBar, saved.rueckBar, saved.rueckNachMin, saved.abfrageMin),
        )
        // Lets the UI recompose with the saved row before its texts are read.
        compose.waitForIdle()
        assertTrue(compose.screenTexts().containsAll(listOf("Angriff", "[Berta Born]", "[Anna Berg]", "[200]", "[25]", "[5]")))

        // Typed but not saved: a recreate keeps the draft instead of the stored name.
        compose.onAllNodesWithText("Truppname")[0].performTextReplacement("Angriff 2")
        // After the recreate the field must show the typed draft, not the stored "Angriff".
        compose.activityRule.scenario.recreate()
        compose.waitUntil(10_000) { "[Angriff 2]" in compose.screenTexts() }
    }
}

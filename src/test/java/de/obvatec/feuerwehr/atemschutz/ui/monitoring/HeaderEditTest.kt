/*
 * Edits the active Einsatz header in two layouts and checks what is stored and what survives a
 * recreated activity. On a 1280dp window, the top bar's "Einsatz bearbeiten" dialog edits five
 * fields, including the note. On the default window, a panel edits four fields and leaves the
 * stored note alone. session() blocks until the repository emits a non-null active board. Each
 * test recreates the activity after saving to check the reloaded values, and the compact test
 * recreates once more for an unsaved draft.
 */
package de.obvatec.feuerwehr.atemschutz.ui.monitoring

import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import de.obvatec.feuerwehr.atemschutz.FreshAppRule
import de.obvatec.feuerwehr.atemschutz.data.AtemschutzRepository
import de.obvatec.feuerwehr.atemschutz.data.local.MonitoringSessionEntity
import de.obvatec.feuerwehr.atemschutz.standalone.MainActivity
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The Einsatz header is edited from the tablet top bar and from the compact header panel, and kept. */
@RunWith(RobolectricTestRunner::class)
class HeaderEditTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(FreshAppRule()).around(compose)

    /**
     * Lazy, so it is built only after the rules have run.
     */
    private val repo by lazy { AtemschutzRepository(ApplicationProvider.getApplicationContext()) }
    private fun session(): MonitoringSessionEntity = runBlocking { repo.observeActiveBoard().filterNotNull().first().session }
    private fun field(label: String) = compose.onNode(hasSetTextAction() and hasText(label))
    /**
     * Substring match, with up to 5 s of polling.
     */
    private fun waitForText(text: String) = compose.waitUntil(5_000) {
        compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp")
    fun tabletTopBarDialogSavesAllFiveFieldsTrimmedAndKeepsThem() {
        compose.onNodeWithText("Verstanden").performClick()
        compose.onNodeWithText("Einsatz bearbeiten").performClick()
        // Leading and trailing spaces must be trimmed before storing.
        field("Einsatznummer").performTextReplacement("  E-4711 ")
        field("Einsatzort").performTextReplacement("Hauptstraße 1")
        field("Abschnitt").performTextReplacement("Nord")
        field("Überwacher").performTextReplacement("Meier")
        field("Bemerkung zum Einsatz").performTextReplacement("Keller verraucht ")
        compose.onNodeWithText("Speichern").performClick()
        // The bar joins location, section and supervisor with " · ".
        waitForText("Hauptstraße 1 · Nord · Überwacher: Meier")
        with(session()) {
            assertEquals(listOf("E-4711", "Hauptstraße 1", "Nord", "Meier", "Keller verraucht"),
                listOf(incidentNumber, locationText, sectionText, supervisorText, noteText))
        }

        // A new activity instance must load the saved header again.
        compose.activityRule.scenario.recreate()
        waitForText("Hauptstraße 1 · Nord · Überwacher: Meier")
        // The incident number in the top bar reopens the dialog with the stored values.
        compose.onNodeWithText("E-4711").performClick()
        field("Bemerkung zum Einsatz").assert(hasText("Keller verraucht"))
        field("Einsatznummer").assert(hasText("E-4711"))
    }

    @Test
    fun compactHeaderPanelSavesTheFourFieldsAndKeepsTheNote() {
        // The note "Alt" is seeded before the screen is used; the panel has no note field, so it
        // must stay untouched.
        runBlocking { repo.updateSessionHeader("", "", "", "", null, note = "Alt") }
        compose.onNodeWithText("Verstanden").performClick()
        field("Einsatznummer").performTextReplacement("E-12")
        field("Einsatzort").performTextReplacement("Schulweg 3")
        field("Abschnitt").performTextReplacement("Süd")
        field("Überwacher").performTextReplacement("Kraus")
        compose.onNodeWithText("Einsatzdaten speichern").performClick()
        // Polls storage rather than the screen, since the typed values are already shown before
        // saving.
        compose.waitUntil(5_000) { session().supervisorText == "Kraus" }
        with(session()) {
            assertEquals(listOf("E-12", "Schulweg 3", "Süd", "Kraus", "Alt"),
                listOf(incidentNumber, locationText, sectionText, supervisorText, noteText))
        }

        compose.activityRule.scenario.recreate()
        waitForText("Schulweg 3")
        field("Überwacher").assert(hasText("Kraus"))
        field("Einsatznummer").assert(hasText("E-12"))

        // Typed but not saved: a recreate keeps the draft instead of the stored value.
        field("Abschnitt").performTextReplacement("Süd-West")
        compose.activityRule.scenario.recreate()
        waitForText("Schulweg 3")
        field("Abschnitt").assert(hasText("Süd-West"))
    }
}

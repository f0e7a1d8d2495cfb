/*
 * Drives the personnel tab of MainActivity by its visible German labels and checks both the screen
 * and the repository. Each test can seed people straight into AtemschutzRepository, then dismisses
 * the start dialog and switches to the tab. Screen checks poll screenTexts; storage checks go
 * through people(), one snapshot of the personnel flow. FreshAppRule wraps the Compose rule, so it
 * runs before the activity starts and after it ends.
 */
package de.obvatec.feuerwehr.atemschutz.ui

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import de.obvatec.feuerwehr.atemschutz.FreshAppRule
import de.obvatec.feuerwehr.atemschutz.data.AtemschutzRepository
import de.obvatec.feuerwehr.atemschutz.screenTexts
import de.obvatec.feuerwehr.atemschutz.standalone.MainActivity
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

/**
 * The "Personal" tab, run from MainActivity on Robolectric's default phone window. A text field inside a dialog hangs
 * Compose under a size qualifier (robolectric/robolectric#8460), so only tests without the add/edit dialogs set a size.
 */
@RunWith(RobolectricTestRunner::class)
class PersonnelTabTest {
    /**
     * Not annotated as a rule itself: it joins the chain below, which fixes its order relative to
     * FreshAppRule.
     */
    private val compose = createAndroidComposeRule<MainActivity>()

    /**
     * FreshAppRule is the outer rule, so its setup runs before MainActivity is launched and its
     * teardown after the activity is closed.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(FreshAppRule()).around(compose)

    /**
     * Lazy, so the repository is only built when a test first touches it, after the rules have
     * run; the tests rely on it seeing the same data the screen shows.
     */
    private val repo by lazy { AtemschutzRepository(ApplicationProvider.getApplicationContext()) }

    /**
     * Stores the given name/Löschgruppe pairs, dismisses the "Verstanden" dialog and opens the
     * tab. With no people it returns at once; otherwise it waits up to 10 s for the first name to
     * show.
     */
    private fun openPersonnelTab(vararg people: Pair<String, String>) {
        // runBlocking makes every insert finish before the UI is touched.
        runBlocking { people.forEach { (name, lg) -> repo.addPerson(name, lg) } }
        compose.onNodeWithText("Verstanden").performClick()
        // onFirst because more than one node can carry the text "Personal".
        compose.onAllNodesWithText("Personal").onFirst().performClick()
        people.firstOrNull()?.let { waitShown(it.first) }
    }

    /**
     * Membership in the list of screen texts, so the whole text must match. A substring does not
     * count.
     */
    private fun waitShown(text: String) = compose.waitUntil(10_000) { text in compose.screenTexts() }
    private fun waitGone(text: String) = compose.waitUntil(10_000) { text !in compose.screenTexts() }
    /**
     * hasText also matches a text field's label and its typed value, so a field is found by "Name"
     * while empty and by its content afterwards, as with field("bach").
     */
    private fun field(label: String) = compose.onNode(hasSetTextAction() and hasText(label))
    /**
     * Pairs of displayName and loeschgruppe, in the order the flow emits them.
     */
    private fun people() = runBlocking { repo.personnelFlow().first().map { it.displayName to it.loeschgruppe } }

    @Test
    fun personIsAddedEditedAndDeleted() {
        openPersonnelTab()
        compose.onNodeWithText("Person hinzufügen").performClick()
        field("Name").performTextInput("Max Muster")
        field("Löschgruppe").performTextInput("Nord")
        compose.onNodeWithText("Speichern").performClick()
        waitShown("Max Muster")
        compose.onNodeWithText("Nord").assertExists()

        // With one person on the list, this is the only "Bearbeiten" icon.
        compose.onNodeWithContentDescription("Bearbeiten").performClick()
        compose.onNodeWithText("Person bearbeiten").assertExists()
        // Only the name is replaced; the assertion below shows that the group "Nord" is kept.
        field("Name").performTextReplacement("Max Meier")
        compose.onNodeWithText("Speichern").performClick()
        waitShown("Max Meier")
        assertEquals(listOf("Max Meier" to "Nord"), people())

        // The icon is matched by content description, and the confirm button below by text, so the
        // two "Löschen" nodes do not clash.
        compose.onNodeWithContentDescription("Löschen").performClick()
        compose.onNodeWithText("„Max Meier“ löschen?").assertExists()
        compose.onNodeWithText("Löschen").performClick()
        waitShown("Noch keine Personen eingetragen.")
        assertEquals(emptyList<Pair<String, String>>(), people())
    }

    @Test
    fun blankNameAddsNobodyByButtonOrKeyboard() {
        openPersonnelTab()
        compose.onNodeWithText("Person hinzufügen").performClick()
        // Only spaces: the name counts as blank, so Save must be disabled.
        field("Name").performTextInput("   ")
        field("Löschgruppe").performTextInput("Nord")
        compose.onNodeWithText("Speichern").assertIsNotEnabled()
        // The keyboard action on the group field must not save either. After idling, the dialog is
        // still open and storage is still empty.
        field("Löschgruppe").performImeAction()
        compose.waitForIdle()
        compose.onNodeWithText("Speichern").assertExists()
        assertEquals(emptyList<Pair<String, String>>(), people())
    }

    @Test
    fun clearAllAsksFirst() {
        openPersonnelTab("Anna Alt" to "Nord", "Bernd Bach" to "Süd")
        compose.onNodeWithText("Alle löschen").performClick()
        compose.onNodeWithText("Ganze Personalliste löschen?").assertExists()
        // Asking alone deletes nothing; both people are still stored.
        assertEquals(2, people().size)
        compose.onNodeWithText("Löschen").performClick()
        waitShown("Noch keine Personen eingetragen.")
        assertEquals(emptyList<Pair<String, String>>(), people())
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp") // room for all three rows
    fun searchAndGroupFilterNarrowTheList() {
        // Carla has an empty group, so she only falls under "Ohne LG".
        openPersonnelTab("Anna Alt" to "Nord", "Bernd Bach" to "Süd", "Carla Clever" to "")
        // The lowercase "bach" still finds "Bernd Bach", and the counter reads visible of total.
        field("Name oder Löschgruppe suchen").performTextInput("bach")
        waitGone("Anna Alt")
        assertTrue("Bernd Bach" in compose.screenTexts())
        compose.onNodeWithText("1 von 3").assertExists()
        // The field is found by its typed text now; clearing it brings all rows back.
        field("bach").performTextClearance()

        // Each chip shows its group and member count.
        compose.onNodeWithText("LG Nord (1)").performClick()
        waitGone("Bernd Bach")
        assertTrue("Anna Alt" in compose.screenTexts() && "Carla Clever" !in compose.screenTexts())
        // "Ohne LG" is its own filter, apart from "all groups".
        compose.onNodeWithText("Ohne LG (1)").performClick()
        waitGone("Anna Alt")
        assertTrue("Carla Clever" in compose.screenTexts() && "Bernd Bach" !in compose.screenTexts())
        compose.onNodeWithText("Alle (3)").performClick()
        waitShown("Anna Alt")
        compose.onNodeWithText("3 von 3").assertExists()

        // A selected group whose last member is deleted falls back to all groups, not to "no results".
        compose.onNodeWithText("LG Nord (1)").performClick()
        waitGone("Bernd Bach")
        // With the filter on Nord, only Anna's row is shown, so the first delete icon is hers.
        compose.onAllNodesWithContentDescription("Löschen").onFirst().performClick()
        compose.onNodeWithText("Löschen").performClick()
        waitShown("Bernd Bach")
        compose.onNodeWithText("2 von 2").assertExists()
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp")
    fun tabletFormAddsSeveralPeopleToOneGroup() {
        // The wide window shows the form inline, with no dialog.
        openPersonnelTab()
        field("Name").performTextInput("Anna Alt")
        field("Löschgruppe").performTextInput("Nord")
        // Two nodes read "Person hinzufügen"; the second one in tree order is clicked.
        compose.onAllNodesWithText("Person hinzufügen")[1].performClick()
        waitShown("Anna Alt")
        // The name is cleared for the next person, the group stays.
        field("Name").performTextInput("Bernd Bach")
        // The keyboard action on the group field adds the person as well.
        field("Löschgruppe").performImeAction()
        waitShown("Bernd Bach")
        assertEquals(listOf("Anna Alt" to "Nord", "Bernd Bach" to "Nord"), people())
        // The counter counts the stored people.
        compose.onNodeWithText("Personen: 2").assertExists()
    }
}

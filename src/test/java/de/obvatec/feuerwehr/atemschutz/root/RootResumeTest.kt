/*
 * Checks that state saved through UiResumeStore survives closing and relaunching MainActivity: the
 * last destination, and an open pressure dialog with its typed drafts. It also checks that a crash
 * file is imported into the event log at start. start marks the disclaimer accepted before each
 * launch, and tests poll the store or the database because saves are asynchronous. A running squad
 * and an already stamped milestone take precedence over the stored tab and prompt.
 */
package de.obvatec.feuerwehr.atemschutz.root

import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import de.obvatec.feuerwehr.atemschutz.FreshAppRule
import de.obvatec.feuerwehr.atemschutz.R
import de.obvatec.feuerwehr.atemschutz.data.AtemschutzPreferenceStore
import de.obvatec.feuerwehr.atemschutz.data.EventLog
import de.obvatec.feuerwehr.atemschutz.data.UiResumeStore
import de.obvatec.feuerwehr.atemschutz.data.local.AtemschutzDatabase
import de.obvatec.feuerwehr.atemschutz.data.local.EventLogEntity
import de.obvatec.feuerwehr.atemschutz.domain.PressureMilestone
import de.obvatec.feuerwehr.atemschutz.standalone.MainActivity
import de.obvatec.feuerwehr.atemschutz.ui.MilestonePrompt
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A restart (the activity closed and launched again, the app's files kept) resumes where the user was. */
@RunWith(RobolectricTestRunner::class)
class RootResumeTest {
    /**
     * An empty rule, because each test launches and closes MainActivity itself through
     * ActivityScenario.
     */
    private val compose = createEmptyComposeRule()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(FreshAppRule()).around(compose)

    private val resume = UiResumeStore(appContext)

    /**
     * The disclaimer is accepted first, so it never covers the screen being checked.
     */
    private fun start(): ActivityScenario<MainActivity> {
        runBlocking { AtemschutzPreferenceStore(appContext).setDisclaimerAccepted() }
        return ActivityScenario.launch(MainActivity::class.java).also { compose.waitForIdle() }
    }

    /**
     * The title of the pressure dialog for the BEGIN milestone.
     */
    private val pressureDialog get() = str(R.string.atemschutz_stamp_dialog_title, str(R.string.atemschutz_milestone_begin))

    @Test
    // A common phone; on the 320 × 470 dp default the squads get no height below the Einsatz panel.
    @Config(qualifiers = "w411dp-h891dp")
    fun lastTabAndUnfinishedPressureEntryComeBack() {
        var app = start()
        compose.openRail(str(R.string.atemschutz_nav_personnel_short))
        // Waits until the tab switch has been stored before closing the activity.
        compose.waitFor { runBlocking { resume.loadDestination() } == "PERSONNEL" }
        app.close()
        app = start()
        compose.waitFor { compose.topBarNodes(str(R.string.atemschutz_nav_personnel)).fetchSemanticsNodes().size == 1 }

        compose.openRail(str(R.string.atemschutz_nav_monitoring_short))
        // Several nodes carry the begin label; the first clickable one opens the pressure dialog.
        compose.onAllNodes(hasText(str(R.string.atemschutz_milestone_begin)) and hasClickAction()).onFirst().performScrollTo().performClick()
        // Matches the TM text field inside the dialog, not a TM field elsewhere on screen.
        val tmInDialog = hasSetTextAction() and hasText(str(R.string.atemschutz_tm)) and hasAnyAncestor(isDialog())
        compose.onNode(tmInDialog).performTextInput("280")
        // The draft is saved while typing, before any confirm.
        compose.waitFor { runBlocking { resume.loadPrompt() }?.tmDraft == "280" }
        app.close()

        start()
        compose.waitFor { compose.onAllNodes(hasText(pressureDialog)).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(tmInDialog).assert(hasText("280"))
        compose.topBarNodes(str(R.string.atemschutz_nav_monitoring)).assertCountEquals(1)
    }

    @Test
    fun runningSquadWinsOverStoredTabAndAStampedPromptIsDropped() {
        // Before the first launch, stores the Personnel tab and a prompt for the BEGIN of squad 0,
        // which is already recorded.
        runBlocking {
            val repo = repo()
            repo.bootstrapIfNeeded()
            val sid = repo.dao.requireActiveSession()!!.id
            repo.recordMilestone(sid, 0, PressureMilestone.BEGIN, 300, 300)
            resume.saveDestination("PERSONNEL")
            resume.savePrompt(MilestonePrompt(sid, 0, PressureMilestone.BEGIN, System.currentTimeMillis()))
        }
        start()
        // The prompt is cleared at start, and the running squad brings up Monitoring instead of
        // Personnel.
        compose.waitFor { runBlocking { resume.loadPrompt() } == null }
        compose.onNodeWithText(pressureDialog).assertDoesNotExist()
        compose.topBarNodes(str(R.string.atemschutz_nav_monitoring)).assertCountEquals(1)
    }

    @Test
    fun crashFileIsImportedIntoTheEventLogAtStart() {
        val file = EventLog.crashFile(appContext)
        file.writeText("2025-01-01T00:00:00Z thread=main\njava.lang.IllegalStateException: boom\n")
        val day = 86_400_000L
        runBlocking {
            // One event is past 30 days old and one is within them.
            for (age in listOf(31 * day, 29 * day)) {
                repo().dao.insertEvent(EventLogEntity(timeMillis = System.currentTimeMillis() - age, type = "OLD", details = "$age"))
            }
        }
        start()
        // Reads the event table directly through the database's SQLite helper.
        val db = AtemschutzDatabase.get(appContext).openHelper.readableDatabase
        // Collects the details column row by row until the cursor runs out; use closes the cursor.
        fun details(type: String) = db.query("SELECT details FROM event_log WHERE type = ?", arrayOf(type)).use { c ->
            generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList()
        }
        compose.waitFor { details("CRASH").isNotEmpty() }
        assertTrue(details("CRASH").single().contains("boom"))
        assertFalse("crash file removed, so it is not imported twice", file.exists())
        // Events older than 30 days are pruned at the same start.
        assertEquals(listOf("${29 * day}"), details("OLD"))
    }

    @Test
    fun storedPromptKeepsQueryAndDraftsAndACorruptOneIsIgnored() {
        val query = MilestonePrompt(7, 2, null, 1_000L, tmDraft = "250", tfDraft = "", noteDraft = "Treppe")
        // A query prompt (milestone null) keeps its drafts through encode and decode, the empty TF
        // draft included.
        assertEquals(query, UiResumeStore.decodePrompt(UiResumeStore.encodePrompt(query)))
        // An unknown milestone name yields null rather than an exception.
        assertNull(UiResumeStore.decodePrompt("""{"sessionId":7,"squadIndex":2,"milestone":"LUNCH","stampTime":1}"""))
    }
}

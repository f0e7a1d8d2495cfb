/*
 * Drives MainActivity under Robolectric and Compose to archive the running Einsatz and to check
 * the contrast scheme kept per Einsatz. startedSession accepts the disclaimer and polls the
 * database until an active session exists. Tests then write milestones through a new repository
 * and act on the UI. Because the app updates asynchronously, they poll the database, toasts or
 * rendered pixels. The contrast test reads the scheme from a pixel near the bottom of the window.
 */
package de.obvatec.feuerwehr.atemschutz.root

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import de.obvatec.feuerwehr.atemschutz.FreshAppRule
import de.obvatec.feuerwehr.atemschutz.R
import de.obvatec.feuerwehr.atemschutz.data.local.MonitoringSessionEntity
import de.obvatec.feuerwehr.atemschutz.domain.PressureMilestone
import de.obvatec.feuerwehr.atemschutz.standalone.MainActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/** Archiving the running Einsatz, and the contrast scheme that belongs to one Einsatz. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RootArchiveTest {
    /**
     * This is not a rule by itself: the chain below makes FreshAppRule the outer rule, so it
     * starts before the activity launches and ends after it.
     */
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(FreshAppRule()).around(compose)

    /**
     * Each access builds a new AtemschutzRepository through repo().
     */
    private val dao get() = repo().dao

    private fun startedSession(): MonitoringSessionEntity {
        compose.onNodeWithText(str(R.string.atemschutz_understood)).performClick()
        var session: MonitoringSessionEntity? = null
        // The lambda stores the session it read, so the object returned is the one that ended the
        // wait.
        compose.waitFor { session = runBlocking { dao.requireActiveSession() }; session != null }
        return session!!
    }

    private fun exists(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    @Test
    @Config(qualifiers = "w1280dp-h800dp")
    fun archiveAsksListsActiveSquadsAndOpensAFreshEinsatz() {
        val old = startedSession()
        runBlocking {
            // Squad 1 is out, squad 2 has come back, squad 3 has not started.
            repo().recordMilestone(old.id, 0, PressureMilestone.BEGIN, 300, 300)
            // Squad index 1 gets every milestone in enum order, with pressure falling by 50 bar
            // per step from 300.
            for ((i, m) in PressureMilestone.entries.withIndex()) repo().recordMilestone(old.id, 1, m, 300 - 50 * i, 300 - 50 * i)
        }
        // The bullet lines as the confirm dialog lists squads, for Trupp 1 to 3.
        val (one, two, three) = (1..3).map { "• " + str(R.string.atemschutz_trupp_short, it) }

        // Tablet: the text button in the top bar. "Zurück" leaves the Einsatz running.
        compose.onNodeWithText(str(R.string.atemschutz_session_archive)).performClick()
        compose.onNodeWithText(str(R.string.atemschutz_archive_confirm_title)).assertExists()
        // The list fills asynchronously; only squad 1, which is still running, is listed, and
        // squad 2 with all its milestones is not.
        compose.waitFor { exists(one) && !exists(two) }
        compose.onNodeWithText(str(R.string.atemschutz_finish_running)).assertExists()
        assertFalse(exists(three))
        compose.onNodeWithText(str(R.string.atemschutz_back)).performClick()
        compose.onNodeWithText(str(R.string.atemschutz_archive_confirm_title)).assertDoesNotExist()
        // Back must leave the same session active.
        assertEquals(old.id, runBlocking { dao.requireActiveSession() }?.id)

        compose.onNodeWithText(str(R.string.atemschutz_session_archive)).performClick()
        compose.onNodeWithText(str(R.string.atemschutz_archive_confirm_ok)).performClick()
        // Waits for an active session whose id differs from the archived one.
        compose.waitFor { runBlocking { dao.requireActiveSession() }?.id.let { it != null && it != old.id } }
        val fresh = runBlocking { dao.requireActiveSession()!! }
        assertTrue(runBlocking { dao.session(old.id) }!!.archived)
        // The fresh Einsatz starts with no squad begun.
        assertTrue(runBlocking { dao.squadsSnapshot(fresh.id) }.all { it.millisBegin == null })
        compose.waitFor { ShadowToast.getTextOfLatestToast() == str(R.string.atemschutz_finish_done) }
        // The fresh Einsatz has nothing running, so there is no warning any more.
        compose.onNodeWithText(str(R.string.atemschutz_session_archive)).performClick()
        compose.onNodeWithText(str(R.string.atemschutz_finish_running)).assertDoesNotExist()
    }

    @Test
    fun contrastSwitchesSchemeAndStaysWithItsEinsatz() {
        val first = startedSession()
        compose.waitForIdle()
        // Samples 10 dp from the left and 8 dp above the bottom; isDark needs an RGB sum below
        // 270, so the light scheme fails it.
        assertFalse(isDark(pixelNearBottom(compose.activity, 10)))

        compose.onNodeWithContentDescription(str(R.string.atemschutz_contrast_dark)).performClick()
        // The choice is stored on the session row, which is why it survives the recreate below.
        compose.waitFor { runBlocking { dao.session(first.id) }!!.contrastDark }
        compose.waitFor { isDark(pixelNearBottom(compose.activity, 10)) }

        compose.activityRule.scenario.recreate()
        compose.waitForIdle()
        assertTrue("kept after a restart", isDark(pixelNearBottom(compose.activity, 10)))

        // Compact: the archive icon in the top bar. The next Einsatz starts in the normal scheme.
        compose.onNodeWithContentDescription(str(R.string.atemschutz_session_archive)).performClick()
        compose.onNodeWithText(str(R.string.atemschutz_archive_confirm_ok)).performClick()
        compose.waitFor { runBlocking { dao.requireActiveSession() }?.id != first.id }
        // The new session shows the light scheme again, so the choice did not carry over from the
        // archived one.
        compose.waitFor { !isDark(pixelNearBottom(compose.activity, 10)) }
    }
}

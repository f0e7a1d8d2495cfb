/*
 * Starts MainActivity under Robolectric and checks the disclaimer and the notification-permission
 * request across activity recreations. It then walks every rail destination, on both a compact and
 * a tablet window. Recreations keep the app's storage, so what each start shows depends on the
 * stored disclaimer flag and on the granted permission.
 */
package de.obvatec.feuerwehr.atemschutz.root

import android.Manifest
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import de.obvatec.feuerwehr.atemschutz.FreshAppRule
import de.obvatec.feuerwehr.atemschutz.R
import de.obvatec.feuerwehr.atemschutz.data.AtemschutzPreferenceStore
import de.obvatec.feuerwehr.atemschutz.standalone.MainActivity
import de.obvatec.feuerwehr.atemschutz.ui.navigation.AtemschutzDestination
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The start (disclaimer, permission ask, top bar, rail) and Help, on compact and tablet windows. */
@RunWith(RobolectricTestRunner::class)
class RootNavigationTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(FreshAppRule()).around(compose)

    private val disclaimer get() = str(R.string.atemschutz_disclaimer_title)

    @Test
    fun disclaimerShowsUntilAcceptedAndNotificationsAreAskedFor() {
        compose.waitForIdle()
        compose.onNodeWithText(disclaimer).assertExists()
        // Robolectric records the last permission request; POST_NOTIFICATIONS is expected to be
        // its only permission.
        val asked = shadowOf(compose.activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), asked?.requestedPermissions?.toList())

        // Not accepted: the next start shows it again.
        compose.activityRule.scenario.recreate()
        compose.waitForIdle()
        compose.onNodeWithText(disclaimer).assertExists()

        compose.onNodeWithText(str(R.string.atemschutz_understood)).performClick()
        // Polls until the acceptance has reached the preference store.
        compose.waitFor { runBlocking { AtemschutzPreferenceStore(appContext).isDisclaimerAccepted() } }
        compose.onNodeWithText(disclaimer).assertDoesNotExist()

        // Accepted and the permission granted: the next start neither shows the disclaimer nor asks.
        shadowOf(compose.activity.application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        compose.activityRule.scenario.recreate()
        compose.waitForIdle()
        compose.onNodeWithText(disclaimer).assertDoesNotExist()
        // No request was made on this start.
        assertNull(shadowOf(compose.activity).lastRequestedPermission)
    }

    @Test
    fun compactRailSwitchesDestinationsAndTopBarNamesThem() = railSwitchesDestinations()

    @Test
    @Config(qualifiers = "w1280dp-h800dp")
    fun tabletRailSwitchesDestinationsAndTopBarNamesThem() = railSwitchesDestinations()

    /**
     * Shared by the compact test (Robolectric's default window) and the tablet test; it begins by
     * accepting the disclaimer.
     */
    private fun railSwitchesDestinations() {
        compose.onNodeWithText(str(R.string.atemschutz_understood)).performClick()
        // Monitoring is the destination shown first.
        compose.topBarNodes(str(R.string.atemschutz_nav_monitoring)).assertCountEquals(1)
        // From the end backwards, so that every tap changes the shown destination.
        for (dest in AtemschutzDestination.entries.reversed()) {
            // The rail shows the short label, while the top bar shows the full labelRes.
            compose.openRail(str(dest.shortLabelRes))
            for (other in AtemschutzDestination.entries) {
                val inBar = compose.topBarNodes(str(other.labelRes)).fetchSemanticsNodes().size
                // Only the shown destination's full label appears in the top bar, exactly once.
                assertEquals("$dest shown, top bar names ${other.name}", if (other == dest) 1 else 0, inBar)
            }
            if (dest == AtemschutzDestination.HELP) {
                // Help lists the legal hints.
                for (hint in listOf(R.string.atemschutz_disclaimer_short, R.string.atemschutz_privacy_notice,
                    R.string.atemschutz_alarm_reliability)) {
                    compose.onNodeWithText(str(hint)).assertExists()
                }
            }
        }
    }
}

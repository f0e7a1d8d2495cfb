/*
 * Launches MainActivity once on a fresh app, prints every screen text, and saves a PNG of all
 * windows to target/screen-start.png. It then checks that the disclaimer dialog and the first
 * squad panel are both in the tree. NATIVE graphics mode is what lets writeScreen render real
 * pixels.
 */
package de.obvatec.feuerwehr.atemschutz

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import de.obvatec.feuerwehr.atemschutz.standalone.MainActivity
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** The app's start, as the README runs it: prints the texts of the first screen and writes a picture of it. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainActivityStartTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(FreshAppRule()).around(compose)

    @Test
    fun firstStartShowsDisclaimerOverMonitoring() {
        // Lets the first composition settle before the texts are read.
        compose.waitForIdle()
        val texts = compose.screenTexts()
        println("Screen texts:\n" + texts.joinToString("\n") { "  $it" })
        // writeScreen draws the window views, so it runs on the UI thread.
        compose.runOnUiThread { writeScreen(File("target/screen-start.png")) }
        assertTrue("disclaimer shows", "Haftungshinweis" in texts)
        assertTrue("monitoring behind it", "Atemschutztrupp 1" in texts)
    }
}

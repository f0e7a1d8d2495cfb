package de.obvatec.feuerwehr.atemschutz.root

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.SemanticsNodeInteractionCollection
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import de.obvatec.feuerwehr.atemschutz.data.AtemschutzRepository
import org.robolectric.shadows.ShadowLooper

val appContext get() = ApplicationProvider.getApplicationContext<android.app.Application>()

fun str(id: Int, vararg args: Any): String = appContext.getString(id, *args)

/** Waits for the app's IO coroutines to make [done] true, pumping the main looper meanwhile. */
fun ComposeTestRule.waitFor(done: () -> Boolean) = waitUntil(30_000) {
    ShadowLooper.idleMainLooper()
    done()
}

/** Nodes with exactly [text] in the top bar (the upper 80 dp of the activity window). */
fun ComposeTestRule.topBarNodes(text: String): SemanticsNodeInteractionCollection =
    onAllNodes(hasText(text) and TopBarMatcher, useUnmergedTree = true)

private val TopBarMatcher = androidx.compose.ui.test.SemanticsMatcher("in top bar") { node ->
    node.boundsInRoot.top < 80 * appContext.resources.displayMetrics.density && node.boundsInRoot.height > 0
}

/** Taps the rail entry labelled [shortLabel]. */
fun ComposeTestRule.openRail(shortLabel: String) {
    onAllNodes(hasText(shortLabel) and isSelectable()).onFirst().performClick()
    waitForIdle()
}

/** The colour a user sees at ([xDp], bottom − 8 dp) of the activity window, as ARGB. */
fun pixelNearBottom(activity: Activity, xDp: Int): Int {
    val view = activity.window.decorView
    val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
    view.draw(Canvas(bitmap))
    val d = activity.resources.displayMetrics.density
    return bitmap.getPixel((xDp * d).toInt(), view.height - (8 * d).toInt())
}

fun isDark(argb: Int) = (argb shr 16 and 0xFF) + (argb shr 8 and 0xFF) + (argb and 0xFF) < 3 * 90

fun repo() = AtemschutzRepository(appContext)

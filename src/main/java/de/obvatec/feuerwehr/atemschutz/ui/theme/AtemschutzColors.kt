package de.obvatec.feuerwehr.atemschutz.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Fixed app colours. They are dark enough to carry white text (stamp buttons, top bar) and stay
 * readable as text on light and on the dark contrast background.
 */
object AtemschutzColors {
    val FeuerwehrRot = Color(0xFFC62828)

    // Milestones: one hue each, so the stamp buttons and the timeline tell them apart.
    val milestoneBegin = Color(0xFF1565C0)
    val milestoneGoal = Color(0xFF2E7D32)
    val milestoneQuery = Color(0xFF6A1B9A)
    val milestoneRetreat = Color(0xFFE65100)
    val milestoneEnd = Color(0xFF455A64)

    // Squad states.
    val squadActive = Color(0xFF2E7D32)
    val squadEnded = Color(0xFF757575)
    val squadIdle = Color(0xFF1976D2)
    val squadRetreat = Color(0xFFE65100)
}

/** Foreground for screen content: white in the dark contrast mode, else the theme's onSurface. */
@Composable
fun contentFg(contrastDark: Boolean): Color =
    if (contrastDark) Color.White else MaterialTheme.colorScheme.onSurface

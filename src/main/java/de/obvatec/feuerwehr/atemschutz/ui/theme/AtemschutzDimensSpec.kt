/*
 * Holds one set of layout dimensions with the same fields AtemschutzDimens reads, plus Compact and
 * Tablet presets.
 */
package de.obvatec.feuerwehr.atemschutz.ui.theme

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

internal data class AtemschutzDimensSpec(
    val touchMin: Dp,
    val stampButtonHeight: Dp,
    val railWidth: Dp,
    val contentPadding: Dp,
    val squadGap: Dp,
    val sectionSpacing: Dp,
    val spaceSm: Dp = 8.dp,
) {
    companion object {
        /**
         * Compact leaves out spaceSm, so it takes the 8 dp default.
         */
        val Compact = AtemschutzDimensSpec(
            touchMin = 48.dp,
            stampButtonHeight = 56.dp,
            railWidth = 88.dp,
            contentPadding = 16.dp,
            squadGap = 12.dp,
            sectionSpacing = 10.dp,
        )

        /**
         * Compared with Compact, Tablet raises touchMin (56 vs 48 dp) and squadGap (16 vs 12 dp)
         * but lowers stampButtonHeight (50 vs 56 dp) and sectionSpacing (6 vs 10 dp);
         * contentPadding and spaceSm stay the same.
         */
        val Tablet = AtemschutzDimensSpec(
            touchMin = 56.dp,
            stampButtonHeight = 50.dp,
            railWidth = 104.dp,
            contentPadding = 16.dp,
            squadGap = 16.dp,
            sectionSpacing = 6.dp,
        )
    }
}

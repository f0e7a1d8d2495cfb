/*
 * Supplies layout sizes to composables by reading them from LocalAtemschutzDimens, so each value
 * comes from whatever spec is current at the call site rather than a fixed constant.
 */
package de.obvatec.feuerwehr.atemschutz.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp

object AtemschutzDimens {

    val touchMin: Dp
        @Composable get() = LocalAtemschutzDimens.current.touchMin

    val stampButtonHeight: Dp
        @Composable get() = LocalAtemschutzDimens.current.stampButtonHeight

    val railWidth: Dp
        @Composable get() = LocalAtemschutzDimens.current.railWidth

    val contentPadding: Dp
        @Composable get() = LocalAtemschutzDimens.current.contentPadding

    val squadGap: Dp
        @Composable get() = LocalAtemschutzDimens.current.squadGap

    val sectionSpacing: Dp
        @Composable get() = LocalAtemschutzDimens.current.sectionSpacing

    val spaceSm: Dp
        @Composable get() = LocalAtemschutzDimens.current.spaceSm
}

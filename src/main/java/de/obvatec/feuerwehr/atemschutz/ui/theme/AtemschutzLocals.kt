package de.obvatec.feuerwehr.atemschutz.ui.theme

import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.staticCompositionLocalOf

/** True in the tablet layout; provided by AtemschutzFeatureRoot. */
val LocalAtemschutzTablet = compositionLocalOf { false }

/** Dimensions of the current layout; provided by AtemschutzFeatureRoot, read by [AtemschutzDimens]. */
internal val LocalAtemschutzDimens = staticCompositionLocalOf { AtemschutzDimensSpec.Compact }

package de.obvatec.feuerwehr.atemschutz

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import de.obvatec.feuerwehr.atemschutz.ui.navigation.AtemschutzDestination

internal class AtemschutzRailLabel(
    private val dest: AtemschutzDestination,
    private val tablet: Boolean,
) {
    @Composable
    fun Content() {
        // Tablets use labelLarge, all other layouts labelMedium; the text is always the
        // destination's short label.
        Text(
            text = stringResource(dest.shortLabelRes),
            style = if (tablet) MaterialTheme.typography.labelLarge else MaterialTheme.typography.labelMedium,
        )
    }
}

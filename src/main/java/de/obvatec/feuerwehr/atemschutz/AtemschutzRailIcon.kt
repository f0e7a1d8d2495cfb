package de.obvatec.feuerwehr.atemschutz

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

import de.obvatec.feuerwehr.atemschutz.ui.navigation.AtemschutzDestination

internal class AtemschutzRailIcon(
    private val dest: AtemschutzDestination,
) {
    @Composable
    fun Content() {
        // contentDescription is null, so screen readers announce nothing for the icon itself.
        Icon(
            imageVector = dest.icon,
            contentDescription = null,
        )
    }
}

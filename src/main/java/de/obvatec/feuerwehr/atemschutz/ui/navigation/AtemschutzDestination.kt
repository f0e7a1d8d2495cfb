/*
 * Lists the fixed set of navigation destinations, each giving a full label and a short label as
 * string resource IDs plus an outlined Material icon.
 */
package de.obvatec.feuerwehr.atemschutz.ui.navigation

import androidx.annotation.StringRes
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Groups
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.Inventory2
import androidx.compose.material.icons.outlined.MonitorHeart
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.ui.graphics.vector.ImageVector

import de.obvatec.feuerwehr.atemschutz.R

enum class AtemschutzDestination(
    @param:StringRes val labelRes: Int,
    @param:StringRes val shortLabelRes: Int,
    val icon: ImageVector,
) {
    /**
     * Declaration order sets each constant's ordinal and the order of entries, so reordering these
     * lines changes both.
     */
    MONITORING(R.string.atemschutz_nav_monitoring, R.string.atemschutz_nav_monitoring_short, Icons.Outlined.MonitorHeart),
    PERSONNEL(R.string.atemschutz_nav_personnel, R.string.atemschutz_nav_personnel_short, Icons.Outlined.Groups),
    ALARMS(R.string.atemschutz_nav_alarms, R.string.atemschutz_nav_alarms_short, Icons.Outlined.Notifications),
    ARCHIVE(R.string.atemschutz_nav_archive, R.string.atemschutz_nav_archive_short, Icons.Outlined.Inventory2),
    HELP(R.string.atemschutz_nav_help, R.string.atemschutz_nav_help_short, Icons.Outlined.Info),
}

/*
 * Thin composable that renders the monitoring tab by passing the view model and modifier unchanged
 * to MonitoringScreen.
 */
package de.obvatec.feuerwehr.atemschutz.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import de.obvatec.feuerwehr.atemschutz.ui.monitoring.MonitoringScreen

/**
 * Monitoring-Tab der Atemschutzseite.
 */
@Composable
fun MonitoringFormTab(vm: AtemschutzViewModel, modifier: Modifier = Modifier) {
    MonitoringScreen(vm, modifier)
}

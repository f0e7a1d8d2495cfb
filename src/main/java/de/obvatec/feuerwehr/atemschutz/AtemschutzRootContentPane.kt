package de.obvatec.feuerwehr.atemschutz

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier

import de.obvatec.feuerwehr.atemschutz.ui.AlarmRulesTab
import de.obvatec.feuerwehr.atemschutz.ui.AtemschutzViewModel
import de.obvatec.feuerwehr.atemschutz.ui.LegalHintsTab
import de.obvatec.feuerwehr.atemschutz.ui.MonitoringFormTab
import de.obvatec.feuerwehr.atemschutz.ui.PersonnelTab
import de.obvatec.feuerwehr.atemschutz.ui.archive.ArchiveScreen
import de.obvatec.feuerwehr.atemschutz.ui.navigation.AtemschutzDestination

/**
 * Content area: the navigation rail on the left, the selected destination's tab filling the rest
 * of the row.
 */
internal class AtemschutzRootContentPane(
    private val tablet: Boolean,
    private val vm: AtemschutzViewModel,
    private val requestExactAlarm: () -> Unit,
    private val destinationDelegate: State<AtemschutzDestination>,
) {
    @Composable
    fun Content(pad: PaddingValues) {
        // Padding comes before fillMaxSize, so the row fills only the area inside the given
        // insets.
        Row(Modifier.padding(pad).fillMaxSize()) {
            val destination by destinationDelegate
            // Selecting in the rail only informs the view model; the tab switches once
            // destinationDelegate changes.
            AtemschutzRail(
                dest = destination,
                tablet = tablet,
                onSelect = { vm.selectDestination(it) },
            )
            when (destinationDelegate.value) {
                AtemschutzDestination.MONITORING -> {
                    MonitoringFormTab(vm, Modifier.fillMaxSize())
                }
                AtemschutzDestination.PERSONNEL -> {
                    PersonnelTab(vm, Modifier.fillMaxSize())
                }
                // Only the alarms tab receives the exact-alarm permission callback; Help gets no
                // view model.
                AtemschutzDestination.ALARMS -> {
                    AlarmRulesTab(
                        vm = vm,
                        modifier = Modifier.fillMaxSize(),
                        exactAlarmPermissionCallback = requestExactAlarm,
                    )
                }
                AtemschutzDestination.ARCHIVE -> {
                    ArchiveScreen(vm, Modifier.fillMaxSize())
                }
                AtemschutzDestination.HELP -> {
                    LegalHintsTab(Modifier.fillMaxSize())
                }
            }
        }
    }
}

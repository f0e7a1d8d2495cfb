package de.obvatec.feuerwehr.atemschutz

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue

import de.obvatec.feuerwehr.atemschutz.data.MonitoringBoard
import de.obvatec.feuerwehr.atemschutz.ui.AtemschutzViewModel
import de.obvatec.feuerwehr.atemschutz.ui.navigation.AtemschutzDestination

/**
 * Top bar chooser: tablets get the bar with the board and Einsatz editing, compact screens a bar
 * without either.
 */
internal class AtemschutzRootContentBody(
    private val tablet: Boolean,
    private val dark: Boolean,
    private val einsatzEditOpen: MutableState<Boolean>,
    private val vm: AtemschutzViewModel,
    private val boardDelegate: State<MonitoringBoard>,
    private val destinationDelegate: State<AtemschutzDestination>,
    private val archiveConfirmOpen: MutableState<Boolean>,
) {
    @Composable
    fun Content() {
        // The contrast toggle sends the opposite of dark as held by this instance; archive only
        // sets the confirmation flag.
        if (tablet) {
            // board is read only in this branch, so only the tablet bar recomposes when the board
            // changes.
            val board by boardDelegate
            val destination by destinationDelegate
            TabletTopBar(
                board = board,
                destination = destination,
                dark = dark,
                onEditEinsatz = { einsatzEditOpen.value = true },
                onToggleContrast = { vm.setContrast(!dark) },
                onArchive = { archiveConfirmOpen.value = true },
            )
        } else {
            val destination by destinationDelegate
            CompactTopBar(
                destination = destination,
                dark = dark,
                onToggleContrast = { vm.setContrast(!dark) },
                onArchive = { archiveConfirmOpen.value = true },
            )
        }
    }
}

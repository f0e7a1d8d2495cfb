package de.obvatec.feuerwehr.atemschutz.ui.monitoring

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import de.obvatec.feuerwehr.atemschutz.data.SquadWithRounds
import de.obvatec.feuerwehr.atemschutz.data.local.PersonnelEntity
import de.obvatec.feuerwehr.atemschutz.data.local.SquadEntity
import de.obvatec.feuerwehr.atemschutz.domain.AbfrageReferenzZeitpunkt
import de.obvatec.feuerwehr.atemschutz.ui.AtemschutzViewModel
import de.obvatec.feuerwehr.atemschutz.ui.theme.AtemschutzColors

private val TableCardPadding = 26.dp
private val TableRowPitch = 22.dp

/**
 * Order matters: an end time wins over retreat, and retreat over begin, so a squad with both begin
 * and end set shows as ENDED.
 */
private fun SquadEntity.displayState(): SquadDisplayState = when {
    millisEnd != null -> SquadDisplayState.ENDED
    millisRetreat != null -> SquadDisplayState.RETREAT
    millisBegin != null -> SquadDisplayState.ACTIVE
    else -> SquadDisplayState.READY
}

private fun SquadDisplayState.color(): Color = when (this) {
    SquadDisplayState.READY -> AtemschutzColors.squadIdle
    SquadDisplayState.ACTIVE -> AtemschutzColors.squadActive
    SquadDisplayState.RETREAT -> AtemschutzColors.squadRetreat
    SquadDisplayState.ENDED -> AtemschutzColors.squadEnded
}

/**
 * Eine Trupp-Spalte der Tablet-Ansicht. Der Rahmen nutzt die Status­farbe;
 * die Eindeutigkeit der Trupps (farblich) kommt vom Kartenkopf ([tint]).
 */
@Composable
fun TabletSquadColumn(
    reportId: Long,
    sw: SquadWithRounds,
    personnel: List<PersonnelEntity>,
    vm: AtemschutzViewModel,
    abfragenReferenz: AbfrageReferenzZeitpunkt,
    nowMillis: Long,
    tint: Color,
    modifier: Modifier = Modifier,
    /** Trupp-Nummern, die an den Bearbeitungsdialog weitergereicht werden. */
    duplicateIndices: Set<String> = emptySet(),
) {
    val squad = sw.squad
    val state = squad.displayState()
    val stateColor = state.color()
    var showAllValues by remember(reportId, squad.squadIndex) { mutableStateOf(false) }
    // Only the edit dialog is saveable and survives recreation. The other dialogs reset. Keys on
    // report and squad index reset all three when the column shows another squad.
    var editSquad by rememberSaveable(reportId, squad.squadIndex) { mutableStateOf(false) }
    // Ein Tipp auf einen Wert der Karte öffnet dessen Notiz zum Bearbeiten.
    var noteTarget by remember(reportId, squad.squadIndex) { mutableStateOf<NoteTarget?>(null) }

    val shape = RoundedCornerShape(12.dp)
    // A ready squad gets a faint border so active, retreating and ended squads stand out.
    val borderAlpha = if (state == SquadDisplayState.READY) 0.4f else 0.9f
    Surface(
        modifier = modifier, shape = shape, tonalElevation = 2.dp,
        border = BorderStroke(3.dp, stateColor.copy(alpha = borderAlpha)),
    ) {
        TabletSquadColumnContent(
            squad, state, stateColor, tint, vm, reportId, sw,
            abfragenReferenz, nowMillis, onEditSquad = { editSquad = true },
            onShowAll = { showAllValues = true }, onNoteClick = { noteTarget = it },
        )
    }

    if (showAllValues) {
        AllValuesDialog(
            sw, onNoteClick = { noteTarget = it }, onDismiss = { showAllValues = false },
        )
    }
    // Stamp notes are stored by report, squad index and round index. Query notes are stored by
    // their own id. Saving also closes the dialog.
    noteTarget?.let { target ->
        NoteEditDialog(target, onDismiss = { noteTarget = null }, onSave = { text ->
            when (target) {
                is NoteTarget.Stamp -> vm.updateRoundNote(
                    reportId, squad.squadIndex, target.milestone.roundIndex, text,
                )
                is NoteTarget.Query -> vm.updateQueryNote(target.id, text)
            }
            noteTarget = null
        })
    }
    // The dialog gets the duplicate squad numbers and closes only after the update has been handed
    // to the view model.
    if (editSquad) {
        SquadEditDialog(
            squad = squad, personnel = personnel, duplicateIndices = duplicateIndices,
            onDismiss = { editSquad = false },
            onSave = { vm.updateSquad(it); editSquad = false },
        )
    }
}

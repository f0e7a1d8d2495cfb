package de.obvatec.feuerwehr.atemschutz.ui.monitoring

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import de.obvatec.feuerwehr.atemschutz.R
import de.obvatec.feuerwehr.atemschutz.data.local.PersonnelEntity
import de.obvatec.feuerwehr.atemschutz.data.local.SquadEntity
import de.obvatec.feuerwehr.atemschutz.data.squadShortLabel
import de.obvatec.feuerwehr.atemschutz.ui.NoteField
import de.obvatec.feuerwehr.atemschutz.ui.components.PersonnelNameDropdown
import de.obvatec.feuerwehr.atemschutz.ui.theme.atemschutzDialogProperties
import de.obvatec.feuerwehr.atemschutz.ui.theme.atemschutzDialogWidth

/**
 * Edits a working copy of one squad's fields. The caller only receives a squad through onSave from
 * the confirm button; dismissing drops all edits.
 */
@Composable
private fun SquadEditDialog(
    squad: SquadEntity,
    personnel: List<PersonnelEntity>,
    excludedNames: Set<String>,
    onDismiss: () -> Unit,
    onSave: (SquadEntity) -> Unit,
) {
    // Every draft field is keyed on sessionId and squadIndex. Edits survive recomposition and
    // saved-state restore, and they reset only when the dialog shows a different squad. A changed
    // squad with the same keys keeps the old draft.
    val nameState = rememberSaveable(squad.sessionId, squad.squadIndex) { mutableStateOf(squad.squadName) }
    val rufState = rememberSaveable(squad.sessionId, squad.squadIndex) { mutableStateOf(squad.rufgruppe) }
    val tmState = rememberSaveable(squad.sessionId, squad.squadIndex) { mutableStateOf(squad.tmDisplay) }
    val tfState = rememberSaveable(squad.sessionId, squad.squadIndex) { mutableStateOf(squad.tfDisplay) }
    // Nullable numbers are edited as text. Null starts as a blank field rather than the text
    // "null", so conversion back to numbers happens on confirm.
    val zbState = rememberSaveable(squad.sessionId, squad.squadIndex) {
        mutableStateOf(squad.zielBar?.toString() ?: "")
    }
    val rbState = rememberSaveable(squad.sessionId, squad.squadIndex) {
        mutableStateOf(squad.rueckBar?.toString() ?: "")
    }
    val rmState = rememberSaveable(squad.sessionId, squad.squadIndex) {
        mutableStateOf(squad.rueckNachMin?.toString() ?: "")
    }
    val amState = rememberSaveable(squad.sessionId, squad.squadIndex) {
        mutableStateOf(squad.abfrageMin?.toString() ?: "")
    }
    val noteState = rememberSaveable(squad.sessionId, squad.squadIndex) { mutableStateOf(squad.noteText) }

    // The width leaves room for the crew and limits columns side by side.
    AlertDialog(
        onDismissRequest = onDismiss,
        modifier = Modifier.atemschutzDialogWidth(820.dp),
        properties = atemschutzDialogProperties(),
        title = { Text(stringResource(R.string.atemschutz_edit_trupp, squadShortLabel(squad))) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                SquadNameField(value = nameState.value, onValueChange = { nameState.value = it }, squad.squadIndex)
                // Equal weights split the row evenly between crew and limits.
                Row(horizontalArrangement = Arrangement.spacedBy(24.dp)){
                    Column(modifier = Modifier.weight(1f),
                        verticalArrangement = Arrangement.spacedBy(8.dp)){
                        Text(
                            stringResource(R.string.atemschutz_section_crew),
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.titleSmall,
                        )

                        OutlinedTextField(
                            value = rufState.value,
                            onValueChange = { rufState.value = it },
                            label = { Text(stringResource(R.string.atemschutz_ruf_gruppe)) },
                            modifier = Modifier.fillMaxWidth(),
                            singleLine = true,
                        )
                        // Adds the name currently typed for TF to the exclusions, so one person
                        // cannot fill both crew slots. Trimming keeps surrounding spaces from
                        // getting past the check. The exclusion is recomputed on every keystroke
                        // in either field.
                        PersonnelNameDropdown(
                            value = tmState.value,
                            onValueChange = { tmState.value = it },
                            label = { Text(stringResource(R.string.atemschutz_tm)) },
                            personnel = personnel,
                            excludedNames = excludedNames + tfState.value.trim(),
                        )
                        // Mirror of the TM dropdown: excludes the current TM name.
                        PersonnelNameDropdown(
                            value = tfState.value,
                            onValueChange = { tfState.value = it },
                            label = { Text(stringResource(R.string.atemschutz_tf)) },
                            personnel = personnel,
                            excludedNames = excludedNames + tmState.value.trim(),
                        )
                    }
                    Column(modifier = Modifier.weight(1f),
                        verticalArrangement = Arrangement.spacedBy(8.dp)){
                        Text(
                            stringResource(R.string.atemschutz_section_limits),
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.titleSmall,
                        )

                        // Goal and retreat pressures sit in one row so the two bar limits line up
                        // together.
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)){
                            LimitField(
                                value = zbState.value,
                                onValueChange = { zbState.value = it },
                                label = stringResource(R.string.atemschutz_goal_bar),
                                modifier = Modifier.weight(1f))
                           LimitField(
                               value = rbState.value,
                               onValueChange = { rbState.value = it },
                               label = stringResource(R.string.atemschutz_retreat_bar),
                               modifier = Modifier.weight(1f))
                        }
                        // Retreat-after and query interval are the time limits, kept in a row
                        // apart from the pressure limits.
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)){
                            LimitField(
                                value = rmState.value,
                                onValueChange = { rmState.value = it },
                                label = stringResource(R.string.atemschutz_retreat_after),
                                modifier = Modifier.weight(1f))
                                LimitField(
                                    value = amState.value,
                                    onValueChange = { amState.value = it },
                                    label = stringResource(R.string.atemschutz_query_min),
                                    modifier = Modifier.weight(1f))
                            }
                        }

                    }
                // Sits outside the two-column row, so the note spans the full dialog width.
                NoteField(
                    value = noteState.value,
                    onValueChange = { noteState.value = it },
                    label = stringResource(R.string.atemschutz_note_squad),
                )
            }
        },
        confirmButton = {
            SquadEditConfirmButton(
                onSave = onSave,
                nameState = nameState,
                rufState = rufState,
                tmState = tmState,
                tfState = tfState,
                zbState = zbState,
                rbState = rbState,
                rmState = rmState,
                amState = amState,
                noteState = noteState,
                squad = squad,
            )
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text(stringResource(R.string.dismiss_label)) }
        },
    )
}

/*
 * Shows a dialog that edits the incident details of the board's current session: incident number,
 * location, section, supervisor and a note. Each field starts from the stored session value and is
 * edited in local saveable state, so the board is untouched until the caller handles onSave. The
 * confirm button hands all five values to onSave with surrounding whitespace trimmed. The dialog
 * never hides itself, so the caller must stop composing it in onSave and onDismiss.
 */
package de.obvatec.feuerwehr.atemschutz.ui.monitoring

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.Button
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import de.obvatec.feuerwehr.atemschutz.R
import de.obvatec.feuerwehr.atemschutz.data.MonitoringBoard
import de.obvatec.feuerwehr.atemschutz.ui.NoteField
import de.obvatec.feuerwehr.atemschutz.ui.theme.atemschutzDialogProperties
import de.obvatec.feuerwehr.atemschutz.ui.theme.atemschutzDialogWidth

/**
 * onSave gets its values in the same order the fields appear on screen. Its last parameter is
 * called notes, but it carries noteText. The save handler has no check, so blank or
 * whitespace-only fields arrive as empty strings.
 */
@Composable
fun EinsatzEditDialog(
    board: MonitoringBoard,
    onDismiss: () -> Unit,
    onSave: (
        incidentNumber: String,
        locationText: String,
        sectionText: String,
        supervisorText: String,
        notes: String,
    ) -> Unit,
) {
    // The session is read again on each recomposition, but it only seeds the fields below, through
    // their initializers.
    val session = board.session
    // Keying rememberSaveable on session.id keeps edits across recomposition and configuration
    // changes, and resets them when a different session is shown. If the same session's values
    // change while the dialog is open, the fields keep the user's edits and do not show the new
    // values.
    var incidentNumber by rememberSaveable(session.id) { mutableStateOf(session.incidentNumber) }
    var locationText by rememberSaveable(session.id) { mutableStateOf(session.locationText) }
    var sectionText by rememberSaveable(session.id) { mutableStateOf(session.sectionText) }
    var supervisorText by rememberSaveable(session.id) { mutableStateOf(session.supervisorText) }
    var noteText by rememberSaveable(session.id) { mutableStateOf(session.noteText) }

    // The system dismiss request goes to the same onDismiss as the Cancel button, so both ways out
    // drop the local edits without saving.
    AlertDialog(
        modifier = Modifier.atemschutzDialogWidth(720.dp),
        properties = atemschutzDialogProperties(),
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.atemschutz_edit_einsatz)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Text(
                    text = stringResource(R.string.atemschutz_section_einsatz_hint),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                // Each row splits its width equally between two fields through weight(1f). Top
                // alignment keeps the pair lined up even if the fields differ in height.
                Row(
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    OutlinedTextField(
                        value = incidentNumber,
                        onValueChange = { incidentNumber = it },
                        label = { Text(stringResource(R.string.atemschutz_incident_nr)) },
                        singleLine = true,
                        modifier = Modifier.weight(1f),
                    )
                    OutlinedTextField(
                        value = locationText,
                        onValueChange = { locationText = it },
                        label = { Text(stringResource(R.string.atemschutz_location)) },
                        singleLine = true,
                        modifier = Modifier.weight(1f),
                    )
                }
                Row(
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    OutlinedTextField(
                        value = sectionText,
                        onValueChange = { sectionText = it },
                        label = { Text(stringResource(R.string.atemschutz_section)) },
                        singleLine = true,
                        modifier = Modifier.weight(1f),
                    )
                    OutlinedTextField(
                        value = supervisorText,
                        onValueChange = { supervisorText = it },
                        label = { Text(stringResource(R.string.atemschutz_supervisor)) },
                        singleLine = true,
                        modifier = Modifier.weight(1f),
                    )
                }
                // Unlike the four fields above, no singleLine flag is passed here. Its text is
                // trimmed at save like the others.
                NoteField(
                    value = noteText,
                    onValueChange = { noteText = it },
                    label = stringResource(R.string.atemschutz_note_einsatz),
                )
            }
        },
        confirmButton = {
            Button(
                onClick = {
                    onSave(
                        incidentNumber.trim(),
                        locationText.trim(),
                        sectionText.trim(),
                        supervisorText.trim(),
                        noteText.trim(),
                    )
                },
            ) { Text(stringResource(R.string.atemschutz_save)) }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text(stringResource(R.string.atemschutz_cancel)) }
        },
    )
}

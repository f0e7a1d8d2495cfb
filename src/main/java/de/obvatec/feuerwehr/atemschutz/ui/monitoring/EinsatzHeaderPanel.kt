/*
 * Shows a monitoring board's incident header as a collapsible card. A summary row shows the
 * incident number and location, and the expanded part has four single-line fields that edit local
 * drafts of the session's header values. The drafts are kept per session id and survive a
 * recreate. They reach the view model only when the save button calls persistHeader. When the
 * stored values change, an effect overwrites all four drafts, so any unsaved edits are lost at
 * that point.
 */
package de.obvatec.feuerwehr.atemschutz.ui.monitoring

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import de.obvatec.feuerwehr.atemschutz.R
import de.obvatec.feuerwehr.atemschutz.data.MonitoringBoard
import de.obvatec.feuerwehr.atemschutz.ui.AtemschutzViewModel
import de.obvatec.feuerwehr.atemschutz.ui.theme.AtemschutzSectionCard
import de.obvatec.feuerwehr.atemschutz.ui.theme.AtemschutzSectionTitle

@Composable
fun EinsatzHeaderPanel(
    board: MonitoringBoard,
    vm: AtemschutzViewModel,
    fg: Color,
    modifier: Modifier = Modifier,
) {
    val session = board.session
    // Every saveable here is keyed on session.id, so a board for another session drops the old
    // drafts and expanded flag and starts again from the new session's values, expanded.
    var expanded by rememberSaveable(session.id) { mutableStateOf(true) }
    var incident by rememberSaveable(session.id) { mutableStateOf(session.incidentNumber) }
    var location by rememberSaveable(session.id) { mutableStateOf(session.locationText) }
    var section by rememberSaveable(session.id) { mutableStateOf(session.sectionText) }
    var supervisor by rememberSaveable(session.id) { mutableStateOf(session.supervisorText) }
    // Reset the local edits whenever the stored header values change; the first run is skipped,
    // as the drafts start from those values or were restored after a recreate.
    val firstRun = remember { booleanArrayOf(true) }
    // Restarts whenever any one of the four stored values changes, for example after persistHeader
    // has stored new ones. All four drafts are then replaced, not only the field that changed.
    LaunchedEffect(session.incidentNumber, session.locationText, session.sectionText, session.supervisorText) {
        // The flag lives in a plain remembered array, so writing it triggers no recomposition. It
        // is not saveable, so after a recreate it starts as true again and the first run is
        // skipped once more.
        if (firstRun[0]) { firstRun[0] = false; return@LaunchedEffect }
        incident = session.incidentNumber
        location = session.locationText
        section = session.sectionText
        supervisor = session.supervisorText
    }
    Column(modifier = modifier) {
        AtemschutzSectionTitle(
            title = stringResource(R.string.atemschutz_section_einsatz),
            caption = stringResource(R.string.atemschutz_section_einsatz_hint),
        )
        AtemschutzSectionCard {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    // The summary reads the drafts, not the stored session, so it follows the
                    // typing before anything is saved. An empty or whitespace-only draft shows the
                    // placeholder text instead.
                    Text(incident.ifBlank { stringResource(R.string.atemschutz_incident_empty) }, style = MaterialTheme.typography.titleLarge, color = fg, fontWeight = FontWeight.Bold)
                    Text(location.ifBlank { stringResource(R.string.atemschutz_location_empty) }, color = fg)
                }
                // Only flips the local flag, and the flag survives a recreate because it is
                // saveable.
                IconButton(onClick = { expanded = !expanded }) {
                    Icon(if (expanded) Icons.Filled.ExpandLess else Icons.Filled.ExpandMore, contentDescription = null)
                }
            }
            // Collapsing only hides the fields. The drafts stay in state, so text typed before
            // collapsing is still there when the card is expanded again.
            AnimatedVisibility(expanded) {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                        OutlinedTextField(value = incident, onValueChange = { incident = it }, modifier = Modifier.weight(1f), label = { Text(stringResource(R.string.atemschutz_incident_nr)) }, singleLine = true)
                        OutlinedTextField(value = location, onValueChange = { location = it }, modifier = Modifier.weight(1f), label = { Text(stringResource(R.string.atemschutz_location)) }, singleLine = true)
                    }
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                        OutlinedTextField(value = section, onValueChange = { section = it }, modifier = Modifier.weight(1f), label = { Text(stringResource(R.string.atemschutz_section)) }, singleLine = true)
                        OutlinedTextField(value = supervisor, onValueChange = { supervisor = it }, modifier = Modifier.weight(1f), label = { Text(stringResource(R.string.atemschutz_supervisor)) }, singleLine = true)
                    }
                    Button(
                        onClick = { vm.persistHeader(incident, location, section, supervisor, null) },
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        Text(stringResource(R.string.atemschutz_save_meta))
                    }
                }
            }
        }
    }
}

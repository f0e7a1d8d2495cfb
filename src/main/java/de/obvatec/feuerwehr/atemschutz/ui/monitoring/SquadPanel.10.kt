package de.obvatec.feuerwehr.atemschutz.ui.monitoring

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import de.obvatec.feuerwehr.atemschutz.R
import de.obvatec.feuerwehr.atemschutz.ui.NoteField
import de.obvatec.feuerwehr.atemschutz.ui.theme.atemschutzDialogProperties
import de.obvatec.feuerwehr.atemschutz.ui.theme.atemschutzDialogWidth
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

@Composable
fun NoteEditDialog(
    target: NoteTarget,
    onDismiss: () -> Unit,
    onSave: (String) -> Unit,
) {
    // The draft is keyed by the target's string form, so it resets to that target's saved note
    // when the target changes and survives recreation otherwise.
    var text by rememberSaveable(target.toString()) { mutableStateOf(target.note) }
    val what = when (target) {
        is NoteTarget.Stamp -> milestoneLabel(target.milestone)
        is NoteTarget.Query -> stringResource(R.string.atemschutz_query_number, target.number)
    }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.atemschutz_note_edit_title, what)) },
        text = { NoteField(text, { text = it }, stringResource(R.string.atemschutz_note)) },
        confirmButton = { Button(onClick = { onSave(text.trim()) }) { Text(stringResource(R.string.common_save)) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.common_cancel)) } },
        properties = atemschutzDialogProperties(),
        modifier = Modifier.atemschutzDialogWidth(560.dp),
    )
}

/**
 * The zone is read once when this file is first loaded, so later changes to the device zone are
 * not picked up.
 */
private val Hm = DateTimeFormatter.ofPattern("HH:mm").withZone(ZoneId.systemDefault())
/**
 * Uses the 24-hour clock; epoch millisecond 0 in UTC gives "00:00".
 */
fun fmtClockHm(ms: Long): String = Hm.format(Instant.ofEpochMilli(ms))

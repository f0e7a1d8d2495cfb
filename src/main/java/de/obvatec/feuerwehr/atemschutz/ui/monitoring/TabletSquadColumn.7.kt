package de.obvatec.feuerwehr.atemschutz.ui.monitoring

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import de.obvatec.feuerwehr.atemschutz.R
import de.obvatec.feuerwehr.atemschutz.data.SquadWithRounds
import de.obvatec.feuerwehr.atemschutz.data.squadTitle
import de.obvatec.feuerwehr.atemschutz.ui.theme.atemschutzDialogProperties
import de.obvatec.feuerwehr.atemschutz.ui.theme.atemschutzDialogWidth

// Dialog listing every recorded pressure value of a squad in one scrollable table.
@Composable
private fun AllValuesDialog(
    sw: SquadWithRounds,
    onNoteClick: (NoteTarget) -> Unit,
    onDismiss: () -> Unit,
) {
    // Read once in composable scope and passed to the table as a plain colour, so the table text
    // uses the dialog surface's content colour.
    val fg = MaterialTheme.colorScheme.onSurface
    // OK and dismissing from outside both call onDismiss, so closing has no separate confirm
    // action. The width is raised to 720.dp for the table.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onDismiss) { Text(stringResource(R.string.atemschutz_dialog_ok)) }
        },
        properties = atemschutzDialogProperties(),
        title = { Text(stringResource(R.string.atemschutz_all_values_title, squadTitle(sw.squad))) },
        text = {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // The Column scrolls, so a long table stays inside the dialog while the OK button
                // remains reachable.
                PressureTimelineTable(
                    rounds = sw.rounds,
                    fgColor = fg,
                    isPressureMode = true,
                    queries = sw.queries,
                    onNoteClick = onNoteClick,
                    showSquadColumn = true,
                )
                // Inside the scroll area, so the hint follows the last row and scrolls with the
                // table.
                Text(
                    stringResource(R.string.atemschutz_all_values_hint),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        },
        modifier = Modifier.atemschutzDialogWidth(720.dp),
    )
}

package de.obvatec.feuerwehr.atemschutz.ui.monitoring

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import de.obvatec.feuerwehr.atemschutz.R
import de.obvatec.feuerwehr.atemschutz.ui.theme.AtemschutzColors
import de.obvatec.feuerwehr.atemschutz.ui.theme.AtemschutzDimens

/**
 * Tausch-Button.
 *
 * Öffnet vor dem Tausch einen Bestätigungsdialog; erst nach Bestätigung
 * wird [onConfirm] aufgerufen.
 */
@Composable
fun ReplaceSquadButton(
    squadLabel: String,
    onConfirm: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // rememberSaveable keeps the open dialog across configuration changes such as rotation; false
    // means no dialog is shown.
    var confirm by rememberSaveable { mutableStateOf(false) }
    Button(
        onClick = { confirm = true },
        modifier = modifier
            .fillMaxWidth()
            .height(AtemschutzDimens.touchMin),
        colors = ButtonDefaults.buttonColors(containerColor = AtemschutzColors.squadActive),
    ) {
        // The icon is decorative because the following Text already gives screen readers the
        // label.
        Icon(Icons.Default.SwapHoriz, contentDescription = null)
        Text(
            text = stringResource(R.string.atemschutz_replace_squad_cta),
            modifier = Modifier.padding(start = AtemschutzDimens.spaceSm),
        )
    }

    if (confirm) {
        // Back press, tapping outside and the cancel button all only close the dialog, so
        // onConfirm never runs without an explicit confirmation. The confirm button clears the
        // flag before calling onConfirm, so each confirmation fires it once and closes the dialog.
        AlertDialog(
            onDismissRequest = { confirm = false },
            confirmButton = {
                Button(onClick = {
                    confirm = false
                    onConfirm()
                }) {
                    Text(stringResource(R.string.atemschutz_replace_confirm))
                }
            },
            dismissButton = {
                TextButton(onClick = { confirm = false }) {
                    Text(stringResource(R.string.atemschutz_replace_cancel))
                }
            },
            title = { Text(stringResource(R.string.atemschutz_replace_title, squadLabel)) },
            text = { Text(stringResource(R.string.atemschutz_replace_body, squadLabel)) },
        )
    }
}

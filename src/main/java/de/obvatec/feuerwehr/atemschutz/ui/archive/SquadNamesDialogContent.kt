package de.obvatec.feuerwehr.atemschutz.ui.archive

import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource

import de.obvatec.feuerwehr.atemschutz.R

// Confirm button of the squad names dialog; saves the trimmed inputs.
private fun squadNamesDialogContent(
    onSave: (name: String, ruf: String, tm: String, tf: String, note: String) -> Unit,
    nameState: MutableState<String>,
    rufState: MutableState<String>,
    tmState: MutableState<String>,
    tfState: MutableState<String>,
    noteState: MutableState<String>,
): @Composable () -> Unit = {
    Button(onClick = { onSave(nameState.value.trim(), rufState.value.trim(), tmState.value.trim(), tfState.value.trim(), noteState.value.trim()) }) {
        // Saving works even with blank fields: whitespace-only input reaches onSave as an empty
        // string, and no field is checked or rejected here.
        Text(stringResource(R.string.dialog_save))
    }
}

package de.obvatec.feuerwehr.atemschutz.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import de.obvatec.feuerwehr.atemschutz.R

/**
 * The draft callback always receives (tm, tf, note) in that order, whichever field changed.
 */
@Composable
internal fun StampPressureDialogTmField(
    tm: MutableState<String>,
    onDraftChange: (String, String, String) -> Unit,
    tf: MutableState<String>,
    note: MutableState<String>,
    tablet: Boolean,
    error: MutableState<Boolean>,
    modifier: Modifier,
) {
    // Any edit clears the error flag; the error shows only while the text isn't an integer, e.g.
    // "" or "2,5".
    PressureField(
        value = tm.value,
        onChange = { tm.value = it; error.value = false; onDraftChange(tm.value, tf.value, note.value) },
        label = stringResource(R.string.atemschutz_tm),
        isError = error.value && tm.value.toIntOrNull() == null,
        tablet = tablet,
        modifier = modifier,
    )
}

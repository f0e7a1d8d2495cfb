/*
 * Four caller-owned string states are shown as two equal-width rows of LimitField inputs, and each
 * edit is written straight back into its state, so the caller reads the current values on
 * recomposition. The function must be called inside a Column, which stacks the two rows.
 */
package de.obvatec.feuerwehr.atemschutz.ui.monitoring

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import de.obvatec.feuerwehr.atemschutz.R

/**
 * Labelled fields for the protocol limits, two per row: goal and retreat pressure,
 * then retreat time and query minutes. The values are held as raw text.
 */
@Composable
internal fun ColumnScope.SquadLimitRows(
    goalBar: MutableState<String>,
    retreatBar: MutableState<String>,
    retreatAfter: MutableState<String>,
    queryMin: MutableState<String>,
) {
    // Both fields have weight 1f, so they split the row's width equally after the 8dp gap, and
    // their tops line up when their heights differ.
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top
    ) {
        // Whatever text LimitField passes is stored unchanged, including empty text, so any
        // conversion is up to the caller.
        LimitField(
            value = goalBar.value,
            onChange = { goalBar.value = it },
            label = stringResource(R.string.atemschutz_goal_bar),
            modifier = Modifier.weight(1f)
        )
        LimitField(
            value = retreatBar.value,
            onChange = { retreatBar.value = it },
            label = stringResource(R.string.atemschutz_retreat_bar),
            modifier = Modifier.weight(1f)
        )
    }
    // This row uses the same spacing and weights as the first, so its fields line up under that
    // row's fields.
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top
    ) {
        LimitField(
            value = retreatAfter.value,
            onChange = { retreatAfter.value = it },
            label = stringResource(R.string.atemschutz_retreat_after),
            modifier = Modifier.weight(1f)
        )
        LimitField(
            value = queryMin.value,
            onChange = { queryMin.value = it },
            label = stringResource(R.string.atemschutz_query_min),
            modifier = Modifier.weight(1f)
        )
    }
}

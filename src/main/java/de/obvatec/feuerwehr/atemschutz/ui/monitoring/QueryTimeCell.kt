/*
 * Shows one pressure query's time as a table cell: the formatter passed in by the caller turns the
 * query's timeMillis into text, drawn in the given size and color.
 */
package de.obvatec.feuerwehr.atemschutz.ui.monitoring

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.TextUnit

import de.obvatec.feuerwehr.atemschutz.data.local.SquadPressureQueryEntity

@Composable
internal fun QueryTimeCell(
    query: SquadPressureQueryEntity,
    time: (Long) -> String,
    size: TextUnit,
    queryColor: Color,
) {
    CellText(time(query.timeMillis), size, queryColor)
}

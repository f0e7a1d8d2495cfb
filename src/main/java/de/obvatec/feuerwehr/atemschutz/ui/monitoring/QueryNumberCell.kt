package de.obvatec.feuerwehr.atemschutz.ui.monitoring

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit

import de.obvatec.feuerwehr.atemschutz.R

/**
 * The index is zero-based, so the label shows index + 1 and the first query reads 1.
 */
@Composable
internal fun QueryNumberCell(
    index: Int,
    size: TextUnit,
    queryColor: Color,
) {
    CellText(
        stringResource(R.string.atemschutz_query_short, index + 1),
        size,
        queryColor,
        FontWeight.Medium,
    )
}

package de.obvatec.feuerwehr.atemschutz.ui.archive

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

import de.obvatec.feuerwehr.atemschutz.data.SquadWithRounds
import de.obvatec.feuerwehr.atemschutz.ui.monitoring.SquadSummaryBlock

// Section content showing the summary block of an archived squad.
private fun archivedSquadSummary(
    sw: SquadWithRounds,
    fg: Color,
): @Composable ColumnScope.() -> Unit = {
    SquadSummaryBlock(sw, fg)
}

/*
 * Places one squad's milestone stamp grid in a column panel, passing on the session, squad index,
 * squad entity and view model unchanged, but only the count of the squad's recorded queries.
 */
package de.obvatec.feuerwehr.atemschutz.ui.monitoring

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

import de.obvatec.feuerwehr.atemschutz.data.SquadWithRounds
import de.obvatec.feuerwehr.atemschutz.data.local.SquadEntity
import de.obvatec.feuerwehr.atemschutz.ui.AtemschutzViewModel

@Composable
internal fun ColumnScope.SquadPanelMilestonesSection(
    sessionId: Long,
    squadIndex: Int,
    squad: SquadEntity,
    vm: AtemschutzViewModel,
    sw: SquadWithRounds,
) {
    MilestoneStampGrid(sessionId, squadIndex, squad, vm, sw.queries.size)
}

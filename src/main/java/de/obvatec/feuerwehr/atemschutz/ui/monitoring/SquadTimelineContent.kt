package de.obvatec.feuerwehr.atemschutz.ui.monitoring

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

import de.obvatec.feuerwehr.atemschutz.data.SquadWithRounds

/** The pressure timeline of a squad's rounds together with its queries. */
@Composable
internal fun ColumnScope.SquadTimelineContent(squad: SquadWithRounds, fg: Color) {
    // Rounds and queries both come from this one squad, so the table places them on a shared
    // timeline.
    PressureTimelineTable(
        rounds = squad.rounds,
        accentColor = fg,
        queries = squad.queries
    )
}

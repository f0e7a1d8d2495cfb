package de.obvatec.feuerwehr.atemschutz.ui.archive

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

import de.obvatec.feuerwehr.atemschutz.data.SquadWithRounds
import de.obvatec.feuerwehr.atemschutz.ui.monitoring.NoteTarget
import de.obvatec.feuerwehr.atemschutz.ui.monitoring.PressureTimelineTable

// Section content showing the pressure timeline of an archived squad.
private fun archivedSquadTimeline(
    sw: SquadWithRounds,
    fg: Color,
    onNoteClick: (NoteTarget) -> Unit,
): @Composable ColumnScope.() -> Unit = {
    PressureTimelineTable(
        sw.rounds,
        fg,
        queries = sw.queries,
        onNoteClick = onNoteClick,
        showCommander = true,
    )
}

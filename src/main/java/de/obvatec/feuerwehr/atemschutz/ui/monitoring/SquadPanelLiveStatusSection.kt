package de.obvatec.feuerwehr.atemschutz.ui.monitoring

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

import de.obvatec.feuerwehr.atemschutz.data.SquadWithRounds
import de.obvatec.feuerwehr.atemschutz.domain.AbfrageReferenzZeitpunkt

@Composable
internal fun ColumnScope.SquadPanelLiveStatusSection(
    sw: SquadWithRounds,
    abfrageMinDraft: MutableState<String>,
    abfragenReferenz: AbfrageReferenzZeitpunkt,
    clockEpochMs: Long,
    fg: Color,
) {
    // Reading abfrageMinDraft.value here means any change to that state recomposes this section and redraws the
    // live status.
    SquadLiveStatus(sw, abfrageMinDraft.value, abfragenReferenz, clockEpochMs, fg)
}

package de.obvatec.feuerwehr.atemschutz.ui.monitoring

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import de.obvatec.feuerwehr.atemschutz.data.SquadWithRounds
import de.obvatec.feuerwehr.atemschutz.data.local.SquadEntity
import de.obvatec.feuerwehr.atemschutz.data.squadShortLabel
import de.obvatec.feuerwehr.atemschutz.domain.AbfrageReferenzZeitpunkt
import de.obvatec.feuerwehr.atemschutz.ui.AtemschutzViewModel
import de.obvatec.feuerwehr.atemschutz.ui.theme.AtemschutzDimens
import de.obvatec.feuerwehr.atemschutz.ui.theme.AtemschutzSectionCard

@Composable
private fun TabletSquadColumnContent(
    squad: SquadEntity,
    state: SquadDisplayState,
    stateColor: androidx.compose.ui.graphics.Color,
    fg: androidx.compose.ui.graphics.Color,
    editOpen: MutableState<Boolean>,
    vm: AtemschutzViewModel,
    sessionId: Long,
    rounds: SquadWithRounds,
    abfragenReferenz: AbfrageReferenzZeitpunkt?,
    clockEpochMs: Long,
    noteTarget: MutableState<NoteTarget?>,
    showAll: MutableState<Boolean>,
) {
    Column(
        Modifier
            .fillMaxSize()
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(AtemschutzDimens.sectionSpacing),
        horizontalAlignment = Alignment.Start,
    ) {
        // This only sets the shared flag. Whoever owns editOpen decides what opens.
        SquadColumnHeader(squad, state, stateColor, fg, onOpenEdit = { editOpen.value = true })
        AtemschutzSectionCard {
            TabletSquadColumnSectionContent(
                rounds = rounds,
                abfragenReferenz = abfragenReferenz,
                clockEpochMs = clockEpochMs,
                fg = fg,
            )
        }
        // An ended squad shows only the replace action. Milestone stamping is offered only while
        // the squad is not ended, so the two are never shown together.
        if (state == SquadDisplayState.ENDED) {
            val shortLabel = squadShortLabel(squad)
            // The replacement is addressed by session id and squad index, not by the entity
            // object.
            ReplaceSquadButton(
                shortLabel = shortLabel,
                onClick = { vm.replaceEndedSquad(sessionId, squad.squadIndex) },
                modifier = Modifier.height(AtemschutzDimens.stampButtonHeight),
            )
        } else {
            // roundCount comes from rounds.queries, the same data handed to the section card
            // above.
            MilestoneStampGrid(
                sessionId = sessionId,
                squadId = squad.squadIndex,
                squad = squad,
                vm = vm,
                roundCount = rounds.queries.size,
            )
        }
        // weight(1f) gives this box all the height left after the header, section card and button
        // row. BoxWithConstraints then lets the content size itself to that remainder.
        BoxWithConstraints(
            Modifier
                .weight(1f)
                .fillMaxWidth(),
        ) {
            TabletSquadColumnBoxContent(
                rounds = rounds,
                fg = fg,
                noteTarget = noteTarget,
                showAll = showAll,
            )
        }
    }
}

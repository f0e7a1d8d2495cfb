package de.obvatec.feuerwehr.atemschutz.ui.monitoring

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import de.obvatec.feuerwehr.atemschutz.data.SquadWithRounds

import kotlin.Unit
import kotlin.jvm.functions.Function3

internal class TabletPressureTableContent(
    private val sw: SquadWithRounds,
    private val fg: Long,
    private val maxVisible: Int,
    private val noteTargetState: MutableState<NoteTarget?>,
    private val showAllState: MutableState<Boolean>,
) : Function3<ColumnScope, Composer?, Int, Unit> {
    override fun invoke(
        scope: ColumnScope,
        composer: Composer?,
        changed: Int,
    ) {
        val rounds = sw.rounds
        val fgValue = fg
        val queries = sw.queries
        val maxVisibleRows = maxVisible
        // Remembered per state holder, so the table gets the same callbacks across recompositions.
        // The callbacks only record the note target or set the history flag.
        val onAdd1: (NoteTarget) -> Unit =
            remember(noteTargetState) { { noteTargetState.value = it } }
        val onOpenHistory: () -> Unit = remember(showAllState) { { showAllState.value = true } }
        // This table is always read-only; fg is passed through as groupSize.
        PressureTimelineTable(
            rounds = rounds,
            groupSize = fgValue,
            readOnly = true,
            queries = queries,
            maxVisibleRows = maxVisibleRows,
            onAddQueryAtMilestone = onAdd1,
            onOpenHistory = onOpenHistory,
        )
    }
}

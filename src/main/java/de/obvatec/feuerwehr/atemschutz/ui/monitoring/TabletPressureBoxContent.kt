package de.obvatec.feuerwehr.atemschutz.ui.monitoring

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

import de.obvatec.feuerwehr.atemschutz.data.SquadWithRounds
import de.obvatec.feuerwehr.atemschutz.domain.PressureMilestone
import de.obvatec.feuerwehr.atemschutz.ui.theme.AtemschutzSectionCard

import kotlin.Unit
import kotlin.jvm.functions.Function3
import kotlin.ranges.coerceAtLeast

private class TabletPressureBoxContent(
    private val sw: SquadWithRounds,
    private val fg: Long,
    private val noteTargetState: MutableState<NoteTarget?>,
    private val showAllState: MutableState<Boolean>,
) : Function3<BoxWithConstraintsScope, Composer?, Int, Unit> {
    override fun invoke(
        scope: BoxWithConstraintsScope,
        composer: Composer?,
        changed: Int,
    ) {
        // Space kept for card padding plus one row per PressureMilestone and one extra row.
        val reservedContent =
            TableCardPadding + TableRowPitch * (PressureMilestone.entries.size + 1)
        // Truncates to whole rows: 3.7 row pitches left gives 3. Negative space gives 0.
        var maxVisible = ((scope.maxHeight - reservedContent) / TableRowPitch).toInt().coerceAtLeast(0)
        // Give up one row when not all queries fit
        if (sw.queries.size > maxVisible) {
            maxVisible = (maxVisible - 1).coerceAtLeast(0)
        }
        AtemschutzSectionCard(
            modifier = Modifier.Companion.fillMaxHeight(),
            content = TabletPressureTableContent(sw, fg, maxVisible, noteTargetState, showAllState),
        )
    }
}

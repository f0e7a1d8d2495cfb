package de.obvatec.feuerwehr.atemschutz.ui.archive

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import de.obvatec.feuerwehr.atemschutz.data.SquadWithRounds
import de.obvatec.feuerwehr.atemschutz.ui.monitoring.NoteTarget

internal class ArchiveDetailItemContent(
    private val items: List<Any?>,
    private val fg: Color,
    private val nameEdit: MutableState<Int?>,
    private val noteEdit: MutableState<Pair<Int, NoteTarget>?>,
) {
    // Renders one archived squad card of the detail grid.
    @Composable
    fun LazyGridItemScope.ArchiveDetailItem(index: Int) {
        // Every item in this grid must be a SquadWithRounds, otherwise this cast throws.
        val rounds = items[index] as SquadWithRounds
        // Keeps one click instance across recompositions; a new one is made only when nameEdit or
        // rounds changes.
        val onEditIndex = remember(nameEdit, rounds) { SquadIndexEditClick(rounds, nameEdit) }
        val onEditNote = remember(rounds) { NoteEditRequest(rounds, noteEdit) }
        ArchivedSquadCard(
            rounds,
            fg,
            onEditIndex,
            onEditNote,
        )
    }
}

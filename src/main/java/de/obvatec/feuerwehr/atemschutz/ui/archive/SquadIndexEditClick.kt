package de.obvatec.feuerwehr.atemschutz.ui.archive

import androidx.compose.runtime.MutableState
import de.obvatec.feuerwehr.atemschutz.data.SquadWithRounds

/**
 * Adapts a card click to a no-argument callback by writing this squad's index into nameEdit.
 */
internal class SquadIndexEditClick(private val sw: SquadWithRounds, private val nameEdit: MutableState<Int?>) : () -> Unit {
    override fun invoke() {
        nameEdit.value = sw.squad.squadIndex
    }
}

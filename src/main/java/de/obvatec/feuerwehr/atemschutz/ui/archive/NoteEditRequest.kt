package de.obvatec.feuerwehr.atemschutz.ui.archive

import androidx.compose.runtime.MutableState
import de.obvatec.feuerwehr.atemschutz.data.SquadWithRounds
import de.obvatec.feuerwehr.atemschutz.ui.monitoring.NoteTarget

/**
 * Records which squad (by index) and which note target was chosen, as one pair in noteEdit.
 */
internal class NoteEditRequest(private val sw: SquadWithRounds, private val noteEdit: MutableState<Pair<Int, NoteTarget>?>) : (NoteTarget) -> Unit {
    override fun invoke(target: NoteTarget) {
        noteEdit.value = sw.squad.squadIndex to target
    }
}

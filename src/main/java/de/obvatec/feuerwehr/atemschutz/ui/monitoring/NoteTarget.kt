/*
 * Holds note text aimed at either a Query with id and number, or a Stamp for a PressureMilestone.
 */
package de.obvatec.feuerwehr.atemschutz.ui.monitoring

import de.obvatec.feuerwehr.atemschutz.domain.PressureMilestone

sealed interface NoteTarget {
    /**
     * Both variants supply this, so callers can read the text without matching on the type.
     */
    val note: String
    data class Query(val id: Long, val number: Int, override val note: String) : NoteTarget
    data class Stamp(val milestone: PressureMilestone, override val note: String) : NoteTarget
}

/*
 * Holds one pending prompt for a squad within a session, with its stamp time, an optional pressure
 * milestone and text drafts that start empty.
 */
package de.obvatec.feuerwehr.atemschutz.ui

import de.obvatec.feuerwehr.atemschutz.domain.PressureMilestone

/**
 * [milestone] == null bedeutet: Abfrage statt Druckstufe ([isQuery]).
 */
data class MilestonePrompt(
    val sessionId: Long,
    val squadIndex: Int,
    val milestone: PressureMilestone?,
    val stampTimeMillis: Long,
    val tmDraft: String = "",
    val tfDraft: String = "",
    val noteDraft: String = "",
) {
    /**
     * Computed on every read, so it follows milestone after copy().
     */
    val isQuery: Boolean get() = milestone == null
}

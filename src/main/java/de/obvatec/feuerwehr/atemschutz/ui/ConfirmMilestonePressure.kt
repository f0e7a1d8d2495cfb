package de.obvatec.feuerwehr.atemschutz.ui

/**
 * Commits the pending prompt with the confirmed pressures: a prompt with a
 * milestone records that milestone, otherwise a plain pressure query is
 * recorded. Afterwards the resume marker and the pending prompt are cleared.
 */
internal suspend fun AtemschutzViewModel.confirmMilestonePressure(
    prompt: MilestonePrompt,
    tmBar: Int,
    tfBar: Int,
) {
    // Inside this branch the milestone is known to be non-null and is passed on directly.
    if (prompt.milestone != null) {
        repo.recordMilestone(
            prompt.sessionId,
            prompt.squadIndex,
            prompt.milestone,
            tmBar,
            tfBar,
            prompt.stampTimeMillis,
            prompt.noteDraft,
        )
    } else {
        repo.recordQuery(
            prompt.sessionId,
            prompt.squadIndex,
            tmBar,
            tfBar,
            prompt.stampTimeMillis,
            prompt.noteDraft,
        )
    }
    // Clearing runs only after the record call returns; if recording throws, the saved resume
    // prompt and the pending prompt both stay set.
    repo.uiResume.savePrompt(null)
    _pendingMilestonePrompt.value = null
}

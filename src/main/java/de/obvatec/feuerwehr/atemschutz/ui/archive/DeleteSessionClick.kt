package de.obvatec.feuerwehr.atemschutz.ui.archive

import de.obvatec.feuerwehr.atemschutz.data.local.MonitoringSessionEntity

/**
 * Hands only the session's id to onDelete; the entity itself is not passed on.
 */
internal class DeleteSessionClick(
    private val onDelete: (Long) -> Unit,
    private val session: MonitoringSessionEntity,
) : () -> Unit {
    override fun invoke() = onDelete(session.id)
}

package de.obvatec.feuerwehr.atemschutz.ui.archive

import de.obvatec.feuerwehr.atemschutz.data.local.MonitoringSessionEntity

/**
 * Passes the session's id, not the entity, to onOpen when invoked.
 */
internal class OpenSessionClick(
    private val onOpen: (Long) -> Unit,
    private val session: MonitoringSessionEntity,
) : () -> Unit {
    override fun invoke() = onOpen(session.id)
}

package de.obvatec.feuerwehr.atemschutz.ui.archive

import de.obvatec.feuerwehr.atemschutz.data.local.MonitoringSessionEntity

/**
 * Passes the session's id to onOpen, in the same way as OpenSessionClick.
 */
internal class OpenSessionRowClick(
    private val onOpen: (Long) -> Unit,
    private val session: MonitoringSessionEntity,
) : () -> Unit {
    override fun invoke() = onOpen(session.id)
}

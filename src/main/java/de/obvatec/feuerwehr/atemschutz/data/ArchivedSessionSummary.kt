package de.obvatec.feuerwehr.atemschutz.data

import de.obvatec.feuerwehr.atemschutz.data.local.MonitoringSessionEntity

/** Archivierte Session inkl. Anzahl genutzter Trupps. */
data class ArchivedSessionSummary(
    val session: MonitoringSessionEntity,
    val usedSquads: Int,
)

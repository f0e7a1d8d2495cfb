package de.obvatec.feuerwehr.atemschutz.data

import de.obvatec.feuerwehr.atemschutz.data.local.MonitoringSessionEntity

/** Überwachungsführungstafel mit allen Trupps und zugehörigen Rundenständen. */
data class MonitoringBoard(
    val session: MonitoringSessionEntity,
    val squads: List<SquadWithRounds>
)

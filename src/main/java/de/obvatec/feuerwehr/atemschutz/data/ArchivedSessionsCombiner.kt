/*
 * Pairs each session with its squad count, matched by session id, to build the summary list.
 */
package de.obvatec.feuerwehr.atemschutz.data

import de.obvatec.feuerwehr.atemschutz.data.local.MonitoringSessionEntity
import de.obvatec.feuerwehr.atemschutz.data.local.SessionSquadCount

internal class ArchivedSessionsCombiner {
    fun combine(
        sessions: List<MonitoringSessionEntity>,
        usedSquadCounts: List<SessionSquadCount>,
    ): List<ArchivedSessionSummary> {
        // If several count rows share a sessionId, the last one wins.
        val usedBySession = usedSquadCounts.associate { it.sessionId to it.n }
        // Sessions with no count row get 0.
        return sessions.map { s ->
            ArchivedSessionSummary(s, usedBySession[s.id] ?: 0)
        }
    }
}

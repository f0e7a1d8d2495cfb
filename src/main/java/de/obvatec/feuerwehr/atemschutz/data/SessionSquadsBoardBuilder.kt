package de.obvatec.feuerwehr.atemschutz.data

import de.obvatec.feuerwehr.atemschutz.data.local.MonitoringSessionEntity
import de.obvatec.feuerwehr.atemschutz.data.local.SquadEntity
import de.obvatec.feuerwehr.atemschutz.data.local.SquadPressureQueryEntity
import de.obvatec.feuerwehr.atemschutz.data.local.SquadPressureRoundEntity

internal class SessionSquadsBoardBuilder(
    private val session: MonitoringSessionEntity,
    private val boardOnly: Boolean,
) {
    fun build(
        squads: List<SquadEntity>,
        rounds: List<SquadPressureRoundEntity>,
        queries: List<SquadPressureQueryEntity>,
    ): MonitoringBoard {
        // Rounds and queries join squads by squadIndex. Rows for unlisted squads are ignored, and
        // squads without rows get empty lists.
        val roundsBySquad = rounds.groupBy { it.squadIndex }
        val queriesBySquad = queries.groupBy { it.squadIndex }
        val squadsFiltered =
            if (boardOnly) {
                // Unslotted squads are dropped and the rest are ordered by slot.
                squads.filter { it.slot != null }.sortedBy { it.slot }
            } else {
                squads.sortedBy { it.squadIndex }
            }
        // Rounds are sorted by roundIndex. Queries keep their input order.
        return MonitoringBoard(
            session = session,
            squads =
                squadsFiltered.map { sq ->
                    SquadWithRounds(
                        squad = sq,
                        rounds = roundsBySquad[sq.squadIndex].orEmpty().sortedBy { it.roundIndex },
                        queries = queriesBySquad[sq.squadIndex].orEmpty(),
                    )
                },
        )
    }
}

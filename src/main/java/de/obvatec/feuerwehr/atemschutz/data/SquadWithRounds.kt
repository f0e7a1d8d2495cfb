package de.obvatec.feuerwehr.atemschutz.data

import de.obvatec.feuerwehr.atemschutz.data.local.SquadEntity
import de.obvatec.feuerwehr.atemschutz.data.local.SquadPressureQueryEntity
import de.obvatec.feuerwehr.atemschutz.data.local.SquadPressureRoundEntity

/** Trupp mit seinen Druck-Runden und Druck-Abfragen. */
data class SquadWithRounds(
    val squad: SquadEntity,
    val rounds: List<SquadPressureRoundEntity>,
    val queries: List<SquadPressureQueryEntity> = emptyList(),
)

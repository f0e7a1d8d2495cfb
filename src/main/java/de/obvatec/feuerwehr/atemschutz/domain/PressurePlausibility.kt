package de.obvatec.feuerwehr.atemschutz.domain

import de.obvatec.feuerwehr.atemschutz.data.local.SquadPressureQueryEntity
import de.obvatec.feuerwehr.atemschutz.data.local.SquadPressureRoundEntity

/**
 * Prüft, ob ein neuer TM-/TF-Druck höher ist als der letzte bekannte Druck
 * derselben Rolle (aus Meilensteinen und Einzeldrücken) bis zu einem Zeitpunkt.
 */
object PressurePlausibility {

    /** Ein Druckanstieg, der zu berichten ist. */
    data class Rise(
        /** "TM" oder "TF" — interne Kennzeichnung, nicht UI-fertig lokalisiert. */
        val role: String,

        /** Der höhere, angestiegene Druck in bar. */
        val value: Int,

        /** Der vorherige, niedrigere Wert in bar. */
        val previous: Int,

        /** Woher der vorherige Wert stammt — Meilenstein oder Einzeldruck. */
        val source: Source,

        /** Epoch-Millis des vorherigen niedrigeren Werts. */
        val previousTimeMillis: Long,
    )

    sealed interface Source {
        data class Stamp(val milestone: PressureMilestone) : Source
        data class Query(val number: Int) : Source
    }

    /**
     * @param rounds die Meilensteine des Trupps; solche ohne Zeitstempel oder
     *   ohne passenden [PressureMilestone] werden ignoriert.
     * @param queries alle zeitgestempelten Einzeldrücke des Trupps.
     * @param atMillis nur Meilensteine/Einzeldrücke bis zu diesem Zeitpunkt zählen.
     * @param tmBar neuer TM-Druck in bar, der gegen den letzten bekannten TM-Wert geprüft wird.
     * @param tfBar neuer TF-Druck in bar, der gegen den letzten bekannten TF-Wert geprüft wird.
     */
    fun check(
        rounds: List<SquadPressureRoundEntity>,
        queries: List<SquadPressureQueryEntity>,
        atMillis: Long,
        tmBar: Int,
        tfBar: Int,
    ): List<Rise> {
        // Stable sort: at equal times, milestones stay ahead of single readings, so findLast
        // prefers the single reading.
        val readings = buildList {
            rounds.forEach { round ->
                val stampMillis = round.tmTimeMillis ?: round.tfTimeMillis ?: return@forEach
                val milestone = PressureMilestone.entries.find { it.roundIndex == round.roundIndex } ?: return@forEach
                add(Reading(Source.Stamp(milestone), stampMillis, round.tmBar, round.tfBar))
            }
            // Single readings are numbered 1-based by position in the given list, before the time
            // filter and sorting.
            queries.forEachIndexed { i, query ->
                add(Reading(Source.Query(i + 1), query.timeMillis, query.tmBar, query.tfBar))
            }
        }.filter { it.timeMillis <= atMillis }.sortedBy { it.timeMillis }

        // At most two rises, TM before TF.
        return listOfNotNull(
            rise(readings, "TM", tmBar) { it.tm },
            rise(readings, "TF", tfBar) { it.tf },
        )
    }

    private fun rise(
        readings: List<Reading>,
        role: String,
        bar: Int,
        pick: (Reading) -> Int?,
    ): Rise? {
        // Readings lacking this role's value are passed over, so an earlier value still counts; no
        // value at all means no rise.
        val last = readings.findLast { pick(it) != null } ?: return null
        val value = pick(last)!!
        // Only a strict increase counts. Example: last TM 250, new 260 gives Rise("TM", 260, 250);
        // 250 again gives nothing.
        return if (bar > value) {
            Rise(role, bar, value, last.source, last.timeMillis)
        } else null
    }

    private data class Reading(
        val source: Source,
        val timeMillis: Long,
        val tm: Int?,
        val tf: Int?,
    )
}

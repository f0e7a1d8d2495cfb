package de.obvatec.feuerwehr.atemschutz.domain

/**
 * Auswertung eines beendeten Trupp-Einsatzes: Dauer und Luftverbrauch je Rolle.
 *
 * Reine Rechnung: die Domain kennt nur nullable Zahlen, nie Entities.
 */
data class SquadSummary(
    /** null, wenn Beginn oder Ende fehlt oder das Ende vor dem Beginn liegt. */
    val durationMillis: Long?,

    /** null, wenn Anfangs- oder Enddruck des TM fehlt. */
    val tm: AirUse?,

    /** wie [tm], für den TF. */
    val tf: AirUse?,
) {

    /**
     * Luftverbrauch einer Rolle zwischen [startBar] und [endBar].
     */
    data class AirUse(val startBar: Int, val endBar: Int) {

        /** Verbrauchte Druckreserve in bar. */
        val usedBar: Int get() = startBar - endBar

        /**
         * Bar pro Minute. null, wenn keine Dauer bekannt ist oder sie unter
         * einer Minute liegt.
         */
        fun barPerMinute(durationMillis: Long?): Double? =
            durationMillis?.let { it / 60_000.0 }
                ?.takeIf { it >= 1.0 }
                ?.let { usedBar / it }
    }

    /**
     * usedBar is not clamped and turns negative when endBar exceeds startBar. Example: 120 bar
     * over 20 minutes gives 6.0 bar/min. A duration of 0 (end equals begin) is kept, but
     * barPerMinute still returns null for it, as it does for anything under 60 000 ms.
     */
    companion object {

        /**
         * Baut die Zusammenfassung aus nullable Zeit- und Druckwerten.
         */
        fun of(
            beginMillis: Long?,
            endMillis: Long?,
            tmBegin: Int?,
            tmEnd: Int?,
            tfBegin: Int?,
            tfEnd: Int?,
        ) = SquadSummary(
            durationMillis = if (beginMillis != null && endMillis != null && endMillis >= beginMillis)
                endMillis - beginMillis else null,
            tm = if (tmBegin != null && tmEnd != null) AirUse(tmBegin, tmEnd) else null,
            tf = if (tfBegin != null && tfEnd != null) AirUse(tfBegin, tfEnd) else null,
        )
    }
}

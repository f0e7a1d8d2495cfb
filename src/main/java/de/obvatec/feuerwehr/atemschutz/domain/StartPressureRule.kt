package de.obvatec.feuerwehr.atemschutz.domain

import kotlin.math.ceil

/**
 * Startdruck-Regel: der gemessene Startdruck muss mindestens `PERCENT` % des konfigurierten
 * Flaschen-Maximaldrucks betragen. Die Schwelle wird ganzzahlig aufgerundet:
 * `minStart = ceil(maxBar × PERCENT / 100)`.
 */
object StartPressureRule {

    /** Erwarteter Mindest-Startdruck als Prozentsatz des konfigurierten Flaschen-Maximaldrucks. */
    const val PERCENT = 90

    /** Erlaubter Bereich und Standardwert des Flaschen-Maximaldrucks (bar). */
    const val MIN_MAX_BAR = 150
    const val MAX_MAX_BAR = 450
    const val DEFAULT_MAX_BAR = 300

    /** Mindest-Startdruck (ganze bar) für einen gegebenen Flaschen-Maximaldruck, aufgerundet. */
    fun minStartBar(maxBar: Int): Int =
        ceil((maxBar * PERCENT) / 100.0).toInt()

    /** Ob ein Flaschen-Maximaldruck im erlaubten Bereich liegt (`null` → false). */
    fun isValidMax(maxBar: Int?): Boolean = maxBar != null && maxBar in MIN_MAX_BAR..MAX_MAX_BAR

    /** Ein Träger, dessen gemessener Startdruck unter dem Mindeststartdruck liegt. */
    data class Low(val role: String, val bar: Int, val minBar: Int)

    /**
     * Prüft die gemessenen Startdrücke von Truppführer (TF) und Truppmann (TM) gegen den
     * Mindest-Startdruck; fehlende Werte werden übersprungen.
     */
    fun check(tmBar: Int?, tfBar: Int?, maxBar: Int): List<Low> {
        /**
         * Example: maxBar 300 gives 270; 155 gives 139.5, rounded up to 140. maxBar is not
         * range-checked here, so out-of-range values still yield a threshold.
         */
        val min = minStartBar(maxBar)
        return buildList {
            // A value equal to the minimum passes. TF is always listed before TM, whatever the
            // parameter order.
            if (tfBar != null && tfBar < min) add(Low("TF", tfBar, min))
            if (tmBar != null && tmBar < min) add(Low("TM", tmBar, min))
        }
    }
}

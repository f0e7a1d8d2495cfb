package de.obvatec.feuerwehr.atemschutz.domain

/**
 * Erkennung verpasster, aber bereits fälliger Abfragen/Rückzüge.
 *
 * Seit der letzten Prüfzeit sind ggf. mehrere Auslösungen verpasst; gemeldet
 * wird nur der JÜNGSTE verpasste Zeitpunkt im Zeitraum zwischen letzter Prüfung
 * und „jetzt − Karenz" (reine Arithmetik; „jetzt", „letzte Prüfzeit" und Karenz
 * werden übergeben).
 */
object MissedAlarmCheck {

    /** Standard-Karenz in Millisekunden. */
    const val DEFAULT_GRACE_MS: Long = 60_000L

    /**
     * Fälligkeitsgrenze (epoch ms) nur bei VERPASSTEN Abfragen, sonst null. Liegen
     * mehrere im Spiel, zählt der jüngste.
     */
    fun lastMissedQuery(
        anchorMillis: Long?,
        intervalMin: Int?,
        lastCheckMillis: Long,
        nowMillis: Long,
        graceMs: Long = DEFAULT_GRACE_MS,
    ): Long? {
        val anchor = anchorMillis ?: return null
        // A null or non-positive interval disables the check; 10 minutes gives 600000 ms.
        val intervalMs = (intervalMin?.takeIf { it > 0 } ?: return null) * 60_000L
        val safeUntil = nowMillis - graceMs
        // nicht verpasst: Bezugszeit liegt noch innerhalb der Karenz
        if (safeUntil <= anchor) return null
        // Integer division picks the latest due time at or before safeUntil: anchor 0, interval
        // 600000, safeUntil 1500000 gives 2 steps, 1200000.
        val steps = (safeUntil - anchor) / intervalMs
        // The anchor itself never counts as a missed query.
        if (steps < 1) return null
        // Due times up to the last check are not reported again.
        return (anchor + steps * intervalMs).takeIf { it > lastCheckMillis }
    }

    /** der Rückzugs-Zeitpunkt wurde verpasst (inkl. Karenz), aber nach der letzten Prüfung. */
    fun retreatMissed(
        beginMillis: Long?,
        rueckNachMin: Int?,
        lastCheckMillis: Long,
        nowMillis: Long,
        graceMs: Long = DEFAULT_GRACE_MS,
    ): Boolean {
        val begin = beginMillis ?: return false
        val at = begin + (rueckNachMin?.takeIf { it > 0 } ?: return false) * 60_000L
        return at > lastCheckMillis && at <= nowMillis - graceMs
    }
}

package de.obvatec.feuerwehr.atemschutz.domain

/**
 * Fälligkeitsberechnung für die trupp-bezogene Abfrage-Cadence.
 *
 * Reine Funktionen ohne Systemzeit: die Fälligkeit hängt nur an einer
 * Bezugszeit (Anschluss oder Ziel) und der letzten Quittierung.
 */

/** Epoch-Millis der Bezugszeit oder null, solange sie fehlt. */
fun queryAnchorEpochMillis(referenz: AbfrageReferenzZeitpunkt, beginMillis: Long?, goalMillis: Long?): Long? = when (referenz) {
    AbfrageReferenzZeitpunkt.AB_ANSCHLUSS -> beginMillis
    AbfrageReferenzZeitpunkt.AB_ZIEL -> goalMillis
}

/**
 * Zeitbasis: Bezugszeit oder letzte Quittierung, je nachdem welche später liegt.
 * null, solange noch keine Bezugszeit existiert.
 */
fun queryBaseMillis(anchorMillis: Long?, lastQueryMillis: Long?): Long? {
    // Without an anchor there is no base, even with an acknowledgement.
    val anchor = anchorMillis ?: return null
    // Acknowledgements at or before the anchor are ignored: anchor 1000, last 800 gives 1000; last
    // 1500 gives 1500.
    return if (lastQueryMillis != null && lastQueryMillis > anchor) lastQueryMillis else anchor
}

/**
 * Bezugszeit für den Rückzug: der Beginn.
 * Anders als bei der Abfrage-Cadence wird keine Quittierung berücksichtigt.
 */
fun rueckzeitAnchorMillis(beginMillis: Long?): Long? = beginMillis

package de.obvatec.feuerwehr.atemschutz.domain

/**
 * Bezugszeitpunkt für die periodische Abfrage.
 *
 * Bei [AB_ZIEL] gibt es, solange noch kein Ziel gesetzt ist, keine Bezugszeit.
 */
enum class AbfrageReferenzZeitpunkt {
    AB_ANSCHLUSS,
    /**
     * Without a goal time the anchor is null and nothing falls due.
     */
    AB_ZIEL,
}

package de.obvatec.feuerwehr.atemschutz.domain

/**
 * Wie Zeit- und Druckkriterium der Rückzugsregel kombiniert werden.
 */
enum class RueckzugKombinationsLogik {
    /**
     * Retreat is due when either criterion is met; the next entry requires both.
     */
    ENTWEDER_ZEIT_ODER_DRUCK,
    UND_ZEIT_UND_DRUCK,
    NUR_ZEIT,
    NUR_DRUCK,
}

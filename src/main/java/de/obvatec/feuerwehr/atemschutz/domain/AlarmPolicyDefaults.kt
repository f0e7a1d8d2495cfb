package de.obvatec.feuerwehr.atemschutz.domain

/** Fachliche Standardwerte. */
object AlarmPolicyDefaults {
    /**
     * Minutes; zero or negative values disable the missed-query check.
     */
    const val STANDARD_ABFRAGE_MIN: Int = 10
    /**
     * Minutes counted from begin, ignoring acknowledgements.
     */
    const val STANDARD_RUECKZUG_NACH_MIN: Int = 30

    /** Standard: Abfrage ab Anschluss. */
    val defaultReferenz: AbfrageReferenzZeitpunkt = AbfrageReferenzZeitpunkt.AB_ANSCHLUSS

    /** Standard: Zeit ODER Druck reicht für den Rückzug. */
    val defaultRueckzugModus: RueckzugKombinationsLogik = RueckzugKombinationsLogik.ENTWEDER_ZEIT_ODER_DRUCK
}

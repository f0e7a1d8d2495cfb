package de.obvatec.feuerwehr.atemschutz.data

import de.obvatec.feuerwehr.atemschutz.domain.AbfrageReferenzZeitpunkt
import de.obvatec.feuerwehr.atemschutz.domain.RueckzugKombinationsLogik

/** Alarm-Regeln: Referenzzeitpunkt der Abfrage und Rückzug-Kombinationslogik. */
data class AlarmRulePreferences(
    val anchor: AbfrageReferenzZeitpunkt,
    val rueckzugRule: RueckzugKombinationsLogik,
)

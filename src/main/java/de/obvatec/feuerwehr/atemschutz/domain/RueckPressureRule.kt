package de.obvatec.feuerwehr.atemschutz.domain

/**
 * Rückzugsregel nach Druck: je Rolle (TM/TF) ist P_an = Anfangsdruck − Druck
 * am Ziel; der Druck bei Rückzugsbeginn muss **≥ 2 × P_an** betragen.
 */
object RueckPressureRule {

    /** Standard-Obergrenze für Druckvorschläge in bar. */
    const val MAX_PLAUSIBLE_BAR = 300

    /**
     * Nötiger Arbeitsbetrag P_an für eine Rolle (TM/TF), nie negativ — null,
     * wenn einer der beiden Werte fehlt.
     */
    fun pAn(begin: Int?, goal: Int?): Int? =
        if (begin != null && goal != null) (begin - goal).coerceAtLeast(0) else null

    /**
     * Prüfergebnis einer Rolle gegen die Mindest-Rückzugs-Kontrolle 2 × P_an.
     */
    data class RoleCheck(
        /** "TM" oder "TF" — interne Kennzeichnung, nicht UI-fertig lokalisiert. */
        val role: String,

        /** Nötiger Arbeitsbetrag P_an in bar. */
        val pAn: Int,

        /** Druck bei Rückzugsbeginn in bar. */
        val pRueck: Int,

        /** Mindest-Rückzugs-Kontrolle (2 × P_an) in bar. */
        val requiredMin: Int,
    ) {
        /**
         * Equality passes. Example: begin 300, goal 240 gives P_an 60 and a minimum of 120, so 120
         * is ok. A goal above begin clamps P_an to 0, which always passes.
         */
        val ok: Boolean get() = pRueck >= requiredMin
    }

    /** Vollständige Regel-Auswertung inkl. aller geprüften Rollen. */
    data class RueckCheckResult(val checks: List<RoleCheck>) {
        val violations: List<RoleCheck> get() = checks.filter { !it.ok }
        val hasViolations: Boolean get() = violations.isNotEmpty()
    }

    /**
     * Prüft beide Rollen gegen P_an — nur geprüft, wo P_an und der
     * Rückzugsdruck bekannt sind; eine fehlende Angabe führt nicht zu einer
     * falsch-positiven Warnung.
     */
    fun evaluate(
        tmBegin: Int?,
        tfBegin: Int?,
        tmGoal: Int?,
        tfGoal: Int?,
        tmRetreat: Int?,
        tfRetreat: Int?,
    ): RueckCheckResult {
        val checks = buildList {
            // A role is checked only when begin, goal and retreat are all known; otherwise it is
            // left out.
            pAn(tmBegin, tmGoal)?.let { pAnTm ->
                tmRetreat?.let { add(RoleCheck("TM", pAnTm, it, 2 * pAnTm)) }
            }
            pAn(tfBegin, tfGoal)?.let { pAnTf ->
                tfRetreat?.let { add(RoleCheck("TF", pAnTf, it, 2 * pAnTf)) }
            }
        }
        return RueckCheckResult(checks)
    }

    /**
     * Vorschlag für den Rückzugsdruck: 2 × max(P_an je Rolle), höchstens
     * [maxBar]; null, wenn kein P_an größer als 0 bekannt ist.
     *
     * @param maxBar Obergrenze des Vorschlags. Der Standardwert ist [MAX_PLAUSIBLE_BAR].
     */
    fun suggestRueckBar(
        tmBegin: Int?,
        tfBegin: Int?,
        tmGoal: Int?,
        tfGoal: Int?,
        maxBar: Int = MAX_PLAUSIBLE_BAR,
    ): Int? {
        val pAnPerRole = listOfNotNull(
            pAn(tmBegin, tmGoal),
            pAn(tfBegin, tfGoal),
        )
        // Example: P_an 60 (TM) and 80 (TF) give 160; P_an 200 gives 400, capped to 300. When
        // every P_an is 0, the result is null.
        return pAnPerRole.maxOrNull()?.takeIf { it > 0 }?.let { (2 * it).coerceAtMost(maxBar) }
    }
}

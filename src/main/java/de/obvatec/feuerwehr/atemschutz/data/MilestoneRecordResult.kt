/*
 * Carries an optional RueckPressureRule.RueckCheckResult, which defaults to null.
 */
package de.obvatec.feuerwehr.atemschutz.data

import de.obvatec.feuerwehr.atemschutz.domain.RueckPressureRule

data class MilestoneRecordResult(val rueckCheck: RueckPressureRule.RueckCheckResult? = null)

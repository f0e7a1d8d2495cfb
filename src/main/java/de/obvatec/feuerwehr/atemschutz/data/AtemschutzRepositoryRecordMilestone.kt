/*
 * Records one pressure milestone for a squad by stamping its time on the squad row, saving the TM
 * and TF readings as that milestone's pressure round, and logging the stamp. At GOAL it may add a
 * suggested return pressure. At BEGIN it logs start-pressure issues against the configured
 * cylinder maximum. At RETREAT it checks the return-pressure rule against the stored BEGIN and
 * GOAL rounds. Alarms and runtime state are refreshed after all writes.
 */
package de.obvatec.feuerwehr.atemschutz.data

import de.obvatec.feuerwehr.atemschutz.data.local.SquadPressureRoundEntity
import de.obvatec.feuerwehr.atemschutz.domain.PressureMilestone
import de.obvatec.feuerwehr.atemschutz.domain.RueckPressureRule
import de.obvatec.feuerwehr.atemschutz.domain.StartPressureRule
import kotlinx.coroutines.flow.first

suspend fun AtemschutzRepository.recordMilestoneBlock(
        atMillis: Long,
        sessionId: Long,
        squadIndex: Int,
        milestone: PressureMilestone,
        tmBar: Int,
        tfBar: Int,
        note: String,
    ): MilestoneRecordResult {
        // With no squad row, or when isStamped holds or canStamp fails, nothing is written and an
        // empty result comes back, so a repeated stamp is ignored.
        val squad = dao.squad(sessionId, squadIndex) ?: return MilestoneRecordResult()
        if (milestone.isStamped(squad) || !milestone.canStamp(squad)) return MilestoneRecordResult()
        val zylinder = preferences.maxCylinderBarFlow().first()
        // BEGIN also copies the current maximum cylinder pressure into startMaxBar.
        var updated = when (milestone) {
            PressureMilestone.BEGIN ->
                squad.copy(
                    millisBegin = atMillis,
                    startMaxBar = zylinder,
                )

            PressureMilestone.GOAL -> squad.copy(millisGoal = atMillis)
            PressureMilestone.RETREAT -> squad.copy(millisRetreat = atMillis)
            PressureMilestone.END -> squad.copy(millisEnd = atMillis)
        }
        // At the goal, suggest a return pressure from the begin and goal readings unless one is already set.
        if (milestone == PressureMilestone.GOAL && updated.rueckBar == null) {
            // Rounds are read before this milestone's round is upserted, so the GOAL readings come
            // from the parameters. A missing BEGIN round passes null readings to the rule.
            val rounds = dao.observeRounds(sessionId, squadIndex).first()
            val beginRound = rounds.firstOrNull { it.roundIndex == PressureMilestone.BEGIN.roundIndex }
            val suggested =
                RueckPressureRule.suggestRueckBar(
                    tmBegin = beginRound?.tmBar,
                    tfBegin = beginRound?.tfBar,
                    tmGoal = tmBar,
                    tfGoal = tfBar,
                    maxBar = zylinder,
                )
            if (suggested != null) {
                updated = updated.copy(rueckBar = suggested)
            }
        }
        // The squad and round are written before alarms.reschedule and refreshRuntimeState run.
        dao.upsertSquad(updated)
        dao.upsertRound(
            SquadPressureRoundEntity(
                sessionId = sessionId,
                squadIndex = squadIndex,
                roundIndex = milestone.roundIndex,
                tmBar = tmBar,
                tmTimeMillis = atMillis,
                tfBar = tfBar,
                tfTimeMillis = atMillis,
                note = note.trim(),
            ),
        )
        eventLog.log(
            EventType.STAMP,
            sessionId,
            squadIndex,
            "${milestone.name} TM=$tmBar TF=$tfBar",
        )
        if (milestone == PressureMilestone.BEGIN) {
            // Each reported issue becomes one part of a single log entry. The parts are joined
            // with "; " and each reads role=bar bar < minBar bar with the cylinder maximum.
            val startLow = StartPressureRule.check(tmBar, tfBar, zylinder)
            if (startLow.isNotEmpty()) {
                eventLog.log(
                    EventType.START_PRESSURE_ACK,
                    sessionId,
                    squadIndex,
                    startLow.joinToString("; ") { issue ->
                        "${issue.role}=${issue.bar} bar < ${issue.minBar} bar (90 % von $zylinder)"
                    },
                )
            }
        }
        alarms.reschedule(sessionId)
        refreshRuntimeState()
        val rueckCheck =
            if (milestone == PressureMilestone.RETREAT) {
                // Rounds are read again after the upsert, so BEGIN and GOAL readings come from
                // storage while the RETREAT readings come from the parameters. Any violation also
                // queues an alert.
                val rounds = dao.observeRounds(sessionId, squadIndex).first()
                RueckPressureRule.evaluate(
                    tmBegin = rounds.firstOrNull { it.roundIndex == PressureMilestone.BEGIN.roundIndex }?.tmBar,
                    tfBegin = rounds.firstOrNull { it.roundIndex == PressureMilestone.BEGIN.roundIndex }?.tfBar,
                    tmGoal = rounds.firstOrNull { it.roundIndex == PressureMilestone.GOAL.roundIndex }?.tmBar,
                    tfGoal = rounds.firstOrNull { it.roundIndex == PressureMilestone.GOAL.roundIndex }?.tfBar,
                    tmRetreat = tmBar,
                    tfRetreat = tfBar,
                ).also { check ->
                    if (check.hasViolations) {
                        enqueueRueckRuleAlert(sessionId, squadIndex, check)
                    }
                }
            } else {
                null
            }
        // This call is reached for every milestone that passes the early checks, and it receives
        // the squad as stored, including any suggested rueckBar.
        maybeRueckDrainageNotify(updated)
        // rueckCheck is non-null only for RETREAT.
        return MilestoneRecordResult(rueckCheck = rueckCheck)
    }

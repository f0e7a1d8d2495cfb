/*
 * Orders a squad's four pressure stages, each stamped once its time field is non-null. A stage
 * opens only after its predecessor is stamped and while END is unset.
 */
package de.obvatec.feuerwehr.atemschutz.domain

import de.obvatec.feuerwehr.atemschutz.data.local.SquadEntity

enum class PressureMilestone(val roundIndex: Int) {
    BEGIN(0),
    GOAL(1),
    RETREAT(2),
    END(3);

    fun isStamped(squad: SquadEntity): Boolean = when (this) {
        BEGIN -> squad.millisBegin != null
        GOAL -> squad.millisGoal != null
        RETREAT -> squad.millisRetreat != null
        END -> squad.millisEnd != null
    }

    fun canStamp(squad: SquadEntity): Boolean {
        if (squad.millisEnd != null) return false
        // BEGIN has no predecessor, so getOrNull gives null and it counts as stampable.
        return entries.getOrNull(ordinal - 1)?.isStamped(squad) ?: true
    }

    companion object {
        fun nextOpen(squad: SquadEntity): PressureMilestone? =
            entries.firstOrNull { !it.isStamped(squad) && it.canStamp(squad) }
        /**
         * True only after GOAL and before RETREAT or END.
         */
        fun canRecordQuery(squad: SquadEntity): Boolean =
            GOAL.isStamped(squad) && !RETREAT.isStamped(squad) && !END.isStamped(squad)
    }
}

/*
 * Checks the rules of PressureMilestone and SquadSummary. Each state is a copy of a fresh
 * SquadEntity with more milestone times set, from begun through goal and retreat to ended. The
 * summary tests start from begin and end times and from the TM and TF start and end pressures.
 */
package de.obvatec.feuerwehr.atemschutz.domain

import de.obvatec.feuerwehr.atemschutz.data.local.SquadEntity
import de.obvatec.feuerwehr.atemschutz.domain.PressureMilestone.BEGIN
import de.obvatec.feuerwehr.atemschutz.domain.PressureMilestone.END
import de.obvatec.feuerwehr.atemschutz.domain.PressureMilestone.GOAL
import de.obvatec.feuerwehr.atemschutz.domain.PressureMilestone.RETREAT
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The order of a squad's milestones, when a query may be entered, and the summary of an ended squad. */
class DomainSquadRulesTest {
    /**
     * Only the session and index are set, so every milestone time is null.
     */
    private val fresh = SquadEntity(sessionId = 1, squadIndex = 0)

    @Test
    fun milestonesAreStampedInOrderAndNothingAfterTheEnd() {
        // On a fresh squad only BEGIN can be stamped.
        assertEquals(listOf(BEGIN), PressureMilestone.entries.filter { it.canStamp(fresh) })
        val begun = fresh.copy(millisBegin = 1)
        assertEquals(GOAL, PressureMilestone.nextOpen(begun))
        // RETREAT waits for GOAL even after BEGIN.
        assertFalse(RETREAT.canStamp(begun))
        val ended = begun.copy(millisGoal = 2, millisRetreat = 3, millisEnd = 4)
        assertNull(PressureMilestone.nextOpen(ended))
        assertTrue(PressureMilestone.entries.none { it.canStamp(ended) })
    }

    @Test
    fun queriesOnlyBetweenGoalAndRetreat() {
        val begun = fresh.copy(millisBegin = 1)
        assertFalse(PressureMilestone.canRecordQuery(begun))
        assertTrue(PressureMilestone.canRecordQuery(begun.copy(millisGoal = 2)))
        assertFalse(PressureMilestone.canRecordQuery(begun.copy(millisGoal = 2, millisRetreat = 3)))
        // An end without a retreat closes the query window as well.
        assertFalse(PressureMilestone.canRecordQuery(begun.copy(millisGoal = 2, millisEnd = 3)))
    }

    @Test
    fun summaryGivesDurationAndAirUsePerRole() {
        // 20 minutes from time 0; TM goes from 300 to 180 bar, and TF has a start of 290 but no
        // end reading.
        val s = SquadSummary.of(0L, 20 * 60_000L, 300, 180, 290, null)
        assertEquals(1_200_000L, s.durationMillis)
        assertEquals(120, s.tm!!.usedBar)
        // 120 bar over 20 minutes gives 6.0 bar per minute.
        assertEquals(6.0, s.tm!!.barPerMinute(s.durationMillis)!!, 1e-9)
        assertNull(s.tf)
        // Rising pressure is not clamped.
        assertEquals(-10, SquadSummary.AirUse(200, 210).usedBar)
    }

    @Test
    fun summaryHasNoDurationOrRateForImpossibleOrShortTimes() {
        // An end before the begin gives no duration.
        assertNull(SquadSummary.of(1_000L, 999L, null, null, null, null).durationMillis)
        assertNull(SquadSummary.of(null, 999L, null, null, null, null).durationMillis)
        val same = SquadSummary.of(1_000L, 1_000L, 300, 290, null, null)
        assertEquals(0L, same.durationMillis)
        assertNull(same.tm!!.barPerMinute(same.durationMillis))
        // A span under a minute, here 59,999 ms, gives no rate.
        assertNull(same.tm!!.barPerMinute(59_999L))
        assertNull(same.tm!!.barPerMinute(null))
    }
}

package de.obvatec.feuerwehr.atemschutz.domain

import de.obvatec.feuerwehr.atemschutz.data.local.SquadPressureQueryEntity
import de.obvatec.feuerwehr.atemschutz.data.local.SquadPressureRoundEntity
import de.obvatec.feuerwehr.atemschutz.domain.PressurePlausibility.Rise
import de.obvatec.feuerwehr.atemschutz.domain.PressurePlausibility.Source
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The pressure checks: start pressure, retreat rule 2 × P_an and its suggestion, and rises against earlier readings. */
class DomainPressureRulesTest {

    @Test
    fun startPressureMustReachNinetyPercentRoundedUp() {
        assertEquals(270, StartPressureRule.minStartBar(300))
        assertEquals(140, StartPressureRule.minStartBar(155))
        // The minimum itself passes; TF is listed before TM; a missing value is skipped.
        assertEquals(emptyList<Any>(), StartPressureRule.check(270, null, 300))
        assertEquals(
            listOf(StartPressureRule.Low("TF", 200, 270), StartPressureRule.Low("TM", 269, 270)),
            StartPressureRule.check(tmBar = 269, tfBar = 200, maxBar = 300),
        )
    }

    @Test
    fun maxCylinderBarRangeIsInclusive() {
        assertTrue(StartPressureRule.isValidMax(150) && StartPressureRule.isValidMax(450))
        assertFalse(StartPressureRule.isValidMax(149) || StartPressureRule.isValidMax(451) || StartPressureRule.isValidMax(null))
    }

    @Test
    fun retreatPressureMustBeTwicePAnPerRole() {
        // TM: P_an 60, 120 passes exactly. TF: P_an 80, 150 < 160.
        val result = RueckPressureRule.evaluate(300, 300, 240, 220, 120, 150)
        assertEquals(listOf("TF" to 160), result.violations.map { it.role to it.requiredMin })
        // A goal above the begin clamps P_an to 0; a role without retreat reading is not checked.
        val clamped = RueckPressureRule.evaluate(200, 300, 250, 200, 0, null)
        assertEquals(listOf(RueckPressureRule.RoleCheck("TM", 0, 0, 0)), clamped.checks)
        assertFalse(clamped.hasViolations)
    }

    @Test
    fun retreatSuggestionIsTwiceTheLargerPAnCappedAtTheMaximum() {
        assertEquals(160, RueckPressureRule.suggestRueckBar(300, 300, 240, 220))
        assertEquals(200, RueckPressureRule.suggestRueckBar(300, null, 150, null, maxBar = 200))
        assertNull(RueckPressureRule.suggestRueckBar(300, 300, 300, 310))
        assertNull(RueckPressureRule.suggestRueckBar(null, 300, 250, null))
    }

    private fun round(index: Int, time: Long?, tm: Int?, tf: Int?) = SquadPressureRoundEntity(1, 0, index, tm, time, tf, time)
    private fun query(time: Long, tm: Int, tf: Int) = SquadPressureQueryEntity(sessionId = 1, squadIndex = 0, tmBar = tm, tfBar = tf, timeMillis = time)

    @Test
    fun riseIsCheckedAgainstTheLatestReadingUpToTheEntryTime() {
        val rounds = listOf(round(0, 100, 300, 290), round(1, 200, 250, null), round(2, null, 10, 10))
        val queries = listOf(query(400, 100, 100), query(150, 240, 280))
        // At 350: TM's latest is the goal (250), though query 2 is listed last; the goal has no TF, so query 2's 280 counts.
        // Query 400 is later and a round without time is no reading.
        assertEquals(
            listOf(Rise("TM", 255, 250, Source.Stamp(PressureMilestone.GOAL), 200), Rise("TF", 285, 280, Source.Query(2), 150)),
            PressurePlausibility.check(rounds, queries, 350, 255, 285),
        )
        // An equal value is no rise.
        assertEquals(emptyList<Rise>(), PressurePlausibility.check(rounds, queries, 350, 250, 280))
    }

    @Test
    fun atEqualTimesTheQueryIsTheReadingToBeat() {
        val rises = PressurePlausibility.check(listOf(round(1, 200, 250, 250)), listOf(query(200, 200, 200)), 200, 210, 190)
        assertEquals(listOf(Rise("TM", 210, 200, Source.Query(1), 200)), rises)
        assertEquals(emptyList<Rise>(), PressurePlausibility.check(emptyList(), emptyList(), 200, 300, 300))
    }
}

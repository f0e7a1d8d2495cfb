package de.obvatec.feuerwehr.atemschutz.domain

import de.obvatec.feuerwehr.atemschutz.domain.AbfrageReferenzZeitpunkt.AB_ANSCHLUSS
import de.obvatec.feuerwehr.atemschutz.domain.AbfrageReferenzZeitpunkt.AB_ZIEL
import de.obvatec.feuerwehr.atemschutz.domain.MissedAlarmCheck.lastMissedQuery
import de.obvatec.feuerwehr.atemschutz.domain.MissedAlarmCheck.retreatMissed
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** When queries and retreats fall due (AlarmPolicy) and which of them were missed while the app was away. */
class DomainAlarmPolicyTest {
    private val min = 60_000L

    @Test
    fun queryAnchorFollowsTheChosenReference() {
        assertEquals(100L, queryAnchorEpochMillis(AB_ANSCHLUSS, 100L, 200L))
        assertEquals(200L, queryAnchorEpochMillis(AB_ZIEL, 100L, 200L))
        assertNull(queryAnchorEpochMillis(AB_ZIEL, 100L, null))
    }

    @Test
    fun queryBaseIsTheLaterOfAnchorAndLastAcknowledgement() {
        assertNull(queryBaseMillis(null, 5_000L))
        assertEquals(1_000L, queryBaseMillis(1_000L, null))
        assertEquals(1_000L, queryBaseMillis(1_000L, 800L))
        assertEquals(1_500L, queryBaseMillis(1_000L, 1_500L))
    }

    @Test
    fun missedQueryIsTheLatestDueTimeOutsideTheGrace() {
        // Every 10 min from 0: 10:00 is missed once a minute of grace has passed, not before.
        assertNull(lastMissedQuery(0L, 10, 0L, 11 * min - 1))
        // The anchor itself is no missed query.
        assertNull(lastMissedQuery(5 * min, 10, 0L, 10 * min))
        assertEquals(10 * min, lastMissedQuery(0L, 10, 0L, 11 * min))
        // Two due times passed: only the latest is reported.
        assertEquals(20 * min, lastMissedQuery(0L, 10, 0L, 26 * min))
        // Already covered by the last check, or the anchor still inside the grace.
        assertNull(lastMissedQuery(0L, 10, 20 * min, 26 * min))
        assertNull(lastMissedQuery(10 * min, 10, 0L, 10 * min + 30_000))
    }

    @Test
    fun missedQueryNeedsAnAnchorAndAPositiveInterval() {
        assertNull(lastMissedQuery(null, 10, 0L, 60 * min))
        assertNull(lastMissedQuery(0L, null, 0L, 60 * min))
        assertNull(lastMissedQuery(0L, 0, 0L, 60 * min))
    }

    @Test
    fun retreatIsMissedOnceItsTimePassedAfterTheLastCheck() {
        assertTrue(retreatMissed(0L, 30, 0L, 31 * min))
        assertFalse(retreatMissed(0L, 30, 0L, 31 * min - 1))
        assertFalse(retreatMissed(0L, 30, 30 * min, 40 * min))
        assertFalse(retreatMissed(null, 30, 0L, 40 * min))
        assertFalse(retreatMissed(0L, 0, 0L, 40 * min))
    }
}

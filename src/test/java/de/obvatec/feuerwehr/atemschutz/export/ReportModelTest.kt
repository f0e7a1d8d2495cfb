/*
 * Checks EinsatzReport.build and EinsatzPdfExporter.fileName on hand-made entities, without a
 * database or Android runtime. The helpers turn minutes after t0 into epoch millis and build
 * rounds and queries for session 1. build fixes the session and the settings, so each test varies
 * only squads, events and the note. The expected strings show Berlin local time, German labels and
 * decimal commas.
 */
package de.obvatec.feuerwehr.atemschutz.export

import de.obvatec.feuerwehr.atemschutz.data.SquadWithRounds
import de.obvatec.feuerwehr.atemschutz.data.local.EventLogEntity
import de.obvatec.feuerwehr.atemschutz.data.local.MonitoringSessionEntity
import de.obvatec.feuerwehr.atemschutz.data.local.SquadEntity
import de.obvatec.feuerwehr.atemschutz.data.local.SquadPressureQueryEntity
import de.obvatec.feuerwehr.atemschutz.data.local.SquadPressureRoundEntity
import de.obvatec.feuerwehr.atemschutz.domain.AbfrageReferenzZeitpunkt
import de.obvatec.feuerwehr.atemschutz.domain.RueckzugKombinationsLogik
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import java.time.Instant

/** The rules of the PDF report model (export/EinsatzReport.kt) and the export file name. */
class ReportModelTest {
    private val t0 = Instant.parse("2024-03-09T10:00:00Z").toEpochMilli() // 11:00 in Berlin
    /**
     * For example min(12) is t0 + 720 000 ms, which the report shows as 11:12.
     */
    private fun min(m: Int) = t0 + m * 60_000L
    /**
     * Passes at twice, so both pressure readings of a round share one time.
     */
    private fun round(idx: Int, r: Int, tm: Int, tf: Int, at: Long, note: String = "") =
        SquadPressureRoundEntity(1, idx, r, tm, at, tf, at, note)
    private fun query(id: Long, idx: Int, tm: Int, tf: Int, at: Long, note: String = "") =
        SquadPressureQueryEntity(id, 1, idx, tm, tf, at, note)
    /**
     * 300 is the max-pressure setting, which is used when no squad stores its own (the header test
     * checks this); the session note is the only session field a test changes.
     */
    private fun build(squads: List<SquadWithRounds>, events: List<EventLogEntity> = emptyList(), note: String = "") =
        EinsatzReport.build(
            MonitoringSessionEntity(id = 1, incidentNumber = "B3", createdAtMillis = t0, archived = true, noteText = note),
            squads, events, 300, AbfrageReferenzZeitpunkt.AB_ANSCHLUSS,
            RueckzugKombinationsLogik.ENTWEDER_ZEIT_ODER_DRUCK, min(60),
        )

    @Test
    fun squadBlockHasOverviewRowsBalanceAndHints() {
        // Rounds at minutes 0, 5, 12 and 20 and queries at minutes 8 and 10 interleave, so the
        // expected rows check that queries are placed by time.
        val sw = SquadWithRounds(
            SquadEntity(1, 0, rufgruppe = "2", tmDisplay = "Meier", tfDisplay = "Müller", zielBar = 200, abfrageMin = 10,
                millisBegin = t0, millisEnd = min(20), slot = 0, squadName = "Angriffstrupp", startMaxBar = 300),
            listOf(
                round(0, 0, tm = 260, tf = 300, at = t0),
                round(0, 1, tm = 200, tf = 240, at = min(5), note = "Ziel erreicht"),
                round(0, 2, tm = 100, tf = 130, at = min(12)),
                round(0, 3, tm = 80, tf = 120, at = min(20)),
            ),
            // the later query has the lower id: order is by time
            listOf(query(7, 0, 150, 180, min(10), "zweite"), query(8, 0, 170, 200, min(8))),
        )
        val b = build(listOf(sw)).boardSquads[0]!!
        // Only the latest query (minute 10) fills the cell, with TF before TM and the time as
        // HH:mm.
        assertEquals(EinsatzReport.Cell("180", "150", "11:10"), b.cells[EinsatzReport.Column.QUERY])
        assertEquals(EinsatzReport.Cell("240", "200", "11:05"), b.cells[EinsatzReport.Column.GOAL])
        assertEquals(
            listOf("Beginn", "Am Ziel", "Abfrage 1", "Abfrage 2", "Rückzug", "Ende"),
            b.rows.map { it.label },
        )
        // The query at minute 10 comes second by time, hence Abfrage 2 with its note.
        assertEquals(EinsatzReport.Row("Abfrage 2", "11:10:00", "180", "150", "zweite"), b.rows[3])
        assertEquals(1, b.extraQueries)
        assertEquals("Ziel 200 bar · Abfrage alle 10 min", b.limits)
        // 20 min is end minus begin; each bottle used 180 bar (300 − 120 and 260 − 80), and 180 /
        // 20 gives 9,0 bar/min.
        assertEquals(
            "Dauer 20 min · TF 300→120 bar (180 bar, 9,0 bar/min) · TM 260→80 bar (180 bar, 9,0 bar/min)",
            b.summary,
        )
        // TM started below 90 % of 300 bar; TM retreated at 100 bar < 2 × (260 − 200); TF's 130 ≥ 2 × 60 passes
        assertEquals(
            listOf(
                "Startdruck TM 260 bar < 270 bar (90 % von 300 bar) – zur Kenntnis genommen",
                "PRück-Regel TM: 100 bar < 2 × PAn (120 bar)",
            ),
            b.hints,
        )
    }

    @Test
    fun boardColumnsFollowSlotsAndOnlyReplacedSquadsWithTracesAreListed() {
        // It has no slot, but it has a begin time and a round, so it is a replaced squad with
        // traces.
        val replacedUsed = SquadWithRounds(SquadEntity(1, 0, millisBegin = t0), listOf(round(0, 0, 300, 300, t0)))
        val replacedEmpty = SquadWithRounds(SquadEntity(1, 2), emptyList())
        val inSlot2 = SquadWithRounds(SquadEntity(1, 1, slot = 2), emptyList())
        // A blank name falls back to Atemschutztrupp plus squadIndex + 1; its startMaxBar 200 is
        // the only stored max pressure.
        val inSlot0 = SquadWithRounds(SquadEntity(1, 3, slot = 0, squadName = "  ", startMaxBar = 200), emptyList())
        val report = build(listOf(replacedUsed, inSlot2, replacedEmpty, inSlot0))
        // Board positions follow slots, not list order: slot 0 holds index 3, slot 1 holds none,
        // and slot 2 holds index 1.
        assertEquals(listOf(3, null, 1), report.boardSquads.map { it?.squadIndex })
        assertEquals("Atemschutztrupp 4", report.boardSquads[0]!!.title)
        assertEquals(listOf(0), report.replacedSquads.map { it.squadIndex })
        assertNull(report.replacedSquads[0].slotNr)
        // the report's max pressure is the one stored with a squad, else the setting
        assertEquals(200, report.header.maxBar)
        assertEquals(300, build(listOf(inSlot2)).header.maxBar)
    }

    @Test
    fun eventLinesShowDatesOnlyAcrossDaysAndReadInGerman() {
        val squad = SquadWithRounds(SquadEntity(1, 0, slot = 0, squadName = "Angriffstrupp"), emptyList())
        val nextDay = t0 + 24 * 3_600_000L
        // The events are given newest first; the expected lines run in time order, with id 1
        // before id 2 at the same time.
        val events = listOf(
            EventLogEntity(3, nextDay, 1, null, "CRASH", "java.lang.IllegalStateException at …"),
            EventLogEntity(2, t0, 1, 0, "STAMP", "BEGIN TM=300 TF=null"),
            EventLogEntity(1, t0, 1, 5, "ALARM_FIRED", "x".repeat(200)),
        )
        val lines = build(listOf(squad), events, note = " erste Zeile \n\n zweite ").events
        // Squad index 5 matches no given squad, so its label falls back to Atemschutztrupp 6. The
        // 200-character detail is cut to 160. BEGIN reads Beginn and a null pressure shows as a
        // dash. A crash line has no squad label and drops its details.
        assertEquals(
            listOf(
                EinsatzReport.EventLine("09.03. 11:00:00", "Atemschutztrupp 6", "Alarm ausgelöst: " + "x".repeat(160)),
                EinsatzReport.EventLine("09.03. 11:00:00", "Angriffstrupp", "Stempel: Beginn TM=300 TF=–"),
                EinsatzReport.EventLine("10.03. 11:00:00", "", "App-Absturz"),
            ),
            lines,
        )
        // Without the next-day event all lines fall on one day, so they show the time alone.
        assertEquals("11:00:00", build(listOf(squad), events.drop(1)).events[0].time)
        // The note is split into lines, each line is trimmed, and blank lines are dropped.
        assertEquals(listOf("erste Zeile", "zweite"), build(listOf(squad), note = " erste Zeile \n\n zweite ").notes)
    }

    @Test
    fun exportFileNameIsSafeAndTakesTheBerlinDay() {
        // 23:30 UTC is 00:30 on 10 March in Berlin (UTC+1 in early March), so the name takes the
        // later date.
        val justAfterMidnight = Instant.parse("2024-03-09T23:30:00Z").toEpochMilli()
        // The incident number is trimmed, and the run of space, slash and space becomes one
        // hyphen.
        assertEquals("Atemschutz_B3-Wald_2024-03-10.pdf", EinsatzPdfExporter.fileName(" B3 / Wald ", justAfterMidnight))
        // When nothing usable is left, the name falls back to Einsatz.
        assertEquals("Atemschutz_Einsatz_2024-03-10.pdf", EinsatzPdfExporter.fileName(" // ", justAfterMidnight))
    }
}

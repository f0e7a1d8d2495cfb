/*
 * Turns a monitoring session, its squads with their pressure rounds and queries, and its event log
 * into a report model made almost entirely of preformatted strings. build runs every squad through
 * block, puts squads that have a slot into three board columns and keeps slotless squads only when
 * they show traces. It then formats the header, the settings and the chronological event lines,
 * and eventText supplies the text of each event. All times are rendered in the Europe/Berlin zone,
 * and the creation time comes in as nowMillis rather than from the clock, so equal input yields an
 * equal report.
 */
package de.obvatec.feuerwehr.atemschutz.export

import de.obvatec.feuerwehr.atemschutz.data.SquadWithRounds
import de.obvatec.feuerwehr.atemschutz.data.local.EventLogEntity
import de.obvatec.feuerwehr.atemschutz.data.local.MonitoringSessionEntity
import de.obvatec.feuerwehr.atemschutz.data.local.SquadPressureRoundEntity
import de.obvatec.feuerwehr.atemschutz.domain.AbfrageReferenzZeitpunkt
import de.obvatec.feuerwehr.atemschutz.domain.PressureMilestone
import de.obvatec.feuerwehr.atemschutz.domain.RueckPressureRule
import de.obvatec.feuerwehr.atemschutz.domain.RueckzugKombinationsLogik
import de.obvatec.feuerwehr.atemschutz.domain.SquadSummary
import de.obvatec.feuerwehr.atemschutz.domain.StartPressureRule
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Abschluss-Bericht zu einem Einsatz: Kopfdaten, die drei Board-Trupps, ausgetauschte
 * Trupps mit Spuren, Notizen, Einstellungen und Ereignisprotokoll, fertig als Text
 * formatiert.
 *
 * Die Übersichtstabelle hat die Spalten **Beginn / Am Ziel / Abfrage / Rückzug bei / Ende**;
 * die einzelnen Stempel und Abfragen stehen in den Detailzeilen je Trupp.
 */
data class EinsatzReport(
    val header: Header,
    val boardSquads: List<SquadBlock?>,   // immer 3 Spalten (Slots 0..2); null = Slot unbelegt
    val replacedSquads: List<SquadBlock>, // ausgetauschte Trupps, die Spuren haben
    val notes: List<String>,
    val settings: List<Pair<String, String>>,
    val events: List<EventLine>,
    val createdAt: String,
) {
    /**
     * Each value carries its column heading, and block puts exactly one cell per value into the
     * cells map. A new value therefore needs its own entry there, or looking it up returns null.
     */
    enum class Column(val label: String) {
        BEGIN("Beginn"), GOAL("Am Ziel"), QUERY("Abfrage"), RETREAT("Rückzug bei"), END("Ende"),
    }

    /**
     * Every field except maxBar is already display text. build fills date from the session's date
     * stamp, or from its creation time when there is none, and end shows "–" while the session is
     * not archived.
     */
    data class Header(
        val location: String,
        val section: String,
        val supervisor: String,
        val date: String,
        val incident: String,
        val begin: String,
        val end: String,
        val maxBar: Int,
        val note: String,
    )

    /** Eine Übersichtszelle: Druck TF/TM und Uhrzeit des Stempels bzw. der letzten Abfrage. */
    data class Cell(
        val tf: String = "",
        val tm: String = "",
        val time: String = "",
    )

    /** Eine Detailzeile je Stempel oder Abfrage eines Trupps. */
    data class Row(
        val label: String,     // "Beginn" … "Abfrage 3", "Rückzug", "Ende"
        val time: String,      // "HH:mm:ss" oder ""
        val tf: String,
        val tm: String,
        val note: String,
    )

    /**
     * replaced is true exactly when the squad has no slot, and in that case slotNr is null. Board
     * blocks carry slot + 1, so slot 0 shows as 1.
     */
    data class SquadBlock(
        val squadIndex: Int,
        val slotNr: Int?,      // Slot + 1 für die Board-Spalten, null für ersetzte Trupps
        val title: String,     // Trupp-Bezeichnung, Fall-Back "Atemschutztrupp N"
        val kanal: String,
        val tf: String,
        val tm: String,
        val cells: Map<Column, Cell>,
        val extraQueries: Int,  // Abfragen über die letzte hinaus
        val limits: String,     // kompakt: Ziel/Rückzug/Abfrage-Grenzen
        val summary: String,    // kompakt: Dauer + Luftverbrauch TF/TM
        val hints: List<String>,
        val rows: List<Row>,
        val note: String,
        val replaced: Boolean,
    ) {
        /** Eingetragen = mindestens eine Zeile mit Uhrzeit. */
        val used: Boolean get() = rows.any { it.time.isNotEmpty() }
    }

    /**
     * The time includes the day ("dd.MM. HH:mm:ss") only when the events span more than one
     * calendar day. squad is empty for events that have no squad index.
     */
    data class EventLine(val time: String, val squad: String, val text: String)

    companion object {
        /** Anzahl vorgedruckter Notiz-Zeilen. */
        const val NOTE_LINES = 6

        /**
         * The zone is fixed rather than taken from the device, so the same data always produces
         * the same clock times.
         */
        private val zone: ZoneId = ZoneId.of("Europe/Berlin")
        /**
         * An Instant has no zone of its own, so withZone is required; without it, formatting day
         * or hour fields of an Instant throws. DateTimeFormatter is immutable, which lets these
         * shared instances serve every call.
         */
        private val Date: DateTimeFormatter = DateTimeFormatter.ofPattern("dd.MM.yyyy").withZone(zone)
        private val Hm: DateTimeFormatter = DateTimeFormatter.ofPattern("HH:mm").withZone(zone)
        private val Hms: DateTimeFormatter = DateTimeFormatter.ofPattern("HH:mm:ss").withZone(zone)
        private val DayHms: DateTimeFormatter =
            DateTimeFormatter.ofPattern("dd.MM. HH:mm:ss").withZone(zone)
        private val DateHm: DateTimeFormatter =
            DateTimeFormatter.ofPattern("dd.MM.yyyy, HH:mm").withZone(zone)

        /**
         * A null time becomes an empty string, so an unstamped milestone leaves a blank cell
         * instead of failing.
         */
        private fun hm(ms: Long?): String =
            if (ms != null) Hm.format(Instant.ofEpochMilli(ms)) else ""

        private fun hms(ms: Long?): String =
            if (ms != null) Hms.format(Instant.ofEpochMilli(ms)) else ""

        /**
         * A missing pressure is rendered as an empty string, the same convention used for missing
         * times.
         */
        private fun bar(v: Int?): String = v?.toString() ?: ""

        /** Fall-Back-Bezeichnung eines Trupps ohne eigenen Namen. */
        fun defaultTitle(squadIndex: Int): String = "Atemschutztrupp ${squadIndex + 1}"

        /**
         * The when is exhaustive over the enum, so adding a constant stops compilation until it
         * gets a label here.
         */
        fun anchorLabel(a: AbfrageReferenzZeitpunkt): String = when (a) {
            AbfrageReferenzZeitpunkt.AB_ANSCHLUSS -> "Ab Anschluss / Beginn"
            AbfrageReferenzZeitpunkt.AB_ZIEL -> "Ab Zeitpunkt „Am Ziel“"
        }

        /**
         * This is also exhaustive; the text appears verbatim under "Rückzug-Auslösung" in the
         * settings.
         */
        fun rueckLabel(r: RueckzugKombinationsLogik): String = when (r) {
            RueckzugKombinationsLogik.ENTWEDER_ZEIT_ODER_DRUCK -> "Entweder Zeit oder Grenzdruck erreicht"
            RueckzugKombinationsLogik.UND_ZEIT_UND_DRUCK -> "Zeit und Grenzdruck müssen erreicht sein"
            RueckzugKombinationsLogik.NUR_ZEIT -> "Nur Zeit-Alarm"
            RueckzugKombinationsLogik.NUR_DRUCK -> "Nur Druck-Alarm unter Grenzwert"
        }

        /** Deutsche Beschriftungen für Kürzel in Ereignis-Details. */
        private val milestoneDe = mapOf(
            "BEGIN" to "Beginn", "GOAL" to "Am Ziel", "RETREAT" to "Rückzug",
            "END" to "Ende", "QUERY" to "Abfrage", "RETREAT_TIME" to "Rückzugszeit",
            "PRESSURE" to "Druck-Grenzwert", "RUECK_RULE" to "PRück-Regel",
        )

        /**
         * First "=null" becomes "=–", then the text is split on single spaces and only tokens that
         * match a key exactly are replaced. For example, "STAMP BEGIN tf=null" becomes "STAMP
         * Beginn tf=–", but "BEGIN," stays as it is because the comma is part of the token.
         */
        private fun translate(details: String): String =
            details.replace("=null", "=–")
                .split(' ')
                .joinToString(" ") { tok -> milestoneDe[tok] ?: tok }

        /** Eine Nachkommastelle: 2.3857 → "2,4" (de-DE). */
        private fun decimal(v: Double): String =
            String.format(Locale.GERMANY, "%.1f", v)

        /**
         * Baut den Bericht aus den Rohdaten (rein funktional, Zeitpunkt injiziert).
         *
         * [squads] muss alle Trupps der Sitzung enthalten: die 3 Board-Belegungen füllen
         * die Spalten, eingetragene Ersatz-Trupps erscheinen gesondert.
         */
        fun build(
            session: MonitoringSessionEntity,
            squads: List<SquadWithRounds>,
            events: List<EventLogEntity>,
            maxBar: Int,
            anchor: AbfrageReferenzZeitpunkt,
            rueckRule: RueckzugKombinationsLogik,
            nowMillis: Long,
        ): EinsatzReport {
            // The blocks keep the order of squads, which is what lets the zip below pair each
            // squad with its own block.
            val blocks = squads.map { block(it) }
            // Squads without a slot are dropped here. If two squads share a slot, associate keeps
            // the later one, and slots outside 0..2 never reach boardSquads.
            val byBoard = squads.zip(blocks)
                .filter { it.first.squad.slot != null }
                .associate { it.first.squad.slot!! to it.second }
            // Only slotless squads that have a timed row or a named TF/TM are listed as replaced.
            val replaced = blocks.filter { it.replaced && it.isWorthListing() }
            // This covers both board and replaced squads, so events of an exchanged squad still
            // show its name.
            val titleByIndex = blocks.associate { it.squadIndex to it.title }

            // This collects the distinct Berlin calendar days of all events; an empty log gives an
            // empty set, and times stay without a day.
            val dates = events.map { Date.format(Instant.ofEpochMilli(it.timeMillis)) }.toSet()
            val showDates = dates.size > 1
            fun eventTime(ms: Long): String =
                if (showDates) DayHms.format(Instant.ofEpochMilli(ms)) else hms(ms)

            // maxBar below takes the first non-null startMaxBar in squad order and falls back to
            // the parameter only when no squad has one.
            val header = Header(
                location = session.locationText,
                section = session.sectionText,
                supervisor = session.supervisorText,
                date = Date.format(Instant.ofEpochMilli(session.dateStampMillis ?: session.createdAtMillis)),
                incident = session.incidentNumber,
                begin = DateHm.format(Instant.ofEpochMilli(session.createdAtMillis)),
                end = session.archivedAtMillis?.let { DateHm.format(Instant.ofEpochMilli(it)) } ?: "–",
                // erster bei einem Trupp hinterlegte Maximaldruck, sonst der Vorgabewert
                maxBar = squads.firstNotNullOfOrNull { it.squad.startMaxBar } ?: maxBar,
                note = session.noteText,
            )

            // The fill pressure shown here and the minimum derived from it always use the maxBar
            // parameter, independent of the value chosen for the header.
            val settings = listOf(
                "Abfrage-Bezugszeit" to anchorLabel(anchor),
                "Rückzug-Auslösung" to rueckLabel(rueckRule),
                "Maximaler Fülldruck" to "$maxBar bar" +
                    " (Mindest-Startdruck ${StartPressureRule.minStartBar(maxBar)} bar)",
            )

            // Sorting by id after time gives events with equal timestamps a stable order. The
            // squad column uses the block title, falls back to defaultTitle for an unknown index,
            // and stays empty when there is no index.
            val eventLines = events
                .sortedWith(compareBy({ it.timeMillis }, { it.id }))
                .map { e ->
                    EventLine(
                        time = eventTime(e.timeMillis),
                        squad = e.squadIndex?.let { titleByIndex[it] ?: defaultTitle(it) }.orEmpty(),
                        text = eventText(e),
                    )
                }

            // boardSquads always has three entries, with null for a free slot. The notes are the
            // session note split into lines, trimmed, with blank lines removed.
            return EinsatzReport(
                header = header,
                boardSquads = (0..2).map { byBoard[it] },
                replacedSquads = replaced,
                notes = session.noteText.lines().map { it.trim() }.filter { it.isNotEmpty() },
                settings = settings,
                events = eventLines,
                createdAt = DateHm.format(Instant.ofEpochMilli(nowMillis)),
            )
        }

        /** Ersetzter Trupp mit Spuren: eingetragen oder TF/TM benannt. */
        private fun SquadBlock.isWorthListing(): Boolean =
            used || tf.isNotBlank() || tm.isNotBlank()

        /**
         * block derives all of one squad's report data from its rounds (stamped milestones) and
         * queries; board and replaced squads are built the same way.
         */
        fun block(sw: SquadWithRounds): SquadBlock {
            val squad = sw.squad
            // If two rounds share a roundIndex, the later one in the list wins.
            val byRound = sw.rounds.associateBy { it.roundIndex }

            // Each milestone maps to a fixed round index, so a stamp is simply the round stored at
            // that index, or null.
            fun stamp(m: PressureMilestone): SquadPressureRoundEntity? =
                byRound[m.roundIndex]

            // The cell time uses the TF time if present and otherwise the TM time, shown as HH:mm;
            // with no round, all three fields stay empty.
            fun cellFor(m: PressureMilestone): Cell {
                val r = stamp(m) ?: return Cell()
                return Cell(bar(r.tfBar), bar(r.tmBar), hm(r.tfTimeMillis ?: r.tmTimeMillis))
            }

            // A row is produced even when the milestone was never stamped, with empty fields, so
            // every squad shows all four stamp rows.
            fun stampRow(m: PressureMilestone, label: String): Row {
                val r = stamp(m)
                val ms = r?.tfTimeMillis ?: r?.tmTimeMillis
                return Row(label, hms(ms), bar(r?.tfBar), bar(r?.tmBar), r?.note.orEmpty())
            }

            // Spalte Abfrage: die letzte Abfrage (nach Zeit, dann ID).
            val latest = sw.queries.maxWithOrNull(compareBy({ it.timeMillis }, { it.id }))

            // The QUERY cell shows only the latest query, and extraQueries tells how many more
            // exist.
            val cells = mapOf(
                Column.BEGIN to cellFor(PressureMilestone.BEGIN),
                Column.GOAL to cellFor(PressureMilestone.GOAL),
                Column.QUERY to (
                    latest?.let { Cell(bar(it.tfBar), bar(it.tmBar), hm(it.timeMillis)) } ?: Cell()
                ),
                Column.RETREAT to cellFor(PressureMilestone.RETREAT),
                Column.END to cellFor(PressureMilestone.END),
            )

            // The row order is fixed: Beginn, Am Ziel, the queries numbered chronologically from
            // 1, Rückzug, Ende. Two queries therefore give six rows.
            val rows = buildList {
                add(stampRow(PressureMilestone.BEGIN, "Beginn"))
                add(stampRow(PressureMilestone.GOAL, "Am Ziel"))
                sw.queries.sortedWith(compareBy({ it.timeMillis }, { it.id }))
                    .forEachIndexed { i, q ->
                        add(
                            Row(
                                "Abfrage ${i + 1}",
                                hms(q.timeMillis),
                                bar(q.tfBar),
                                bar(q.tmBar),
                                q.note,
                            ),
                        )
                    }
                add(stampRow(PressureMilestone.RETREAT, "Rückzug"))
                add(stampRow(PressureMilestone.END, "Ende"))
            }

            // Only the limits that are set appear, joined with " · "; with none set, the result is
            // an empty string.
            val limits = listOfNotNull(
                squad.zielBar?.let { "Ziel $it bar" },
                squad.rueckBar?.let { "Rückzug bei $it bar" },
                squad.rueckNachMin?.let { "Rückzug nach $it min" },
                squad.abfrageMin?.let { "Abfrage alle $it min" },
            ).joinToString(" · ")

            val begin = stamp(PressureMilestone.BEGIN)
            val end = stamp(PressureMilestone.END)
            // The duration comes from the squad's own begin and end times, while the pressures
            // come from the BEGIN and END stamps.
            val squadSummary = SquadSummary.of(
                beginMillis = squad.millisBegin,
                endMillis = squad.millisEnd,
                tmBegin = begin?.tmBar,
                tmEnd = end?.tmBar,
                tfBegin = begin?.tfBar,
                tfEnd = end?.tfBar,
            )
            // The minutes are truncated by integer division, so 1_799_999 ms gives "Dauer 29 min".
            val summaryParts = buildList {
                squadSummary.durationMillis?.let { add("Dauer ${it / 60_000} min") }
                // z. B. „10→4 bar (6 bar, 2,4 bar/min)“
                fun use(label: String, u: SquadSummary.AirUse?) {
                    u ?: return
                    val rate = u.barPerMinute(squadSummary.durationMillis)
                        ?.let { ", ${decimal(it)} bar/min" }
                        .orEmpty()
                    add("$label ${u.startBar}→${u.endBar} bar (${u.usedBar} bar$rate)")
                }
                use("TF", squadSummary.tf)
                use("TM", squadSummary.tm)
            }

            // Mindest-Startdruck: zu schwache Rollen mit Schwelle,
            // plus die PRück-Regel-Verletzungen aus den Rollen-Messwerten.
            val hints = buildList {
                // Start pressure warnings need both a stored maximum and a BEGIN stamp; otherwise
                // this check is skipped.
                val startMax = squad.startMaxBar
                if (startMax != null && begin != null) {
                    StartPressureRule.check(begin.tmBar, begin.tfBar, startMax).forEach { w ->
                        add(
                            "Startdruck ${w.role} ${w.bar} bar < ${w.minBar} bar " +
                                "(90 % von $startMax bar) – zur Kenntnis genommen",
                        )
                    }
                }
                val goal = stamp(PressureMilestone.GOAL)
                val retreat = stamp(PressureMilestone.RETREAT)
                // Violations are sorted by role in descending order so that the hint order does
                // not depend on what evaluate returns.
                RueckPressureRule.evaluate(
                    tmBegin = begin?.tmBar,
                    tfBegin = begin?.tfBar,
                    tmGoal = goal?.tmBar,
                    tfGoal = goal?.tfBar,
                    tmRetreat = retreat?.tmBar,
                    tfRetreat = retreat?.tfBar,
                ).violations.sortedByDescending { it.role }
                    .forEach { v ->
                        add(
                            "PRück-Regel ${v.role}: ${v.pRueck} bar < 2 × PAn " +
                                "(${v.requiredMin} bar)",
                        )
                    }
            }

            // A blank or whitespace-only name falls back to "Atemschutztrupp N". extraQueries is
            // the query count minus one, clamped at zero: 0 queries give 0, 3 give 2.
            return SquadBlock(
                squadIndex = squad.squadIndex,
                slotNr = squad.slot?.plus(1),
                title = squad.squadName.trim().ifBlank { defaultTitle(squad.squadIndex) },
                kanal = squad.rufgruppe,
                tf = squad.tfDisplay,
                tm = squad.tmDisplay,
                cells = cells,
                extraQueries = (sw.queries.size - 1).coerceAtLeast(0),
                limits = limits,
                summary = summaryParts.joinToString(" · "),
                hints = hints,
                rows = rows,
                note = squad.noteText,
                replaced = squad.slot == null,
            )
        }

        /**
         * Übersetzt ein Protokoll-Ereignis in lesbaren Text; die Details werden
         * übersetzt und auf 160 Zeichen gekürzt angehängt.
         */
        fun eventText(e: EventLogEntity): String {
            // Trimming means that whitespace-only details count as empty and produce the bare
            // label.
            val d = e.details.trim()
            val base = when (e.type) {
                "APP_START" -> "App gestartet"
                "SESSION_ARCHIVE" -> "Einsatz abgeschlossen"
                "SQUAD_EDIT" -> "Trupp-Daten geändert"
                "STAMP" -> "Stempel"
                "QUERY" -> "Druckabfrage"
                "ALARM_FIRED" -> "Alarm ausgelöst"
                "ALARM_MISSED" -> "Verpasster Alarm nachgeholt"
                "ALERT_ACK" -> "Hinweis quittiert"
                "RESTORED_PROMPT" -> "Eingabe nach Neustart wiederhergestellt"
                "CRASH" -> "App-Absturz"
                "BOOT" -> "Gerät neu gestartet"
                "START_PRESSURE_ACK" -> "Startdruck unter 90 % – zur Kenntnis genommen"
                else -> e.type
            }
            // The 160-character cut is applied after translation, so it counts the German words,
            // and longer details are cut off without any marker.
            return if (d.isEmpty() || e.type == "CRASH") {
                base // Absturz-Details werden nicht ausgegeben
            } else {
                "$base: ${translate(d).take(160)}"
            }
        }
    }
}

/*
 * Keeps the breathing-apparatus monitoring data in the Room DAO and ties each write to its
 * follow-up effects: alarm rescheduling, the shared runtime state, the event log and in-app
 * alerts. Every public suspend call switches to the injected dispatcher. Most squad writes follow
 * the same order: write the row, reschedule the session's alarms, refresh the squad-active runtime
 * state, then check the retreat rule against the stored rounds and queries. Read paths return DAO
 * flows, which are combined into MonitoringBoard values. Exactly one non-archived session is
 * expected at a time. Archiving one seeds a fresh session with SQUADS squads.
 */
package de.obvatec.feuerwehr.atemschutz.data

import android.content.Context
import de.obvatec.feuerwehr.atemschutz.R
import de.obvatec.feuerwehr.atemschutz.alarm.AtemschutzAlarmScheduler
import de.obvatec.feuerwehr.atemschutz.alarm.PendingAlertStore
import de.obvatec.feuerwehr.atemschutz.alarm.PendingInAppAlert
import de.obvatec.feuerwehr.atemschutz.data.local.AtemschutzDao
import de.obvatec.feuerwehr.atemschutz.data.local.AtemschutzDatabase
import de.obvatec.feuerwehr.atemschutz.data.local.MonitoringSessionEntity
import de.obvatec.feuerwehr.atemschutz.data.local.PersonnelEntity
import de.obvatec.feuerwehr.atemschutz.data.local.SquadEntity
import de.obvatec.feuerwehr.atemschutz.data.local.SquadPressureQueryEntity
import de.obvatec.feuerwehr.atemschutz.data.local.SquadPressureRoundEntity
import de.obvatec.feuerwehr.atemschutz.domain.AlarmPolicyDefaults
import de.obvatec.feuerwehr.atemschutz.domain.MissedAlarmCheck
import de.obvatec.feuerwehr.atemschutz.domain.PressureMilestone
import de.obvatec.feuerwehr.atemschutz.domain.RueckPressureRule
import de.obvatec.feuerwehr.atemschutz.domain.RueckzugKombinationsLogik
import de.obvatec.feuerwehr.atemschutz.domain.queryAnchorEpochMillis
import de.obvatec.feuerwehr.atemschutz.domain.queryBaseMillis
import de.obvatec.feuerwehr.atemschutz.domain.rueckzeitAnchorMillis
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.transformLatest

/**
 * Holds no cached board or squad data; every read goes to the DAO. The lazily built helpers are
 * the only state that lives beyond a single call.
 */
class AtemschutzRepository(
    context: Context,
    internal val dao: AtemschutzDao,
    val preferences: AtemschutzPreferenceStore,
    private val io: CoroutineDispatcher = Dispatchers.IO,
) {
    /**
     * The application context is kept so that the lazy helpers and string lookups do not hold on
     * to whatever context was passed in.
     */
    private val appContext = context.applicationContext

    /**
     * The scheduler receives this repository, so it is built on first use rather than while the
     * constructor is still running.
     */
    internal val alarms by lazy { AtemschutzAlarmScheduler(appContext, this) }
    private val pendingAlerts by lazy { PendingAlertStore(appContext) }
    val eventLog by lazy { EventLog(appContext, dao) }
    val uiResume by lazy { UiResumeStore(appContext) }

    /**
     * Convenience constructor that wires up the shared database DAO and a preference store. The
     * default IO dispatcher is used.
     */
    constructor(context: Context) : this(
        context = context.applicationContext,
        dao = AtemschutzDatabase.get(context).dao(),
        preferences = AtemschutzPreferenceStore(context.applicationContext),
    )

    /**
     * Idempotent start-up: a session is only seeded when none is active. The runtime state is
     * refreshed in both cases so it matches the stored squads.
     */
    suspend fun bootstrapIfNeeded() = withContext(io) {
        if (dao.requireActiveSession() == null) {
            seedSession()
        }
        refreshRuntimeState()
    }

    /**
     * Pending alarms and queued alerts of the old session are cleared before the new session is
     * seeded. Otherwise notifications for archived squads could still fire.
     */
    suspend fun archiveAndStartNewMonitoring() = withContext(io) {
        val active = dao.requireActiveSession()
        if (active != null) {
            alarms.cancelSessionSuspend(active.id)
            dao.updateSession(active.copy(archived = true, archivedAtMillis = System.currentTimeMillis()))
            pendingAlerts.clearSession(active.id)
            uiResume.savePrompt(null)
            eventLog.log(EventType.SESSION_ARCHIVE, active.id)
        }
        seedSession()
        // Reschedules whichever session the DAO now reports as active, which is normally the one
        // just seeded.
        dao.requireActiveSession()?.let { alarms.reschedule(it.id) }
        refreshRuntimeState()
    }

    // Creates a fresh session with SQUADS squads, each prefilled with ROUNDS empty pressure rounds.
    private suspend fun seedSession() {
        // The generated row id becomes the sessionId of every squad and round created below.
        val id = dao.insertSession(
            MonitoringSessionEntity(
                createdAtMillis = System.currentTimeMillis(),
                archived = false,
            ),
        )
        // At seeding time the squad index and its column slot are equal (0, 1, 2).
        // replaceEndedSquad later moves a slot to a higher index.
        repeat(SQUADS) { idx ->
            dao.upsertSquad(
                SquadEntity(
                    sessionId = id,
                    squadIndex = idx,
                    rueckNachMin = AlarmPolicyDefaults.STANDARD_RUECKZUG_NACH_MIN,
                    abfrageMin = AlarmPolicyDefaults.STANDARD_ABFRAGE_MIN,
                    slot = idx,
                ),
            )
            // With SQUADS = 3 and ROUNDS = 4, a new session holds 3 squad rows and 12 round rows.
            repeat(ROUNDS) { round ->
                dao.upsertRound(SquadPressureRoundEntity(sessionId = id, squadIndex = idx, roundIndex = round))
            }
        }
    }

    /**
     * Without an active session an empty squad list is passed, so the runtime state ends up with
     * no active squads.
     */
    internal suspend fun refreshRuntimeState() {
        val session = dao.requireActiveSession()
        val squads = session?.let { dao.squadsSnapshot(it.id) }.orEmpty()
        RuntimeState.updateSquadActive(appContext, squads)
    }

    suspend fun deleteAllPersonnel() = withContext(io) {
        dao.deleteAllPersonnel()
    }

    suspend fun addPerson(
        displayNameRaw: String,
        loeschgruppeRaw: String = "",
    ) = withContext(io) {
        AddPersonAction(this@AtemschutzRepository, displayNameRaw, loeschgruppeRaw)()
    }

    suspend fun updatePerson(person: PersonnelEntity) = withContext(io) {
        dao.updatePerson(person)
    }

    suspend fun removePerson(person: PersonnelEntity) = withContext(io) {
        dao.deletePerson(person)
    }

    fun personnelFlow(): Flow<List<PersonnelEntity>> = dao.observePersonnel()

    /**
     * transformLatest cancels the board built for the previous session as soon as a different
     * active session row is emitted.
     */
    fun observeActiveBoard(): Flow<MonitoringBoard?> =
        dao.observeLatestActiveSession().transformLatest { session ->
            ObserveActiveBoardFlatMap(this@AtemschutzRepository)(this, session)
        }

    fun sessionDetailFlow(sessionId: Long): Flow<MonitoringBoard?> =
        sessionDetailSquads(sessionId)

    /** The full board of an archived session, for the archive detail view. */
    fun observeClosedBoard(sessionId: Long): Flow<MonitoringBoard?> = sessionDetailFlow(sessionId)

    /**
     * Emits a rebuilt board whenever squads, rounds or queries change. Per combine, nothing is
     * emitted until all three flows have produced a first value.
     */
    internal fun observeSessionSquads(
        session: MonitoringSessionEntity,
        boardOnly: Boolean,
    ): Flow<MonitoringBoard> = combine(
        dao.observeSquads(session.id),
        dao.observeAllRounds(session.id),
        dao.observeQueries(session.id),
    ) { rows, rounds, queries ->
        SessionSquadsBoardBuilder(session, boardOnly).build(rows, rounds, queries)
    }

    fun archivedSessionsFlow(): Flow<List<ArchivedSessionSummary>> = combine(
        dao.observeArchivedSessions(),
        dao.observeUsedSquadCounts(),
    ) { sessions, usedRows ->
        ArchivedSessionsCombiner().combine(sessions, usedRows)
    }

    /**
     * Ignores unknown and still-active sessions. The session's events are removed before the
     * session row itself.
     */
    suspend fun deleteArchivedSession(sessionId: Long) = withContext(io) {
        val row = dao.session(sessionId) ?: return@withContext
        if (!row.archived) return@withContext
        dao.deleteEventsForSession(sessionId)
        dao.deleteSession(sessionId)
    }

    suspend fun updateSessionHeader(
        incident: String,
        location: String,
        section: String,
        supervisor: String,
        dateMillis: Long?,
        sessionId: Long? = null,
        note: String? = null,
    ) = withContext(io) {
        updateSessionHeaderBlock(
            incident = incident,
            location = location,
            section = section,
            supervisor = supervisor,
            dateMillis = dateMillis,
            sessionId = sessionId,
            note = note,
        )
    }

    suspend fun updateSquadNames(
        sessionId: Long,
        squadIndex: Int,
        rufgruppe: String,
        tm: String,
        tf: String,
        note: String,
        squadName: String,
    ) = withContext(io) {
        // A missing squad makes this a no-op, and nothing is logged.
        val row = dao.squad(sessionId, squadIndex) ?: return@withContext
        dao.upsertSquad(
            row.copy(
                rufgruppe = rufgruppe,
                tmDisplay = tm,
                tfDisplay = tf,
                noteText = note,
                squadName = squadName,
            ),
        )
        eventLog.log(EventType.SQUAD_EDIT, sessionId, squadIndex, "Namen: name=$squadName ruf=$rufgruppe tm=$tm tf=$tf")
    }

    /**
     * Only an ended squad that still occupies a column can be replaced. It returns false in every
     * other case without changing anything.
     */
    suspend fun replaceEndedSquad(sessionId: Long, squadIndex: Int): Boolean = withContext(io) {
        val old = dao.squad(sessionId, squadIndex) ?: return@withContext false
        val slot = old.slot ?: return@withContext false
        if (old.millisEnd == null) return@withContext false
        // Example: if the highest index in the session is 2, the replacement gets index 3,
        // whatever its column.
        val newIdx = dao.maxSquadIndex(sessionId) + 1
        // The old row gives up its slot before the new row takes it, so the column is never held
        // by two rows at once. The old squad's data stays in the session.
        dao.upsertSquad(old.copy(slot = null))
        dao.upsertSquad(
            SquadEntity(
                sessionId = sessionId,
                squadIndex = newIdx,
                rueckNachMin = old.rueckNachMin ?: AlarmPolicyDefaults.STANDARD_RUECKZUG_NACH_MIN,
                abfrageMin = old.abfrageMin ?: AlarmPolicyDefaults.STANDARD_ABFRAGE_MIN,
                slot = slot,
                squadName = old.squadName,
            ),
        )
        repeat(ROUNDS) { round ->
            dao.upsertRound(SquadPressureRoundEntity(sessionId = sessionId, squadIndex = newIdx, roundIndex = round))
        }
        // Squad and column numbers are logged 1-based. Replacing index 1 in slot 0 logs "Ersetzt
        // Trupp 2 in Spalte 1".
        eventLog.log(
            EventType.SQUAD_EDIT,
            sessionId,
            newIdx,
            "Ersetzt Trupp ${squadIndex + 1} in Spalte ${slot + 1}",
        )
        alarms.reschedule(sessionId)
        refreshRuntimeState()
        true
    }

    /**
     * Returns 0 to 0 when no session is active; otherwise it returns the scheduler's result pair.
     */
    suspend fun rescheduleActive(): Pair<Int, Int> = withContext(io) {
        val session = dao.requireActiveSession() ?: return@withContext 0 to 0
        alarms.reschedule(session.id)
    }

    suspend fun setContrast(dark: Boolean) = withContext(io) {
        val session = dao.requireActiveSession() ?: return@withContext
        dao.updateSession(session.copy(contrastDark = dark))
    }

    /**
     * Reschedules the currently active session, not necessarily the one named in row.sessionId.
     */
    suspend fun updateSquadRow(row: SquadEntity) = withContext(io) {
        dao.upsertSquad(row)
        eventLog.log(
            EventType.SQUAD_EDIT,
            row.sessionId,
            row.squadIndex,
            "name=${row.squadName} ruf=${row.rufgruppe} tm=${row.tmDisplay} tf=${row.tfDisplay} ziel=${row.zielBar} rueck=${row.rueckBar} rueckNach=${row.rueckNachMin} abfrage=${row.abfrageMin}",
        )
        dao.requireActiveSession()?.let { alarms.reschedule(it.id) }
        refreshRuntimeState()
        maybeRueckDrainageNotify(row)
    }

    /**
     * Reads the current row, applies the caller's transformation and writes the result back. A
     * missing squad skips the reschedule and the rule check.
     */
    suspend fun mutateSquad(
        sessionId: Long,
        squadIndex: Int,
        block: SquadEntity.() -> SquadEntity,
    ) = withContext(io) {
        val current = dao.squad(sessionId, squadIndex) ?: return@withContext
        val next = current.block()
        dao.upsertSquad(next)
        alarms.reschedule(sessionId)
        refreshRuntimeState()
        maybeRueckDrainageNotify(next)
    }

    /**
     * Writes the round and then runs the retreat check. Alarms are not rescheduled. The result is
     * null when the squad row is missing.
     */
    suspend fun upsertRound(row: SquadPressureRoundEntity) = withContext(io) {
        dao.upsertRound(row)
        val squad = dao.squad(row.sessionId, row.squadIndex) ?: return@withContext null
        maybeRueckDrainageNotify(squad)
    }

    suspend fun recordMilestone(
        sessionId: Long,
        squadIndex: Int,
        milestone: PressureMilestone,
        tmBar: Int,
        tfBar: Int,
        atMillis: Long = System.currentTimeMillis(),
        note: String = "",
    ): MilestoneRecordResult = withContext(io) {
        recordMilestoneBlock(atMillis, sessionId, squadIndex, milestone, tmBar, tfBar, note)
    }

    suspend fun recordQuery(
        sessionId: Long,
        squadIndex: Int,
        tmBar: Int,
        tfBar: Int,
        atMillis: Long = System.currentTimeMillis(),
        note: String = "",
    ) = withContext(io) {
        val squad = dao.squad(sessionId, squadIndex) ?: return@withContext
        // Queries the squad's state does not allow are dropped silently, without a log entry or
        // alarm change.
        if (!PressureMilestone.canRecordQuery(squad)) return@withContext
        val existing = dao.queriesSnapshot(sessionId, squadIndex)
        // Ignore a repeated submission for the same timestamp.
        if (existing.any { it.timeMillis == atMillis }) return@withContext
        dao.insertQuery(
            SquadPressureQueryEntity(
                sessionId = sessionId,
                squadIndex = squadIndex,
                tmBar = tmBar,
                tfBar = tfBar,
                timeMillis = atMillis,
                note = note.trim(),
            ),
        )
        // The numbering counts queries that were already stored: with two existing queries this
        // logs "Abfrage 3".
        eventLog.log(EventType.QUERY, sessionId, squadIndex, "Abfrage ${existing.size + 1} TM=$tmBar TF=$tfBar")
        alarms.reschedule(sessionId)
        // The squad was read before the insert. The rule check loads the queries again, so it does
        // see the new one.
        maybeRueckDrainageNotify(squad)
    }

    /**
     * Records the interim query of a confirmed query prompt. The draft texts are handed over with
     * it; the query itself is stored from the parsed bar values.
     */
    suspend fun logQueryFromMilestone(
        sessionId: Long,
        squadIndex: Int,
        atMillis: Long,
        tmBar: Int,
        tfBar: Int,
        note: String,
        tmDraft: String,
        tfDraft: String,
    ) = recordQuery(sessionId, squadIndex, tmBar, tfBar, atMillis, note)

    /**
     * Notes are stored trimmed, matching recordQuery.
     */
    suspend fun updateRoundNote(sessionId: Long, squadIndex: Int, roundIndex: Int, note: String) = withContext(io) {
        dao.updateRoundNote(sessionId, squadIndex, roundIndex, note.trim())
    }

    suspend fun updateQueryNote(id: Long, note: String) = withContext(io) {
        dao.updateQueryNote(id, note.trim())
    }

    fun pendingAlertsFlow() = pendingAlerts.observeQueue()

    /**
     * Acknowledges first, then logs the alert's type and title against its session and squad.
     */
    suspend fun acknowledgeAlert(alert: PendingInAppAlert) = withContext(io) {
        pendingAlerts.acknowledge(alert.id)
        eventLog.log(EventType.ALERT_ACK, alert.sessionId, alert.squadIndex, "${alert.type} ${alert.title}")
    }

    suspend fun enqueuePressureAlert(sessionId: Long, squadIndex: Int, title: String, body: String) = withContext(io) {
        pendingAlerts.enqueue(
            PendingInAppAlert(
                type = PendingInAppAlert.Type.PRESSURE,
                sessionId = sessionId,
                squadIndex = squadIndex,
                title = title,
                body = body,
            ),
        )
    }

    // Queues in-app alerts for query and retreat deadlines that passed since the last check.
    suspend fun catchUpMissedAlarms() = withContext(io) {
        // The check time is stored before anything else. The next call therefore only looks at the
        // window since now, and deadlines already examined are not queued twice.
        val nowMs = System.currentTimeMillis()
        val since = RuntimeState.lastAlarmCheckMillis(appContext)
        RuntimeState.setLastAlarmCheckMillis(appContext, nowMs)
        // The first call ever (no stored time) only sets the mark, so past deadlines from before
        // it are never reported.
        if (since <= 0L) return@withContext
        val session = dao.requireActiveSession() ?: return@withContext
        val alarmRules = preferences.alarmRulesFlow().first()
        for (squad in dao.squadsSnapshot(session.id)) {
            // Squads that have not started or are no longer running get no catch-up alerts.
            if (!squad.isRunning) continue
            val label = squad.shortLabel(appContext, squad.squadIndex)
            val queryAnchorMs = queryAnchorEpochMillis(alarmRules.anchor, squad.millisBegin, squad.millisGoal)
            val queries = dao.queriesSnapshot(session.id, squad.squadIndex)
            val lastQueryMs = queries.maxOfOrNull { it.timeMillis }
            // Both the configured anchor and the latest query time are passed to queryBaseMillis.
            // The next query deadline is counted from the base it picks.
            val queryBaseMs = queryBaseMillis(queryAnchorMs, lastQueryMs)
            MissedAlarmCheck.lastMissedQuery(queryBaseMs, squad.abfrageMin, since, nowMs)?.let { due ->
                val title = appContext.getString(R.string.atemschutz_alarm_query_missed_title)
                val body = appContext.getString(
                    R.string.atemschutz_alarm_query_missed_body,
                    label,
                    due.formatClock(),
                )
                pendingAlerts.enqueue(
                    PendingInAppAlert(
                        type = PendingInAppAlert.Type.QUERY,
                        sessionId = session.id,
                        squadIndex = squad.squadIndex,
                        title = title,
                        body = body,
                    ),
                )
                eventLog.log(EventType.ALARM_MISSED, session.id, squad.squadIndex, "QUERY fällig ${due.formatClock()}")
            }
            // No retreat-time alert is queued under the pressure-only rule, or once the squad has
            // a retreat time recorded.
            if (alarmRules.rueckzugRule != RueckzugKombinationsLogik.NUR_DRUCK &&
                squad.millisRetreat == null &&
                MissedAlarmCheck.retreatMissed(squad.millisBegin, squad.rueckNachMin, since, nowMs)
            ) {
                val title = appContext.getString(R.string.atemschutz_alarm_retreat_title)
                val body = appContext.getString(R.string.atemschutz_alarm_retreat_body, label)
                pendingAlerts.enqueue(
                    PendingInAppAlert(
                        type = PendingInAppAlert.Type.RETREAT_TIME,
                        sessionId = session.id,
                        squadIndex = squad.squadIndex,
                        title = title,
                        body = body,
                    ),
                )
                eventLog.log(EventType.ALARM_MISSED, session.id, squad.squadIndex, "RETREAT_TIME")
            }
        }
    }

    /**
     * Formats an epoch-millisecond value as a 24-hour clock time in the Berlin zone, for alert
     * texts and log entries.
     */
    private fun Long.formatClock(): String =
        ClockHm.format(Instant.ofEpochMilli(this))

    internal suspend fun enqueueRueckRuleAlert(
        sessionId: Long,
        squadIndex: Int,
        result: RueckPressureRule.RueckCheckResult,
    ) {
        // One line per violation. A violation with role TM, pRueck 150 and requiredMin 160 gives
        // "TM: 150 bar < 2×PAn (160 bar)".
        val body = result.violations.joinToString("\n") { v ->
            "${v.role}: ${v.pRueck} bar < 2×PAn (${v.requiredMin} bar)"
        }
        // The row may be absent. shortLabel is called on the nullable result and also receives the
        // index.
        val squad = dao.squad(sessionId, squadIndex)
        val title = appContext.getString(
            R.string.atemschutz_rueck_rule_alert_title,
            squad.shortLabel(appContext, squadIndex),
        )
        val alert = PendingInAppAlert(
            type = PendingInAppAlert.Type.RUECK_RULE,
            sessionId = sessionId,
            squadIndex = squadIndex,
            title = title,
            body = body,
        )
        pendingAlerts.enqueue(alert)
        // The alert is both queued in the app and shown as a tray notification with the same
        // text.
        alarms.showPressureWarning(sessionId, squadIndex, alert.title, alert.body)
    }

    // Raises a pressure alert when the configured retreat rule (time and/or pressure) is met.
    internal suspend fun maybeRueckDrainageNotify(squad: SquadEntity) {
        // Reads one snapshot each of the rules and the rounds by taking the first emission, not a
        // continuing subscription.
        val alarmRules = preferences.alarmRulesFlow().first()
        val rounds = dao.observeRounds(squad.sessionId, squad.squadIndex).first()
        val queries = dao.queriesSnapshot(squad.sessionId, squad.squadIndex)
        // The BEGIN round is skipped, since its pressures are starting values. Any later round or
        // query where TM or TF is at or below rueckBar counts as a hit. For example, rueckBar 60
        // and a query with TF 55 gives a hit.
        val rueckzugHit = rounds
            .filter { it.roundIndex != PressureMilestone.BEGIN.roundIndex }
            .any { below(squad, it.tmBar) || below(squad, it.tfBar) } ||
            queries.any { below(squad, it.tmBar) || below(squad, it.tfBar) }

        // Under NUR_ZEIT nothing happens here. Time-only retreats are raised by the alarm
        // scheduler and catchUpMissedAlarms. Under ENTWEDER_ZEIT_ODER_DRUCK an elapsed retreat
        // time alone raises the pressure alert.
        when (alarmRules.rueckzugRule) {
            RueckzugKombinationsLogik.NUR_ZEIT -> Unit
            RueckzugKombinationsLogik.NUR_DRUCK ->
                if (squad.rueckBar != null && rueckzugHit) notifyPressureBreach(squad)
            RueckzugKombinationsLogik.ENTWEDER_ZEIT_ODER_DRUCK ->
                if (rueckzugHit || retreatTimeElapsed(squad)) notifyPressureBreach(squad)
            RueckzugKombinationsLogik.UND_ZEIT_UND_DRUCK ->
                if (rueckzugHit && retreatTimeElapsed(squad)) notifyPressureBreach(squad)
        }
    }

    /**
     * Comparison is inclusive: with rueckBar 60, a reading of 60 already counts. Without a
     * rueckBar threshold nothing is ever below.
     */
    private fun below(squad: SquadEntity, value: Int?): Boolean {
        val floor = squad.rueckBar ?: return false
        return value != null && value <= floor
    }

    /**
     * False when the squad has no retreat time or rueckzeitAnchorMillis yields no anchor, for
     * example before it has begun.
     */
    private fun retreatTimeElapsed(squad: SquadEntity): Boolean {
        val min = squad.rueckNachMin ?: return false
        val anchor = rueckzeitAnchorMillis(squad.millisBegin) ?: return false
        // Example: rueckNachMin 25 adds 1_500_000 ms to the anchor. The minutes times 60_000
        // product is computed in Int before being added to the Long anchor.
        return anchor + min * 60_000 <= System.currentTimeMillis()
    }

    /**
     * Raises the same text twice: as a queued in-app alert and as a tray warning through the
     * scheduler.
     */
    private suspend fun notifyPressureBreach(squad: SquadEntity) {
        val title = appContext.getString(R.string.atemschutz_alarm_pressure_title)
        val body = appContext.getString(
            R.string.atemschutz_alarm_pressure_body,
            squad.shortLabel(appContext, squad.squadIndex),
        )
        enqueuePressureAlert(squad.sessionId, squad.squadIndex, title, body)
        alarms.showPressureWarning(squad.sessionId, squad.squadIndex, title, body)
    }

    companion object {
        /**
         * Used when seeding a session. ROUNDS is also used for each replacement squad.
         */
        const val SQUADS = 3
        const val ROUNDS = 4
        /**
         * The zone is fixed, so clock times in alerts do not follow the device's time zone.
         */
        private val ClockHm: DateTimeFormatter =
            DateTimeFormatter.ofPattern("HH:mm").withZone(ZoneId.of("Europe/Berlin"))
    }
}

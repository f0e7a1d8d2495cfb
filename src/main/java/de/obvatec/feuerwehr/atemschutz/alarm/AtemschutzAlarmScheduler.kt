/*
 * Plans exact wake-up alarms for a breathing-apparatus session through AlarmManager: for each
 * running squad, a series of query reminders at a fixed interval, plus one retreat-time reminder.
 * Each alarm is a broadcast PendingIntent to the alarm receiver, identified by a request code
 * built from session, squad and slot ordinal. reschedule first cancels every possible slot and
 * then schedules afresh from database snapshots and stored alarm rules. It is called by the
 * receiver after each firing and by the boot helper. Separately, pressure warnings are throttled
 * per squad through an in-memory map.
 */
package de.obvatec.feuerwehr.atemschutz.alarm

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import de.obvatec.feuerwehr.atemschutz.data.AtemschutzRepository
import de.obvatec.feuerwehr.atemschutz.data.local.SquadEntity
import de.obvatec.feuerwehr.atemschutz.domain.AbfrageReferenzZeitpunkt
import de.obvatec.feuerwehr.atemschutz.domain.queryAnchorEpochMillis
import de.obvatec.feuerwehr.atemschutz.domain.queryBaseMillis
import de.obvatec.feuerwehr.atemschutz.domain.RueckzugKombinationsLogik
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.first

/**
 * Nach einem Geräte-Neustart: Wecker sind nicht persistent ⇒ die Alarme der aktiven Sitzung
 * neu planen.
 */
suspend fun rescheduleActiveSessionAlarmsAfterBoot(applicationContext: Context) {
    val repo = AtemschutzRepository(applicationContext)
    // Without an active session there is nothing to replan.
    val session = repo.dao.requireActiveSession() ?: return
    repo.alarms.reschedule(session.id)
}

/**
 * Reminder scheduling for operational/tactical alarms (queries + retreat time).
 */
class AtemschutzAlarmScheduler(
    private val appCtx: Context,
    private val repo: AtemschutzRepository,
) {

    /**
     * The non-null assertion makes construction throw if the alarm service is unavailable.
     */
    private val am = appCtx.getSystemService(AlarmManager::class.java)!!

    /** Zeitpunkt der letzten Druckwarnung pro Trupp (ms), zur Drosselung. */
    private val pressureWarnThrottleMs = ConcurrentHashMap<String, Long>()

    companion object {
        /** Window scanned for queries into the future – beyond is always silent until reschedule. */
        private const val QUERY_HORIZON_HOURS = 36L

        /** Upper bound scheduled per pipeline (safety). */
        const val MAX_QUERY_SLOTS = 24

        const val ACTION_FIRE = "de.obvatec.feuerwehr.atemschutz.ACTION_ALARM_FIRE"

        const val EXTRA_SESSION_ID = "extra_session"
        const val EXTRA_SQUAD_INDEX = "extra_squad_idx"
        const val EXTRA_ALARM_KIND = "extra_kind"

        const val KIND_QUERY = "QUERY"
        const val KIND_RETREAT_TIME = "RETREAT_TIME"

        // The alarm kind is not part of the code, so query slots 0..23 and the retreat ordinal
        // must stay distinct. Example: session 1, squad 0, ordinal 0 gives stable 65537, then 527
        // + 65537 = 66064, then 2047984, then 63487504. A result of 0 is replaced by 1. Arithmetic
        // wraps silently in Int.
        internal fun requestCode(
            sessionId: Long,
            squadIndex: Int,
            ordinal: Int,
        ): Int {
            val stable = sessionId xor (sessionId shl 16)
            var code = 17
            code = 31 * code + stable.toInt()
            code = 31 * code + squadIndex
            code = 31 * code + ordinal
            return if (code != 0) code else 1
        }

        // The intent names the receiver class and the app package, so only this app's receiver
        // gets it. Extras do not count when the system matches PendingIntents.
        internal fun alarmIntent(app: Context, sessionId: Long, squadIdx: Int, kind: String): Intent =
            Intent(app, AtemschutzAlarmReceiver::class.java).apply {
                action = ACTION_FIRE
                putExtra(EXTRA_SESSION_ID, sessionId)
                putExtra(EXTRA_SQUAD_INDEX, squadIdx)
                putExtra(EXTRA_ALARM_KIND, kind)
                setPackage(app.packageName)
            }

        internal fun pendingAlarm(
            app: Context,
            sessionId: Long,
            squadIdx: Int,
            kind: String,
            ordinal: Int,
        ): PendingIntent {
            // FLAG_UPDATE_CURRENT overwrites the extras of an existing PendingIntent with the same
            // code and intent, so a replanned slot carries the current kind.
            val flags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            val code = requestCode(sessionId, squadIdx, ordinal)
            val intent = alarmIntent(app, sessionId, squadIdx, kind)
            return PendingIntent.getBroadcast(app, code, intent, flags)
        }

        internal fun cancelOne(app: Context, sessionId: Long, squadIdx: Int, kind: String, ordinal: Int) {
            // Rebuilding the identical PendingIntent lets the system match the registered one.
            // Both the alarm and the PendingIntent are cancelled.
            val pi = pendingAlarm(app, sessionId, squadIdx, kind, ordinal)
            val am = app.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            am.cancel(pi)
            pi.cancel()
        }

        // The value is negative, so it can never equal a query slot index.
        internal const val RETREAT_ORDINAL = -7
    }

    /** Cancel all pending [ACTION_FIRE] alarms tied to this session (query + retreat slots). */
    suspend fun cancelSessionSuspend(sessionId: Long): Unit = withContext(Dispatchers.IO) {
        // Squads 0..2 are always cleared, even if the stored maximum index is lower.
        val maxIdx = maxOf(repo.dao.maxSquadIndex(sessionId), 2)
        for (squadIdx in 0..maxIdx) {
            cancelOne(appCtx, sessionId, squadIdx, KIND_RETREAT_TIME, RETREAT_ORDINAL)
            // All 24 slots are cancelled regardless of how many the last plan used.
            for (slot in 0 until MAX_QUERY_SLOTS) {
                cancelOne(appCtx, sessionId, squadIdx, KIND_QUERY, slot)
            }
        }
    }

    /** Reschedule all relevant alarms for this session (squads that have ended are skipped). */
    suspend fun reschedule(sessionId: Long): Pair<Int, Int> = withContext(Dispatchers.IO) {
        // Cancelling first ensures that slots from an earlier, longer plan cannot survive a
        // shorter new one.
        cancelSessionSuspend(sessionId)
        scheduleSuspending(sessionId)
    }

    /**
     * Returns the number of alarms actually registered and the number of squads that got at least
     * one.
     */
    suspend fun scheduleSuspending(sessionId: Long): Pair<Int, Int> = withContext(Dispatchers.IO) {
        val rules = repo.preferences.alarmRulesFlow().first()
        val squads = repo.dao.squadsSnapshot(sessionId)
        var scheduledTotal = 0
        var squadsTouched = 0
        val now = System.currentTimeMillis()
        // 36 hours equals 129,600,000 ms after now.
        val horizon = now + QUERY_HORIZON_HOURS * 60L * 60L * 1000L
        for (squad in squads) {
            // Ended squads get no alarms. Their old slots were already cancelled by reschedule.
            if (squad.millisEnd != null) continue
            val queries = repo.dao.queriesSnapshot(sessionId, squad.squadIndex)
            // This is null when the squad has no queries yet, and queryBaseMillis receives it as
            // such.
            val lastQueryMillis = queries.maxOfOrNull { it.timeMillis }
            val queryAlarms = scheduleQueryPipeline(sessionId, squad, rules.anchor, lastQueryMillis, now, horizon)
            val retreatAlarms = scheduleRetreat(sessionId, squad, rules.rueckzugRule, now)
            if (queryAlarms + retreatAlarms > 0) squadsTouched++
            scheduledTotal += queryAlarms + retreatAlarms
        }
        scheduledTotal to squadsTouched
    }

    /**
     * Returns 1 when an alarm was registered and 0 for a time that is already past. The callers
     * sum these values as counts.
     */
    private fun scheduleExactAlarm(triggerAtUtcMillis: Long, operation: PendingIntent): Int {
        if (triggerAtUtcMillis <= System.currentTimeMillis()) return 0
        // If exact scheduling throws, any throwable falls back to an inexact alarm that may be
        // delayed.
        try {
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtUtcMillis, operation)
        } catch (_: Throwable) {
            // Fallback to an inexact alarm when exact alarms are not permitted.
            am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtUtcMillis, operation)
        }
        return 1
    }

    /**
     * Abfrage laufend, Slot-Index 0..: nächstes Ereignis = Basis (aus Anker und letzter Abfrage) + n×Intervall.
     */
    private fun scheduleQueryPipeline(
        sessionId: Long,
        squad: SquadEntity,
        anchorPref: AbfrageReferenzZeitpunkt,
        lastQueryMillis: Long?,
        now: Long,
        horizon: Long,
    ): Int {
        // A missing or non-positive interval means no query alarms for this squad.
        val minutes = squad.abfrageMin?.takeIf { it > 0 } ?: return 0
        val baseMs =
            queryBaseMillis(
                queryAnchorEpochMillis(anchorPref, squad.millisBegin, squad.millisGoal),
                lastQueryMillis,
            ) ?: return 0
        val periodMs = minutes.toLong() * 60L * 1000L
        var candidate = baseMs
        // Advances to the first slot strictly after now. Example: base 10:00, 15-minute interval,
        // now 10:40 gives 10:45.
        while (candidate <= now) candidate += periodMs
        var used = 0
        // At most 24 slots are planned. With a 15-minute interval this covers 6 hours, well short
        // of the 36-hour horizon.
        for (slot in 0 until MAX_QUERY_SLOTS) {
            if (candidate > horizon) break
            val pi = pendingAlarm(appCtx, sessionId, squad.squadIndex, KIND_QUERY, slot)
            used += scheduleExactAlarm(candidate, pi)
            candidate += periodMs
        }
        return used
    }

    private fun scheduleRetreat(
        sessionId: Long,
        squad: SquadEntity,
        rule: RueckzugKombinationsLogik,
        now: Long,
    ): Int {
        // Under the pressure-only rule, no time-based retreat alarm is set.
        if (rule == RueckzugKombinationsLogik.NUR_DRUCK) return 0
        // A squad that has already retreated or ended needs no reminder.
        if (squad.millisRetreat != null || squad.millisEnd != null) return 0
        val minutes = squad.rueckNachMin?.takeIf { it > 0 } ?: return 0
        val begin = squad.millisBegin ?: return 0
        // Example: begin at 10:00 with 30 minutes gives 10:30. If that is already past, nothing is
        // scheduled.
        val fire = begin + minutes.toLong() * 60L * 1000L
        if (fire <= now) return 0
        val pi = pendingAlarm(appCtx, sessionId, squad.squadIndex, KIND_RETREAT_TIME, RETREAT_ORDINAL)
        return scheduleExactAlarm(fire, pi)
    }

    /**
     * Zeigt eine Druckwarnung als Benachrichtigung, höchstens einmal alle 85 s pro Trupp.
     */
    suspend fun showPressureWarning(sessionId: Long, squadIndex: Int, title: String, body: String): Unit =
        withContext(Dispatchers.IO) {
            // The key combines session and squad, so each squad is throttled on its own.
            val throttleKey = "${sessionId}_$squadIndex"
            val now = System.currentTimeMillis()
            // A missing entry counts as 0, so the first warning for a squad always passes.
            val last = pressureWarnThrottleMs[throttleKey] ?: 0L
            if (now - last < 85L * 1000L) return@withContext
            // The time is stored before the notification is posted, so later calls within 85 s are
            // dropped.
            pressureWarnThrottleMs[throttleKey] = now
            AtemschutzNotifications.showAlarm(
                appCtx,
                PendingInAppAlert(
                    PendingInAppAlert.Type.PRESSURE,
                    sessionId,
                    squadIndex,
                    title,
                    body,
                ),
                repo.preferences.alarmSoundFlow().first(),
            )
        }
}

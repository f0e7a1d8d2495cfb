/*
 * Handles the alarm broadcasts that the scheduler registers with the system alarm service.
 * onReceive checks the action, reads the session, squad and alarm kind from the extras, and hands
 * the work to a coroutine on the IO dispatcher. For a known kind, that coroutine queues a pending
 * in-app alert, posts the alarm notification with the stored sound, records the alarm-check time,
 * logs the event and replans all alarms of the session. The broadcast is kept open with goAsync
 * until the coroutine finishes.
 */
package de.obvatec.feuerwehr.atemschutz.alarm

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import de.obvatec.feuerwehr.atemschutz.R
import de.obvatec.feuerwehr.atemschutz.data.AtemschutzRepository
import de.obvatec.feuerwehr.atemschutz.data.EventType
import de.obvatec.feuerwehr.atemschutz.data.RuntimeState
import de.obvatec.feuerwehr.atemschutz.data.shortLabel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Feuert, wenn ein Atemschutz-Alarm ansteht: legt einen In-App-Alert ab, zeigt die
 * Alarm-Notification, protokolliert das Ereignis und plant die nächsten Alarme der Sitzung.
 */
class AtemschutzAlarmReceiver : BroadcastReceiver() {

    /**
     * Both parameters are nullable, so a missing context makes the method return before any work
     * starts.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        val c = context?.applicationContext ?: return
        // Only the scheduler's fire action is accepted, so the extras read below always follow the
        // scheduler's key names.
        if (intent?.action != AtemschutzAlarmScheduler.ACTION_FIRE) return
        // The -1 default marks a missing session extra. It is rejected inside the coroutine, after
        // goAsync, so the finally block still closes the broadcast.
        val sessionId = intent.getLongExtra(AtemschutzAlarmScheduler.EXTRA_SESSION_ID, -1L)
        val squadIdx = intent.getIntExtra(AtemschutzAlarmScheduler.EXTRA_SQUAD_INDEX, 0)
        val kind = intent.getStringExtra(AtemschutzAlarmScheduler.EXTRA_ALARM_KIND)

        // goAsync lets the broadcast outlive onReceive. The matching finish in the finally block
        // must run on every path, including the early returns and exceptions.
        val pendingResult = goAsync()
        val scope = CoroutineScope(Dispatchers.Main.immediate)
        // The scope starts on the main dispatcher, but this launch moves all database and
        // preference work to IO. The scope is never cancelled and ends with this single job.
        scope.launch(Dispatchers.IO) {
            try {
                if (sessionId < 0L) return@launch
                val repo = AtemschutzRepository(c)
                val store = PendingAlertStore(c)
                AtemschutzNotifications.ensureChannel(c)
                val squad = repo.dao.squad(sessionId, squadIdx)
                val name = squad.shortLabel(c, squadIdx)
                // Unbekannte Alarmart: nichts anzeigen und nichts neu planen.
                val inApp: PendingInAppAlert =
                    when (kind) {
                        AtemschutzAlarmScheduler.KIND_QUERY ->
                            PendingInAppAlert(
                                PendingInAppAlert.Type.QUERY,
                                sessionId,
                                squadIdx,
                                c.getString(R.string.atemschutz_alarm_query_title),
                                c.getString(R.string.atemschutz_alarm_query_body, name),
                            )
                        AtemschutzAlarmScheduler.KIND_RETREAT_TIME ->
                            PendingInAppAlert(
                                PendingInAppAlert.Type.RETREAT_TIME,
                                sessionId,
                                squadIdx,
                                c.getString(R.string.atemschutz_alarm_retreat_title),
                                c.getString(R.string.atemschutz_alarm_retreat_body, name),
                            )
                        else -> return@launch
                    }
                // The alert is stored before the notification is posted, so the queue already
                // holds it when the notification appears.
                store.enqueue(inApp)
                val sound = repo.preferences.alarmSoundFlow().first()
                AtemschutzNotifications.showAlarm(c, inApp, sound)
                RuntimeState.setLastAlarmCheckMillis(c, System.currentTimeMillis())
                repo.eventLog.log(EventType.ALARM_FIRED, sessionId, squadIdx, kind ?: "")
                // Replanning cancels every slot of the session and schedules again from the
                // current time, which replaces the slot that just fired with the next future ones.
                repo.alarms.reschedule(sessionId)
            } finally {
                pendingResult.finish()
            }
        }
    }
}

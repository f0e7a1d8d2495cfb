package de.obvatec.feuerwehr.atemschutz.alarm

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import de.obvatec.feuerwehr.atemschutz.data.AtemschutzRepository
import de.obvatec.feuerwehr.atemschutz.data.EventType
import de.obvatec.feuerwehr.atemschutz.data.RuntimeState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Nach Geräteneustart:
 *  - Neustart im Ereignisprotokoll vermerken
 *  - verpasste Alarme nachholen
 *  - Alarme aktiver Sitzungen erneut setzen (gehen durch Neustart verloren)
 *  - Statusleisten-Hinweis zeigen, falls ein Trupp aktiv ist
 */
class AtemschutzBootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // The coroutine outlives onReceive, so it keeps the application context rather than the
        // receiver's. A null context does nothing.
        val ctx = context?.applicationContext ?: return
        if (intent?.action != Intent.ACTION_BOOT_COMPLETED) return
        // goAsync keeps the broadcast alive after onReceive returns, so the IO work below can
        // finish. It must be paired with finish() on every path.
        val pending = goAsync()
        CoroutineScope(Dispatchers.Main.immediate).launch(Dispatchers.IO) {
            try {
                val repo = AtemschutzRepository(ctx)
                // 1) Diagnose-LogEINTRAG setzen
                repo.eventLog.log(EventType.BOOT)
                // 2) Verpasste Alarme nachholen
                repo.catchUpMissedAlarms()
                // 3) Alarme aktiver Sitzungen neu planen
                rescheduleActiveSessionAlarmsAfterBoot(ctx)
                // 4) Statusleisten-Hinweis „App war beendet" falls squadActive
                if (RuntimeState.isSquadActive(ctx)) {
                    AtemschutzNotifications.showResumeNotification(ctx)
                }
            } finally {
                // This runs even if a step throws. Without it the broadcast stays pending until
                // the system times it out.
                pending.finish()
            }
        }
    }
}

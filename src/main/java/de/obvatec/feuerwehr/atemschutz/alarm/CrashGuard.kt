package de.obvatec.feuerwehr.atemschutz.alarm

import android.app.Activity
import android.app.ActivityOptions
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Process
import android.util.Log

import de.obvatec.feuerwehr.atemschutz.data.EventLog
import de.obvatec.feuerwehr.atemschutz.data.RuntimeState

import java.io.PrintWriter
import java.io.StringWriter
import java.time.Instant

import kotlin.system.exitProcess

/**
 * Globaler `UncaughtExceptionHandler`, der jeden Absturz auffängt und eine
 * Crash-Datei schreibt.
 *
 * Verhalten:
 * - Schreibt die Crash-Datei.
 * - Wenn beim Absturz ein Trupp aktiv war (`RuntimeState.isSquadActive`):
 *   Statusleisten-Notification sofort anzeigen und, falls
 *   `RuntimeState.registerCrashAndMayRestart` es erlaubt, via AlarmManager
 *   die installierende Activity neu starten und den Prozess beenden.
 * - Sonst geht der Absturz an den vorherigen Handler weiter.
 */
object CrashGuard {

    private const val TAG = "AtemschutzCrashGuard"
    // Kurzer Puffer für Logging + Notify, dann Neustart.
    private const val RESTART_DELAY_MS = 1500L

    @Volatile
    private var installed = false

    fun install(activity: Activity) {
        // Later calls keep the first activity class as the restart target and the first previous
        // handler.
        if (installed) return
        installed = true
        val appCtx = activity.applicationContext
        val restartClass = activity.javaClass
        // Crashes that trigger no restart are passed on to this handler.
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread: Thread, error: Throwable ->
            try { writeCrashFile(appCtx, thread, error) } catch (_: Throwable) {}
            // Restart-Plan: nur, wenn ein Trupp aktiv ist UND RuntimeState
            // einen weiteren Neustart erlaubt. runCatching: wenn die Planung
            // fehlschlägt, geht der Crash-Handler trotzdem weiter.
            val willRestart = runCatching {
                // The same timestamp feeds the crash counter and the restart time.
                val now = System.currentTimeMillis()
                if (RuntimeState.isSquadActive(appCtx)) {
                    // Statusleisten-Hinweis VOR dem Neustart sichtbar machen
                    AtemschutzNotifications.showResumeNotification(appCtx)
                    // The restart is scheduled only when this returns true, and the same value
                    // decides between killing and delegating.
                    RuntimeState.registerCrashAndMayRestart(appCtx, now).also { allowed ->
                        if (allowed) scheduleRestart(appCtx, restartClass, now + RESTART_DELAY_MS)
                    }
                } else false
            }.getOrElse {
                Log.e(TAG, "Neustart konnte nicht geplant werden", it)
                false
            }
            if (willRestart) {
                Log.e(TAG, "Absturz – Neustart in $RESTART_DELAY_MS ms geplant", error)
                // Aktuellen Prozess hart beenden; der Neustart erfolgt über den Alarm.
                Process.killProcess(Process.myPid())
                exitProcess(10)
            } else {
                previous?.uncaughtException(thread, error)
            }
        }
    }

    private fun writeCrashFile(ctx: Context, thread: Thread, error: Throwable) {
        val sw = StringWriter()
        error.printStackTrace(PrintWriter(sw))
        // Each entry holds at most 6000 characters of stack trace and is appended, so the file
        // grows with every crash.
        val line = "${Instant.now()} thread=${thread.name}\n${sw.toString().take(6000)}\n"
        EventLog.crashFile(ctx).appendText(line)
    }

    private fun scheduleRestart(ctx: Context, activityClass: Class<out Activity>, atMillis: Long) {
        val intent = Intent(ctx, activityClass)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        // Ab Android 14 muss der Hintergrund-Activity-Start für den
        // PendingIntent ausdrücklich erlaubt werden.
        val opts = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
            ActivityOptions.makeBasic()
                .setPendingIntentCreatorBackgroundActivityStartMode(
                    ActivityOptions.MODE_BACKGROUND_ACTIVITY_START_ALLOWED
                )
                .toBundle()
        else null
        // The fixed request code with FLAG_CANCEL_CURRENT means a newer restart replaces any
        // pending one.
        val pending = PendingIntent.getActivity(
            ctx,
            2686,
            intent,
            PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE,
            opts,
        )
        val am = ctx.getSystemService(AlarmManager::class.java) ?: return
        // Exact alarms need the matching permission. Without it, the inexact alarm may fire later
        // than RESTART_DELAY_MS.
        if (am.canScheduleExactAlarms()) {
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, atMillis, pending)
        } else {
            am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, atMillis, pending)
        }
    }
}

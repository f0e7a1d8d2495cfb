package de.obvatec.feuerwehr.atemschutz.data

import android.content.Context

import de.obvatec.feuerwehr.atemschutz.data.local.SquadEntity

/**
 * Kleine Spiegel-Flags in den SharedPreferences, die synchron und ohne Datenbank
 * lesbar sind. Die Room-DB bleibt die fachliche Wahrheit.
 */
object RuntimeState {
    private const val FILE = "atemschutz_runtime"
    private const val KEY_SQUAD_ACTIVE = "squad_active"
    private const val KEY_LAST_ALARM_CHECK = "last_alarm_check_ms"
    private const val KEY_CRASH_TIMES = "recent_crash_times"

    private fun prefs(ctx: Context) =
        ctx.applicationContext.getSharedPreferences(FILE, Context.MODE_PRIVATE)

    /** True, solange mindestens ein Trupp laeuft. */
    fun isSquadActive(ctx: Context): Boolean = prefs(ctx).getBoolean(KEY_SQUAD_ACTIVE, false)

    /** Spiegel aus der Trupp-Liste ableiten und nur bei Aenderung schreiben. */
    fun updateSquadActive(ctx: Context, squads: List<SquadEntity>) {
        val active = squads.any { it.isRunning }
        // The stored value is compared first, so the synchronous commit only runs when the flag
        // changes.
        if (prefs(ctx).getBoolean(KEY_SQUAD_ACTIVE, false) != active) {
            prefs(ctx).edit().putBoolean(KEY_SQUAD_ACTIVE, active).commit()
        }
    }

    /** Zeitpunkt der letzten Wecker-Pruefung (0 = nie). */
    fun lastAlarmCheckMillis(ctx: Context): Long = prefs(ctx).getLong(KEY_LAST_ALARM_CHECK, 0L)
    fun setLastAlarmCheckMillis(ctx: Context, millis: Long) {
        prefs(ctx).edit().putLong(KEY_LAST_ALARM_CHECK, millis).commit()
    }

    /**
     * Absturz registrieren und entscheiden, ob ein automatischer Neustart erlaubt ist.
     * Bei einer Crash-Schleife (> 3 Abstuerze innerhalb von 60 s) wird false geliefert.
     */
    fun registerCrashAndMayRestart(ctx: Context, now: Long): Boolean {
        val p = prefs(ctx)
        // A missing key or unparsable entries give no timestamps. Crashes 60 s or more before now
        // are dropped.
        val recent = p.getString(KEY_CRASH_TIMES, "")
            ?.split(',')?.mapNotNull { it.toLongOrNull() }
            ?.filter { now - it < 60_000 }
            ?: emptyList()
        val updated = recent + now
        // commit() writes synchronously, so the list is stored before this returns.
        p.edit().putString(KEY_CRASH_TIMES, updated.joinToString(",")).commit()
        // Crashes at 0, 10 and 20 s still allow a restart. A fourth at 30 s makes 4 > 3, which
        // gives false.
        return updated.size <= 3
    }
}

/** Ob ein Trupp gerade laeuft (Start gesetzt, noch kein Ende). */
val SquadEntity.isRunning: Boolean get() = millisBegin != null && millisEnd == null

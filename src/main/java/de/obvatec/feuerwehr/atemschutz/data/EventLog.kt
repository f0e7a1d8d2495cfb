/*
 * Records app events both to Logcat and as database rows through the DAO. importCrashFileAndPrune
 * turns a leftover crash file into a CRASH event via log, deletes the file, then prunes old
 * events. Database failures are logged or ignored, never thrown to the caller.
 */
package de.obvatec.feuerwehr.atemschutz.data

import android.content.Context
import android.util.Log

import de.obvatec.feuerwehr.atemschutz.data.local.AtemschutzDao
import de.obvatec.feuerwehr.atemschutz.data.local.EventLogEntity

import java.io.File

/**
 * Ereignis-Protokoll in der Datenbank. Uebernimmt beim Start eine vorhandene
 * Absturz-Datei als CRASH-Ereignis und entfernt Eintraege, die aelter als 30 Tage sind.
 */
class EventLog(private val appContext: Context, private val dao: AtemschutzDao) {

    suspend fun log(type: EventType, sessionId: Long? = null, squadIndex: Int? = null, details: String = "") {
        // Logcat shows the 1-based squad number (index 0 gives trupp=1), while the row keeps the
        // raw index.
        val trupp = squadIndex?.plus(1)
        Log.i(TAG, "$type session=$sessionId trupp=$trupp $details")
        runCatching {
            dao.insertEvent(
                EventLogEntity(
                    timeMillis = System.currentTimeMillis(),
                    sessionId = sessionId,
                    squadIndex = squadIndex,
                    type = type.name,
                    details = details.take(MAX_DETAILS)
                )
            )
        }.onFailure { Log.e(TAG, "Protokoll konnte nicht geschrieben werden", it) }
    }

    /** Absturz-Datei ins Protokoll uebernehmen, danach loeschen und alte Ereignisse entfernen. */
    suspend fun importCrashFileAndPrune() {
        val file = crashFile(appContext)
        if (file.exists()) {
            // An unreadable file counts as empty, so no event is written, but the file is still
            // deleted.
            val text = runCatching { file.readText() }.getOrDefault("")
            if (text.isNotBlank()) {
                // log truncates the crash text to MAX_DETAILS (8,000) characters.
                log(EventType.CRASH, details = text)
            }
            file.delete()
        }
        // RETENTION_MS is 30 days in milliseconds; any prune failure is silently dropped.
        runCatching { dao.pruneEvents(System.currentTimeMillis() - RETENTION_MS) }
    }

    companion object {
        const val TAG = "AtemschutzEvent"
        private const val CRASH_FILE = "atemschutz_crash.log"
        private const val MAX_DETAILS = 8_000
        private const val RETENTION_MS = 2_592_000_000L
        /**
         * Resolves against the application context, so any Context yields the same path.
         */
        fun crashFile(ctx: Context): File = File(ctx.applicationContext.filesDir, CRASH_FILE)
    }
}

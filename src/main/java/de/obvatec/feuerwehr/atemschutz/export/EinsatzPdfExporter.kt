package de.obvatec.feuerwehr.atemschutz.export

import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import de.obvatec.feuerwehr.atemschutz.data.AtemschutzRepository
import java.io.File
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.first

/**
 * Baut + rendert den PDF-Report in `cacheDir/exports/` und stellt ihn über den FileProvider
 * zum Teilen bzw. Kopieren bereit.
 */
class EinsatzPdfExporter(
    context: Context,
    private val repo: AtemschutzRepository
) {
    /**
     * Application context, so the exporter never keeps an Activity alive.
     */
    private val ctx: Context = context.applicationContext

    /**
     * Lädt Session + Events, baut den Report und rendert ihn in die Cache-Datei. Der
     * `exports/`-Ordner wird dabei vollständig ersetzt (aufräumen → anlegen → befüllen).
     * Liefert `null`, wenn die Session nicht existiert.
     */
    suspend fun export(sessionId: Long, nowMillis: Long = System.currentTimeMillis()): ExportedPdf? =
        withContext(Dispatchers.IO) {
            val board = repo.sessionDetailFlow(sessionId).first() ?: return@withContext null
            val rule = repo.preferences.alarmRulesFlow().first()
            val session = board.session
            val squads = board.squads
            val events = repo.dao.eventsForSession(sessionId)
            val maxBar = repo.preferences.maxCylinderBarFlow().first()

            val report = EinsatzReport.build(
                session = session,
                squads = squads,
                events = events,
                maxBar = maxBar,
                anchor = rule.anchor,
                rueckRule = rule.rueckzugRule,
                nowMillis = nowMillis
            )

            // Every export wipes the whole folder first, so a previously returned ExportedPdf's
            // file no longer exists and its URI stops resolving. Only the latest export survives.
            val dir = File(ctx.cacheDir, EXPORT_DIR).apply {
                deleteRecursively()
                mkdirs()
            }
            val name = fileName(session.incidentNumber, session.createdAtMillis)
            val file = File(dir, name)
            file.outputStream().use { EinsatzPdfRenderer.render(report, it) }
            // Throws IllegalArgumentException if the file lies outside the paths configured for
            // this authority.
            val uri = FileProvider.getUriForFile(ctx, authority(ctx), file)
            ExportedPdf(file = file, fileName = name, uri = uri)
        }

    /** Kopiert den gerenderten Bericht auf ein vom Nutzer gewähltes Ziel-Uri. */
    suspend fun copyTo(pdf: ExportedPdf, target: Uri): Boolean = withContext(Dispatchers.IO) {
        runCatching {
            // A null stream from the resolver or any I/O error ends up as false; "w" opens the
            // target for writing.
            ctx.contentResolver.openOutputStream(target, "w")?.use { out ->
                pdf.file.inputStream().use { it.copyTo(out) }
            } ?: error("kein Ziel")
        }.isSuccess
    }

    companion object {
        /** FileProvider-`authority` für die Cache-Ablage. */
        fun authority(ctx: Context): String = ctx.packageName + ".atemschutz.fileprovider"

        private const val EXPORT_DIR = "exports"
        private val Day = DateTimeFormatter.ofPattern("yyyy-MM-dd").withZone(ZoneId.of("Europe/Berlin"))

        /** Stabiler Dateiname: `Atemschutz_<Einsatznummer>_<Tag>.pdf`. */
        fun fileName(incident: String, createdAtMillis: Long): String {
            // Example: " B3 / Wald " becomes "B3-Wald"; each run of other characters collapses to
            // one dash, edge dashes are dropped, and the length is capped at 40.
            val safe = incident.trim()
                .replace(Regex("[^A-Za-z0-9ÄÖÜäöüß_-]+"), "-")
                .trim('-')
                .take(40)
            val incidentPart = safe.ifBlank { "Einsatz" }
            // The day is taken in Europe/Berlin, so a session created shortly after local midnight
            // gets the local date, not the UTC one.
            val day = Day.format(Instant.ofEpochMilli(createdAtMillis))
            return "Atemschutz_${incidentPart}_$day.pdf"
        }

        /**
         * Teilen-Intent (`SEND`) inkl. `ClipData`, damit die Leseberechtigung für die
         * Content-URI an das Ziel mitgegeben wird.
         */
        fun shareIntent(pdf: ExportedPdf): Intent {
            val send = Intent(Intent.ACTION_SEND).apply {
                type = "application/pdf"
                putExtra(Intent.EXTRA_STREAM, pdf.uri)
                putExtra(Intent.EXTRA_SUBJECT, pdf.fileName.removeSuffix(".pdf"))
                clipData = ClipData.newRawUri(pdf.fileName, pdf.uri)
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            return Intent.createChooser(send, null)
        }
    }
}

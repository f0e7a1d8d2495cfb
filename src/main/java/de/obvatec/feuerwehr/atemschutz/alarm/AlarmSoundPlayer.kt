package de.obvatec.feuerwehr.atemschutz.alarm

import android.content.Context
import android.media.AudioAttributes
import android.media.Ringtone
import android.media.RingtoneManager
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.Settings

import de.obvatec.feuerwehr.atemschutz.data.AtemschutzPreferenceStore

import kotlinx.coroutines.flow.first

/**
 * Spielt den Atemschutz-Alarmton in Endlosschleife ([startLoop]), als kurze Vorschau
 * ([preview]) oder beendet ihn ([stop]).
 *
 * Bewusst KEINE Lautstärke-Veränderung:
 * einfach mit dem, was am Gerät eingestellt ist (kein setVolume/System-Mixer-Eingriff).
 */
object AlarmSoundPlayer {

    private const val PREVIEW_MS = 3000L
    private val main = Handler(Looper.getMainLooper())
    /**
     * One shared instance, so removeCallbacks can cancel a pending preview stop.
     */
    private val stopPreview = Runnable { stop() }

    private var ringtone: Ringtone? = null
    private var currentUri: Uri? = null

    /** Ob die App gerade im Vordergrund ist. */
    @Volatile
    var appInForeground: Boolean = false
        private set

    fun setAppInForeground(visible: Boolean) {
        appInForeground = visible
    }

    /** Audio-Attribute für Alarme (Nutzung Wecker, Inhalt Signalton). */
    val alarmAttributes: AudioAttributes = AudioAttributes.Builder()
        .setUsage(AudioAttributes.USAGE_ALARM)
        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
        .build()

    /**
     * Der gespeicherte Klang, sonst der eingestellte Wecker-Ton, sonst der Standard-Alarmton,
     * sonst der Benachrichtigungston.
     */
    fun resolveUri(ctx: Context, stored: String?): Uri {
        // Inline runCatching lets return leave the function; if parsing throws, the system
        // defaults apply. Whether the stored sound still exists is not checked.
        stored?.let { runCatching { return Uri.parse(it) } }
        return RingtoneManager.getActualDefaultRingtoneUri(ctx, RingtoneManager.TYPE_ALARM)
            ?: Settings.System.DEFAULT_ALARM_ALERT_URI
            ?: Settings.System.DEFAULT_NOTIFICATION_URI
    }

    /** Anzeigename des Klangs (für die Auswahl-Zeile); leer, wenn er nicht ermittelt werden kann. */
    fun titleOf(ctx: Context, stored: String?): String =
        runCatching { RingtoneManager.getRingtone(ctx, resolveUri(ctx, stored))?.getTitle(ctx) }
            .getOrNull().orEmpty()

    /** Endlosschleife starten; läuft derselbe Klang bereits, bleibt er unverändert. */
    @Synchronized
    fun startLoop(ctx: Context, uri: Uri) {
        // Otherwise a pending preview stop would end this loop once the preview time runs out.
        main.removeCallbacks(stopPreview)
        if (ringtone?.isPlaying == true && currentUri == uri) return
        stop()
        // If no ringtone can be created, ringtone stays null while currentUri is set, so the next
        // call with the same uri tries again.
        ringtone =
            runCatching {
                RingtoneManager.getRingtone(ctx.applicationContext, uri)?.apply {
                    audioAttributes = alarmAttributes
                    isLooping = true
                    play()
                }
            }.getOrNull()
        currentUri = uri
    }

    /** Den gespeicherten Alarmton in Endlosschleife starten. */
    suspend fun playAlarm(ctx: Context) {
        val stored = AtemschutzPreferenceStore(ctx.applicationContext).alarmSoundFlow().first()
        startLoop(ctx, resolveUri(ctx, stored))
    }

    /** Spielt [uri] für [durationMs] an und stoppt danach. */
    fun preview(ctx: Context, uri: Uri, durationMs: Long = PREVIEW_MS) {
        startLoop(ctx, uri)
        // startLoop has already cleared any earlier timer, so repeated previews restart the
        // countdown.
        main.postDelayed(stopPreview, durationMs)
    }

    @Synchronized
    fun stop() {
        main.removeCallbacks(stopPreview)
        // Failures are ignored so the state below is always reset.
        runCatching { ringtone?.stop() }
        ringtone = null
        currentUri = null
    }
}

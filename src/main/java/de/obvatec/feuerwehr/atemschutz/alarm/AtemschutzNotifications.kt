/*
 * Builds and posts this alarm module's status-bar notifications on three kinds of channel: a
 * silent low-importance tray channel, a high-importance channel for the resume hint, and one
 * high-importance channel per alarm sound URI. showAlarm picks the route: when AlarmSoundPlayer
 * reports the app in the foreground it posts silently, otherwise it first makes sure a sound
 * channel exists and passes that channel's ID to showTrayNotification. Each posting method creates
 * its channel before calling notify. Each alert type and squad index maps to its own notification
 * ID, so a repeated alert replaces the earlier one.
 */
package de.obvatec.feuerwehr.atemschutz.alarm

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent

import androidx.core.app.NotificationCompat

import de.obvatec.feuerwehr.atemschutz.R

object AtemschutzNotifications {
    // Stummer Tray-Kanal (niedrige Priorität).
    const val CHANNEL_ID = "atemschutz_reminders.v2"
    // Eigener Kanal für die Resume-Meldung.
    const val RESUME_CHANNEL_ID = "atemschutz_resume.v1"
    /**
     * Serves as notification ID, cancel ID and PendingIntent request code, and lies above the
     * alert ranges from notificationIdFor.
     */
    const val RESUME_NOTIFICATION_ID = 50_000
    // Pro Ton-URI eigener Android-Kanal: ein Kanal trägt den Ton beim
    // Anlegen fest, spätere Änderungen werden ignoriert.
    private const val SOUND_CHANNEL_PREFIX = "atemschutz_alarm_sound."

    /**
     * Re-creating an existing channel ID leaves its sound and importance as they are, so calling
     * this before every tray post is harmless. It returns without doing anything when no
     * NotificationManager is available.
     */
    fun ensureChannel(ctx: Context) {
        val nm = ctx.getSystemService(NotificationManager::class.java) ?: return

        // Tray-Channel bleibt immer stumm: hörbare Alarme laufen über die
        // Ton-Kanäle mit Präfix "atemschutz_alarm_sound."
        val trayChannel = NotificationChannel(
            CHANNEL_ID,
            ctx.getString(R.string.atemschutz_notification_channel),
            NotificationManager.IMPORTANCE_LOW,
        ).apply {
            enableVibration(false)
            // Passing a null sound keeps the tray channel silent, so audible alerts have to go
            // through the sound channels.
            setSound(null, null)
            description = ctx.getString(R.string.atemschutz_notification_channel_desc)
        }
        nm.createNotificationChannel(trayChannel)
    }

    /**
     * Hinweis-Kanal "App wurde beendet".
     * Anders als CHANNEL_ID hier IMPORTANCE_HIGH.
     */
    private fun ensureResumeChannel(ctx: Context) {
        val nm = ctx.getSystemService(NotificationManager::class.java) ?: return
        nm.createNotificationChannel(
            NotificationChannel(
                RESUME_CHANNEL_ID,
                ctx.getString(R.string.atemschutz_resume_channel),
                NotificationManager.IMPORTANCE_HIGH,
            ).apply {
                description = ctx.getString(R.string.atemschutz_resume_channel_desc)
            },
        )
    }

    /**
     * Statusleisten-Hinweis, dass die App wieder geöffnet werden sollte.
     * Ohne Launch-Intent wird kein Hinweis gezeigt.
     * Tap öffnet die App wieder.
     */
    fun showResumeNotification(context: Context) {
        ensureResumeChannel(context)
        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The resume channel is already created at this point, but without a launch intent nothing
        // is posted.
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName) ?: return
        // NEW_TASK is needed because the activity may be started from a non-activity context, such
        // as the boot receiver or the crash handler.
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // FLAG_UPDATE_CURRENT makes a repeated call reuse the PendingIntent with this request code
        // and replace its intent.
        val pending = PendingIntent.getActivity(
            context,
            RESUME_NOTIFICATION_ID,
            launch,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
        val notif = NotificationCompat.Builder(context, RESUME_CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_dialog_alert)
            .setContentTitle(context.getString(R.string.atemschutz_resume_title))
            .setContentText(context.getString(R.string.atemschutz_resume_body))
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setCategory(NotificationCompat.CATEGORY_REMINDER)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setOngoing(true)
            .setAutoCancel(true)
            .setContentIntent(pending)
            .build()
        nm.notify(RESUME_NOTIFICATION_ID, notif)
    }

    fun cancelResumeNotification(context: Context) {
        (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
            .cancel(RESUME_NOTIFICATION_ID)
    }

    // Eindeutige Notification-ID pro Alert: Offset je Alarmart + Truppindex,
    // damit Notifications nicht kollabieren.
    fun notificationIdFor(type: PendingInAppAlert.Type, squadIndex: Int): Int = when (type) {
        // Worked example: PRESSURE for squad 2 gives 30_002. The ranges stay apart only while
        // squadIndex is between 0 and 9_999.
        PendingInAppAlert.Type.QUERY -> 10_000 + squadIndex
        PendingInAppAlert.Type.RETREAT_TIME -> 20_000 + squadIndex
        PendingInAppAlert.Type.PRESSURE -> 30_000 + squadIndex
        PendingInAppAlert.Type.RUECK_RULE -> 40_000 + squadIndex
    }

    // Jede Ton-URI bekommt einen dedizierten Kanal; veraltete Ton-Kanäle
    // werden dabei gelöscht.
    private fun ensureSoundChannel(ctx: Context, storedSound: String?): String {
        // Unlike ensureChannel, this throws if the NotificationManager is missing.
        val nm = ctx.getSystemService(NotificationManager::class.java)!!
        val uri = AlarmSoundPlayer.resolveUri(ctx, storedSound)
        // The same URI string always gives the same ID, so an existing channel is reused. For
        // example, a hashCode of 255 yields "atemschutz_alarm_sound.ff".
        val channelId = SOUND_CHANNEL_PREFIX +
            Integer.toHexString(uri.toString().hashCode())
        // Only when the URI has no channel yet are all other sound-prefixed channels deleted, so
        // switching sounds replaces the old channel instead of adding another.
        if (nm.getNotificationChannel(channelId) == null) {
            nm.notificationChannels
                .filter { it.id.startsWith(SOUND_CHANNEL_PREFIX) && it.id != channelId }
                .forEach { nm.deleteNotificationChannel(it.id) }
            nm.createNotificationChannel(
                NotificationChannel(
                    channelId,
                    ctx.getString(R.string.atemschutz_alarm_sound_channel),
                    NotificationManager.IMPORTANCE_HIGH,
                ).apply {
                    description = ctx.getString(R.string.atemschutz_alarm_sound_channel_desc)
                    // The sound is fixed into the channel here, which is why a changed URI needs a
                    // new channel ID.
                    setSound(uri, AlarmSoundPlayer.alarmAttributes)
                    enableVibration(true)
                },
            )
        }
        return channelId
    }

    /**
     * Alarm in die Statusleiste, mit App-kontrolliertem Ton:
     *  - App im Vordergrund → stummer Eintrag
     *  - App im Hintergrund → Ton über den Kanal der gewählten Ton-URI
     */
    fun showAlarm(context: Context, alert: PendingInAppAlert, storedSound: String?) {
        // The foreground flag is read at the moment of the call, so an alert raised while the app
        // is visible stays silent.
        if (AlarmSoundPlayer.appInForeground) {
            showTrayNotification(context, alert)
        } else {
            showTrayNotification(context, alert, channelId = ensureSoundChannel(context, storedSound))
        }
    }

    /**
     * Tray-Notification mit Titel und Details des Alerts.
     * @param channelId Android-Kanal; null → CHANNEL_ID (stumm).
     */
    fun showTrayNotification(context: Context, alert: PendingInAppAlert, channelId: String? = null) {
        ensureChannel(context)
        // A non-null channel means the sound path from showAlarm, and this flag then drives
        // priority, category and setSilent together.
        val audible = channelId != null
        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)?.also {
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or
                Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
        // With no launch intent this stays null, and the notification is posted without a tap
        // action. The request code equals the notification ID, so each alert keeps its own
        // PendingIntent.
        val pending = launch?.let {
            PendingIntent.getActivity(
                context,
                notificationIdFor(alert.type, alert.squadIndex),
                it,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
            )
        }
        // A null channelId falls back to the silent tray channel created just above.
        val notification = NotificationCompat.Builder(context, channelId ?: CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentTitle(alert.title)
            .setContentText(alert.body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(alert.body))
            .setPriority(if (audible) NotificationCompat.PRIORITY_HIGH else NotificationCompat.PRIORITY_LOW)
            .setCategory(if (audible) NotificationCompat.CATEGORY_ALARM else NotificationCompat.CATEGORY_REMINDER)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setAutoCancel(true)
            .setSilent(!audible)
            .setContentIntent(pending)
            .build()
        // Posting with the same type and squad index replaces that squad's earlier notification of
        // this type.
        nm.notify(notificationIdFor(alert.type, alert.squadIndex), notification)
    }
}

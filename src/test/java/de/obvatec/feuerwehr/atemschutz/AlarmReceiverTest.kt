/*
 * Drives the two receivers with real broadcasts under Robolectric and checks their effects through
 * the shadows of AlarmManager and NotificationManager, the event log and the PendingAlertStore
 * queue. Each test starts from FreshAppRule's empty app, uses startSquad to get a running squad
 * with its alarms, then sends the broadcast. It polls with waitFor because the receivers finish
 * their work off the main thread.
 */
package de.obvatec.feuerwehr.atemschutz

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import de.obvatec.feuerwehr.atemschutz.alarm.AlarmSoundPlayer
import de.obvatec.feuerwehr.atemschutz.alarm.PendingAlertStore
import de.obvatec.feuerwehr.atemschutz.alarm.PendingInAppAlert
import de.obvatec.feuerwehr.atemschutz.data.RuntimeState
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The two receivers as the system starts them through the manifest: the alarm fire and BOOT_COMPLETED. */
@RunWith(RobolectricTestRunner::class)
class AlarmReceiverTest {
    /**
     * FreshAppRule has to run before each test so that the database and DataStores start empty;
     * otherwise alarms, events and queued alerts from an earlier test would be counted here.
     */
    @get:Rule
    val fresh = FreshAppRule()

    private val ctx: Context = ApplicationProvider.getApplicationContext()
    private val alarmManager = ctx.getSystemService(AlarmManager::class.java)!!
    /**
     * A getter, so each read takes a new snapshot of the shadow's scheduled alarms after cancels
     * and reschedules.
     */
    private val alarms get() = shadowOf(alarmManager).scheduledAlarms
    private val notifications get() = shadowOf(ctx.getSystemService(NotificationManager::class.java)).allNotifications
    /**
     * Blocks for the queue's first emission, which is its current contents.
     */
    private fun queue() = runBlocking { PendingAlertStore(ctx).observeQueue().first() }

    @Test
    fun bootLogsCatchesUpMissedAlarmsAndSetsTheSessionAlarmsAgain() {
        val now = System.currentTimeMillis()
        startSquad(ctx, now - 25 * MIN)
        // With begin at now − 25 min, the queries at begin + 10 and + 20 min (now − 15 and now −
        // 5) both fall after this check, so the boot receiver has missed queries to catch up.
        RuntimeState.setLastAlarmCheckMillis(ctx, now - 20 * MIN)
        // A reboot clears every alarm.
        alarms.forEach { alarmManager.cancel(it.operation!!) }
        ctx.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        // The resume hint for the running squad is the receiver's last step.
        waitFor("resume notification") { notifications.isNotEmpty() }
        assertTrue(events(ctx).any { it.first == "BOOT" })
        assertEquals(listOf("Abfrage verpasst"), queue().map { it.title })
        // Queries every 10 min from begin + 30 min (24 slots) and the retreat alarm at begin + 30 min.
        assertEquals(25, alarms.size)
        // Begin + 30 min is now + 5 min here, so the earliest alarm lies in the future.
        assertEquals(now - 25 * MIN + 30 * MIN, alarms.minOf { it.triggerAtTime })
    }

    @Test
    fun retreatAlarmInTheBackgroundSoundsThroughTheAlarmChannelAndQueuesOnce() {
        // Marks the app as not in the foreground before the alarm fires, which is the case this
        // test covers.
        AlarmSoundPlayer.setAppInForeground(false)
        startSquad(ctx, System.currentTimeMillis() - MIN)
        // single fails unless startSquad scheduled exactly one RETREAT_TIME alarm; its saved
        // intent is the one AlarmManager would deliver.
        val retreat = alarms.single { shadowOf(it.operation).savedIntent.getStringExtra("extra_kind") == "RETREAT_TIME" }
        val fire = shadowOf(retreat.operation).savedIntent
        // The same alarm twice (e.g. a late duplicate) leaves one open alert.
        ctx.sendBroadcast(fire)
        ctx.sendBroadcast(fire)
        // Waiting for two ALARM_FIRED events means the second delivery has finished before the
        // queue is read.
        waitFor("both fired") { events(ctx).count { it.first == "ALARM_FIRED" } == 2 }
        // single proves that the second fire did not queue a second alert.
        val alert = queue().single()
        assertEquals(PendingInAppAlert.Type.RETREAT_TIME, alert.type)
        assertEquals("Trupp 1: Rückzugszeit erreicht – Rückzug einleiten.", alert.body)
        val shown = notifications.single()
        assertEquals("Rückzugszeit erreicht", shown.extras.getString(Notification.EXTRA_TITLE))
        // Only the prefix of the channel id is fixed by this check.
        assertTrue(shown.channelId.startsWith("atemschutz_alarm_sound."))
        val channel = ctx.getSystemService(NotificationManager::class.java)!!.getNotificationChannel(shown.channelId)
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.importance)
        assertNotNull(channel.sound)
    }
}

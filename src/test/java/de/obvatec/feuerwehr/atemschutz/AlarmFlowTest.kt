package de.obvatec.feuerwehr.atemschutz

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.Lifecycle
import de.obvatec.feuerwehr.atemschutz.data.AtemschutzRepository
import de.obvatec.feuerwehr.atemschutz.data.local.AtemschutzDatabase
import de.obvatec.feuerwehr.atemschutz.domain.PressureMilestone
import de.obvatec.feuerwehr.atemschutz.standalone.MainActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer

internal const val MIN = 60_000L

/** Stamps BEGIN at [beginMs] and GOAL 30 s later for squad [squadIndex] of the active session; returns the session id. */
internal fun startSquad(ctx: Context, beginMs: Long, squadIndex: Int = 0): Long = runBlocking {
    val repo = AtemschutzRepository(ctx)
    repo.bootstrapIfNeeded()
    val sid = repo.dao.requireActiveSession()!!.id
    repo.recordMilestone(sid, squadIndex, PressureMilestone.BEGIN, 300, 300, beginMs)
    repo.recordMilestone(sid, squadIndex, PressureMilestone.GOAL, 280, 280, beginMs + 30_000)
    sid
}

/** The event log as (type, details), oldest first. */
internal fun events(ctx: Context): List<Pair<String, String>> =
    AtemschutzDatabase.get(ctx).openHelper.readableDatabase.query("SELECT type, details FROM event_log ORDER BY id").use {
        buildList { while (it.moveToNext()) add(it.getString(0) to it.getString(1)) }
    }

/** Waits for work on Dispatchers.IO (receivers, view model start), running the main looper meanwhile. */
internal fun waitFor(what: String, cond: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!cond()) {
        check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
        ShadowLooper.idleMainLooper()
        Thread.sleep(20)
    }
}

/** From MainActivity: the query alarm, its receiver, the notification, the alert dialog with its tone, and "Druck eingeben". */
@RunWith(RobolectricTestRunner::class)
class AlarmFlowTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(FreshAppRule()).around(compose)

    @Test
    fun queryAlarmRaisesAlertWithForegroundToneAndOpensQueryEntry() {
        val ctx = compose.activity.applicationContext
        val players = mutableListOf<MediaPlayer>()
        ShadowMediaPlayer.setCreateListener { player, _ -> players += player }
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
        // Ringtone stays silent at volume 0, Robolectric's default; the app itself never changes the volume.
        ctx.getSystemService(AudioManager::class.java)!!.setStreamVolume(AudioManager.STREAM_ALARM, 5, 0)
        compose.onNodeWithText("Verstanden").performClick()
        compose.waitUntil(10_000) { "Atemschutztrupp 1" in compose.screenTexts() }
        val begin = System.currentTimeMillis() - MIN
        startSquad(ctx, begin)

        val alarms = shadowOf(ctx.getSystemService(AlarmManager::class.java))
        val first = alarms.scheduledAlarms.minBy { it.triggerAtTime }
        assertEquals(begin + 10 * MIN, first.triggerAtTime)
        alarms.fireAlarm(first)
        compose.waitUntil(10_000) { "Druckabfrage fällig" in compose.screenTexts() }
        compose.onNodeWithText("Trupp 1: Druck abfragen und eintragen.").assertExists()
        val notifications = shadowOf(ctx.getSystemService(NotificationManager::class.java)).allNotifications
        assertEquals(listOf("Druckabfrage fällig"), notifications.map { it.extras.getString(Notification.EXTRA_TITLE) })
        compose.waitUntil(10_000) { players.lastOrNull()?.isPlaying == true }
        assertTrue(players.last().isLooping)

        // The tone belongs to the foreground: it stops when the app goes to the background and comes back with it.
        compose.activityRule.scenario.moveToState(Lifecycle.State.CREATED)
        waitFor("tone stopped in background") { !players.last().isPlaying }
        compose.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
        compose.waitUntil(10_000) { players.last().isPlaying }

        compose.onNodeWithText("Druck eingeben").performClick()
        compose.waitUntil(10_000) { "Druckabfrage fällig" !in compose.screenTexts() }
        compose.onNodeWithText("Druck – Abfrage Trupp 1").assertExists()
        assertFalse(players.last().isPlaying)
    }
}

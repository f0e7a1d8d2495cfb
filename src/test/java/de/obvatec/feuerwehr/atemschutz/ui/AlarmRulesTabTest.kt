/*
 * Drives the Alarme tab of MainActivity under Robolectric and checks what its controls change.
 * Covered are the query anchor and retreat rule, both in the preferences and in the alarms
 * scheduled with AlarmManager, and the validated max cylinder pressure. Also covered are the alarm
 * tone chosen through the system ringtone picker and its preview, the exact-alarm and overlay
 * permission buttons, and the reschedule toast. openAlarmsTab must run first, since it accepts the
 * disclaimer and waits for the board. beginSquad1 then stamps a squad so that alarms exist.
 */
package de.obvatec.feuerwehr.atemschutz.ui

import android.app.Activity
import android.app.AlarmManager
import android.content.Intent
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ApplicationProvider
import de.obvatec.feuerwehr.atemschutz.FreshAppRule
import de.obvatec.feuerwehr.atemschutz.data.AtemschutzRepository
import de.obvatec.feuerwehr.atemschutz.domain.AbfrageReferenzZeitpunkt
import de.obvatec.feuerwehr.atemschutz.domain.PressureMilestone
import de.obvatec.feuerwehr.atemschutz.domain.RueckzugKombinationsLogik
import de.obvatec.feuerwehr.atemschutz.standalone.MainActivity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The "Alarme" tab, run from MainActivity on a phone window (the rule choices on a tablet window). */
@RunWith(RobolectricTestRunner::class)
class AlarmRulesTabTest {
    /**
     * Wrapped in the chain below, so FreshAppRule runs around the activity's launch and end.
     */
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(FreshAppRule()).around(compose)

    private val repo by lazy { AtemschutzRepository(ApplicationProvider.getApplicationContext()) }
    /**
     * Robolectric's view of the alarm manager, used to count scheduled alarms.
     */
    private val alarmManager get() = shadowOf(compose.activity.getSystemService(AlarmManager::class.java))

    private fun openAlarmsTab() {
        compose.onNodeWithText("Verstanden").performClick()
        // The view model's start (bootstrap of the first session) is done once the board shows.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Atemschutztrupp 1").fetchSemanticsNodes().isNotEmpty() }
        // Clicks the first match, since the label can appear more than once.
        compose.onAllNodesWithText("Alarme").onFirst().performClick()
        compose.waitForIdle()
    }

    /**
     * Stamps BEGIN at 300/300 bar for squad index 0 of the active session, then asks the
     * repository to reschedule, which creates the alarms counted in the tests.
     */
    private fun beginSquad1() = runBlocking {
        val session = repo.dao.requireActiveSession()!!
        repo.recordMilestone(session.id, 0, PressureMilestone.BEGIN, 300, 300)
        repo.rescheduleActive()
    }

    /**
     * Scrolls first, since the tab's content can lie below the visible area.
     */
    private fun click(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()

    /**
     * Pumps the main looper on each poll so that posted work runs; what names the wait in the
     * timeout message.
     */
    private fun waitFor(what: String, cond: () -> Boolean) =
        compose.waitUntil(what, 10_000) { ShadowLooper.idleMainLooper(); cond() }

    @Test
    @Config(qualifiers = "w1280dp-h800dp")
    fun ruleChoicesAreStoredAndRescheduleTheRunningSquad() {
        openAlarmsTab()
        beginSquad1()
        // Query every 10 min (24 slots within the horizon) plus the retreat-time alarm.
        assertEquals(25, alarmManager.scheduledAlarms.size)

        click("Ab Zeitpunkt „Am Ziel“")
        // Goal not stamped: the query pipeline has no anchor, only the retreat alarm stays.
        waitFor("anchor rescheduled") { alarmManager.scheduledAlarms.size == 1 }
        // Under the pressure-only rule the retreat-time alarm goes as well, leaving nothing
        // scheduled.
        click("Nur Druck-Alarm unter Grenzwert")
        waitFor("retreat rule rescheduled") { alarmManager.scheduledAlarms.isEmpty() }

        // Both choices are read back from the preference flow.
        val stored = runBlocking { repo.preferences.alarmRulesFlow().first() }
        assertEquals(AbfrageReferenzZeitpunkt.AB_ZIEL, stored.anchor)
        assertEquals(RueckzugKombinationsLogik.NUR_DRUCK, stored.rueckzugRule)
        compose.onNodeWithText("Ab Zeitpunkt „Am Ziel“").assertIsSelected()
        compose.onNodeWithText("Nur Druck-Alarm unter Grenzwert").assertIsSelected()
    }

    @Test
    fun maxCylinderBarSavesOnlyANumberInRange() {
        openAlarmsTab()
        val field = compose.onNode(hasSetTextAction() and hasText("Maximaler Fülldruck (bar)"))
        // Non-numeric input keeps Speichern disabled.
        field.performScrollTo().performTextReplacement("abc")
        compose.onNodeWithText("Speichern").assertIsNotEnabled()
        // 500 lies outside the 150–450 range, so the hint shows and saving stays disabled.
        field.performTextReplacement("500")
        compose.onNodeWithText("Bitte einen Wert von 150 bis 450 bar eingeben.").assertExists()
        compose.onNodeWithText("Speichern").assertIsNotEnabled()
        field.performTextReplacement("320")
        click("Speichern")
        waitFor("max bar stored") { runBlocking { repo.preferences.maxCylinderBarFlow().first() } == 320 }
        // The derived minimum start pressure is 90 % of 320, that is 288 bar.
        compose.waitUntil(5_000) { compose.onAllNodesWithText("Mindest-Startdruck (90 %): 288 bar").fetchSemanticsNodes().isNotEmpty() }
    }

    /**
     * Walks the activities started for a result until the ringtone picker appears, skipping any
     * others; it fails with an error once none is left.
     */
    private fun nextPickerIntent(): Intent {
        val shadow = shadowOf(compose.activity)
        while (true) {
            val started = shadow.nextStartedActivityForResult ?: error("no ringtone picker started")
            if (started.intent.action == RingtoneManager.ACTION_RINGTONE_PICKER) return started.intent
        }
    }

    @Test
    fun alarmSoundIsPickedThroughTheSystemPickerAndPreviewed() {
        val players = mutableListOf<MediaPlayer>()
        // Collects every player created, so the preview's player can be checked.
        ShadowMediaPlayer.setCreateListener { player, _ -> players += player }
        // Every medium claims 60 s, longer than the 3 s waited below, so the stop is not caused by
        // the tone running out.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
        // Robolectric's alarm volume is 0, at which Ringtone stays silent.
        compose.activity.getSystemService(AudioManager::class.java)!!.setStreamVolume(AudioManager.STREAM_ALARM, 5, 0)
        openAlarmsTab()
        click("Alarmton wählen")
        val picker = nextPickerIntent()
        // The picker is asked for alarm tones.
        assertEquals(RingtoneManager.TYPE_ALARM, picker.getIntExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, -1))
        val chosen = Uri.parse("content://media/internal/audio/media/42")
        // Simulates the picker returning the chosen URI.
        shadowOf(compose.activity).receiveResult(
            picker, Activity.RESULT_OK, Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, chosen),
        )
        waitFor("sound stored") { runBlocking { repo.preferences.alarmSoundFlow().first() } == chosen.toString() }

        // The picker opens on the stored sound; cancelling keeps it, "silent" (null URI) drops it.
        click("Alarmton wählen")
        val again = nextPickerIntent()
        // getParcelableExtra without a class argument is deprecated.
        @Suppress("DEPRECATION")
        assertEquals(chosen, again.getParcelableExtra<Uri>(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI))
        shadowOf(compose.activity).receiveResult(again, Activity.RESULT_CANCELED, null)
        compose.waitForIdle()
        assertEquals(chosen.toString(), runBlocking { repo.preferences.alarmSoundFlow().first() })
        click("Alarmton wählen")
        // An OK result whose intent carries no picked URI.
        shadowOf(compose.activity).receiveResult(nextPickerIntent(), Activity.RESULT_OK, Intent())
        waitFor("sound cleared") { runBlocking { repo.preferences.alarmSoundFlow().first() } == null }

        // Preview: the tone plays, and stops by itself after the preview time.
        click("Ton testen")
        waitFor("preview plays") { players.lastOrNull()?.isPlaying == true }
        // Advances the main looper's clock by 3 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        waitFor("preview stopped") { !players.last().isPlaying }
    }

    @Test
    fun permissionButtonsOpenTheSystemSettingsAndTheStateIsReadOnReturn() {
        // Set before launch, so the first read of the state shows "not allowed".
        ShadowAlarmManager.setCanScheduleExactAlarms(false)
        openAlarmsTab()
        compose.onNodeWithText("Genaue Alarme: nicht erlaubt").assertExists()
        click("Genaue Alarme erlauben")
        val started = shadowOf(compose.activity).nextStartedActivity
        assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, started.action)
        // The request targets this app through a package URI.
        assertEquals("package:${compose.activity.packageName}", started.dataString)
        // Likewise the restart-after-crash row opens the overlay setting of this app.
        click("Berechtigung erteilen")
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(compose.activity).nextStartedActivity.action)

        // Granted in the system settings, then back in the app.
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        // Dropping to STARTED pauses the activity and RESUMED resumes it, as when returning from
        // the settings; on resume the state is read again.
        compose.activityRule.scenario.moveToState(Lifecycle.State.STARTED)
        compose.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
        compose.waitForIdle()
        compose.onNodeWithText("Genaue Alarme: erlaubt").assertExists()
    }

    @Test
    fun rescheduleReportsSquadsAndAlarms() {
        openAlarmsTab()
        click("Alarme neu planen")
        // With no squad running, nothing is scheduled.
        waitFor("none toast") { ShadowToast.getTextOfLatestToast() == "Keine Alarme zu planen." }
        beginSquad1()
        click("Alarme neu planen")
        // One running squad: a query every 10 min (24 slots) plus the retreat-time alarm.
        waitFor("done toast") { ShadowToast.getTextOfLatestToast() == "Alarme neu geplant – Trupps: 1, Alarme: 25" }
    }
}

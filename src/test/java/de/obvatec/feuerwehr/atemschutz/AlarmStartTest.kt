/*
 * Launches MainActivity after preparing state that an earlier run would leave behind, and checks
 * what this start brings back. One test seeds a running squad and an older last-alarm-check time,
 * then finds the missed-query message on screen. The other sends an exception through the handler
 * that CrashGuard installs, checks the crash file, and on a second launch checks its import into
 * the event log. Activities are launched by ActivityScenario inside each test, which lets one test
 * start the activity twice.
 */
package de.obvatec.feuerwehr.atemschutz

import android.content.Context
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import de.obvatec.feuerwehr.atemschutz.alarm.CrashGuard
import de.obvatec.feuerwehr.atemschutz.data.EventLog
import de.obvatec.feuerwehr.atemschutz.data.RuntimeState
import de.obvatec.feuerwehr.atemschutz.standalone.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/** What the next start of MainActivity brings back: missed alarms and the crash file. */
@RunWith(RobolectricTestRunner::class)
class AlarmStartTest {
    /**
     * An empty compose rule, because ActivityScenario.launch starts the activity rather than the
     * rule.
     */
    private val compose = createEmptyComposeRule()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(FreshAppRule()).around(compose)

    private val ctx: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun queryDueWhileTheAppWasNotRunningIsShownAtTheNextStart() {
        val now = System.currentTimeMillis()
        startSquad(ctx, now - 25 * MIN)
        // The app last checked 20 min ago; the queries due at +10 and +20 min passed since, only the latest is reported.
        RuntimeState.setLastAlarmCheckMillis(ctx, now - 20 * MIN)
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitUntil(10_000) { "Abfrage verpasst" in compose.screenTexts() }
            // The reported query is the latest missed one, begin + 20 min = now − 5 min. It is
            // formatted as HH:mm in the Europe/Berlin zone, as the expected message needs it.
            val due = DateTimeFormatter.ofPattern("HH:mm").withZone(ZoneId.of("Europe/Berlin"))
                .format(Instant.ofEpochMilli(now - 5 * MIN))
            compose.onNodeWithText("Trupp 1: Die Abfrage um $due Uhr wurde verpasst.").assertExists()
            compose.onNodeWithText("Druck eingeben").assertExists()
        }
    }

    @Test
    fun crashGoesToTheCrashFileAndIntoTheEventLogAtTheNextStart() {
        // Kept so that the finally block can restore it; otherwise later tests in the same JVM
        // would keep this test's handler.
        val before = Thread.getDefaultUncaughtExceptionHandler()
        val passedOn = mutableListOf<Throwable>()
        // Set before the launch, so this recorder is the handler that CrashGuard finds and passes
        // crashes on to.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> passedOn += e }
        // A new process: CrashGuard installs again on this test's activity.
        CrashGuard::class.java.getDeclaredField("installed").apply { isAccessible = true }.setBoolean(null, false)
        try {
            val crash = IllegalStateException("Testabsturz")
            ActivityScenario.launch(MainActivity::class.java).use {
                // APP_START in the log means startup has run, so CrashGuard's handler is in place
                // before it is read below.
                waitFor("first start") { events(ctx).any { it.first == "APP_START" } }
                // Calls the handler directly on the test thread instead of throwing, so the
                // process keeps running and the results can be checked.
                Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), crash)
            }
            // No squad is running, so the crash is passed on to the previous handler after the file is written.
            assertEquals(listOf(crash), passedOn)
            // The file holds the exception's class name and message.
            assertTrue(EventLog.crashFile(ctx).readText().contains("IllegalStateException: Testabsturz"))
            ActivityScenario.launch(MainActivity::class.java).use {
                // The second launch acts as the next start and turns the crash file into a CRASH
                // event.
                waitFor("crash imported") { events(ctx).any { it.first == "CRASH" && "Testabsturz" in it.second } }
            }
            // The import removes the file, so a later start does not import the same crash again.
            assertFalse(EventLog.crashFile(ctx).exists())
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before)
        }
    }
}

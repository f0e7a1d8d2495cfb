package de.obvatec.feuerwehr.atemschutz

import android.app.AlarmManager
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import de.obvatec.feuerwehr.atemschutz.data.AtemschutzRepository
import de.obvatec.feuerwehr.atemschutz.domain.PressureMilestone
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Which alarms the scheduler keeps in AlarmManager as squads run, are queried, end and get archived. */
@RunWith(RobolectricTestRunner::class)
class AlarmSchedulerTest {
    @get:Rule
    val fresh = FreshAppRule()

    private val ctx: Context = ApplicationProvider.getApplicationContext()
    private val alarms get() = shadowOf(ctx.getSystemService(AlarmManager::class.java)).scheduledAlarms
    private fun squadsWithAlarms() = alarms.map { shadowOf(it.operation).savedIntent.getIntExtra("extra_squad_idx", -1) }

    @Test
    fun alarmsFollowEachSquadItsLastQueryItsEndAndTheArchive() = runBlocking {
        val repo = AtemschutzRepository(ctx)
        val now = System.currentTimeMillis()
        val sid = startSquad(ctx, now - 2 * MIN, squadIndex = 0)
        startSquad(ctx, now - MIN, squadIndex = 1)
        // 24 query slots and one retreat alarm per running squad, none overwriting another squad's.
        assertEquals(List(25) { 0 } + List(25) { 1 }, squadsWithAlarms().sorted())

        // A recorded query restarts the query count from its own time.
        val queryAt = now - 30_000
        repo.recordQuery(sid, 0, 250, 250, queryAt)
        val squad0 = alarms.filter { shadowOf(it.operation).savedIntent.getIntExtra("extra_squad_idx", -1) == 0 }
        assertEquals(queryAt + 10 * MIN, squad0.minOf { it.triggerAtTime })

        // The squad that ends loses its alarms, the other keeps them.
        repo.recordMilestone(sid, 1, PressureMilestone.RETREAT, 200, 200)
        repo.recordMilestone(sid, 1, PressureMilestone.END, 150, 150)
        assertEquals(setOf(0), squadsWithAlarms().toSet())

        repo.archiveAndStartNewMonitoring()
        assertEquals(emptyList<Int>(), squadsWithAlarms())
    }
}

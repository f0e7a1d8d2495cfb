/*
 * Emits the board stream for one session into a caller's collector, as a flatMap step would.
 */
package de.obvatec.feuerwehr.atemschutz.data

import de.obvatec.feuerwehr.atemschutz.data.local.MonitoringSessionEntity

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

internal class ObserveActiveBoardFlatMap(
    private val repository: AtemschutzRepository,
) {
    suspend operator fun invoke(collector: FlowCollector<MonitoringBoard?>, session: MonitoringSessionEntity?) {
        // A null session yields one null board rather than an empty stream, so collectors still
        // learn that no board exists.
        val flow =
            session?.let { s ->
                repository.observeSessionSquads(s, true)
            } ?: flowOf(null)
        collector.emitAll(flow)
    }
}

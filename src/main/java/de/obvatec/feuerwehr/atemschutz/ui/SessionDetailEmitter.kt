package de.obvatec.feuerwehr.atemschutz.ui

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

// Emits the detail flow of the selected session, or a single null when none is selected.
internal suspend fun AtemschutzViewModel.emitSessionDetail(
    collector: FlowCollector<SessionDetail?>,
    id: Long?,
) {
    // A null id gives exactly one null and then completes; otherwise emitAll keeps forwarding the
    // repository's detail updates.
    collector.emitAll(if (id == null) flowOf(null) else repo.sessionDetailFlow(id))
}

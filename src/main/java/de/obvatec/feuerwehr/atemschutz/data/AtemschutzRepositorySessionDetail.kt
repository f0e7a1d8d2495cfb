/*
 * Streams a session's squads, switching streams on each session emission and emitting null while
 * the session is missing.
 */
package de.obvatec.feuerwehr.atemschutz.data

import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf

fun AtemschutzRepository.sessionDetailSquads(sessionId: Long) =
        dao.observeSession(sessionId).flatMapLatest { session ->
            if (session == null) flowOf(null)
            else observeSessionSquads(session, false)
        }

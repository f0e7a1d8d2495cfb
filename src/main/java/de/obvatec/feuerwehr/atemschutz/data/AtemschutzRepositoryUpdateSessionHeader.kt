/*
 * Overwrites a session's header text fields on the given session, or on the active session when no
 * id is given. A null date or note keeps the stored value.
 */
package de.obvatec.feuerwehr.atemschutz.data

suspend fun AtemschutzRepository.updateSessionHeaderBlock(
        sessionId: Long?,
        note: String?,
        dateMillis: Long?,
        incident: String,
        location: String,
        section: String,
        supervisor: String,
    ) {
        // If no matching session is found, nothing is updated.
        val stored = (if (sessionId != null) dao.session(sessionId) else dao.requireActiveSession()) ?: return
        dao.updateSession(
            stored.copy(
                incidentNumber = incident,
                locationText = location,
                sectionText = section,
                supervisorText = supervisor,
                dateStampMillis = dateMillis ?: stored.dateStampMillis,
                noteText = note ?: stored.noteText,
            )
        )
    }

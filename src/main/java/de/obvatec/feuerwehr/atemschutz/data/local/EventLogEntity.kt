/*
 * Room row for one event_log entry; the nullable sessionId and squadIndex let an event stand
 * without a session or squad.
 */
package de.obvatec.feuerwehr.atemschutz.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "event_log")
data class EventLogEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val timeMillis: Long,
    val sessionId: Long? = null,
    val squadIndex: Int? = null,
    val type: String,
    val details: String = ""
)

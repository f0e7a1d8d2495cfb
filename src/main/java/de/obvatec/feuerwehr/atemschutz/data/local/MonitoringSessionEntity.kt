/*
 * Room row for one monitoring session; archived and archivedAtMillis drive the DAO's active and
 * archive queries, and the default id of 0 lets Room generate the key on insert.
 */
package de.obvatec.feuerwehr.atemschutz.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "sessions")
data class MonitoringSessionEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val incidentNumber: String = "",
    val locationText: String = "",
    val sectionText: String = "",
    val supervisorText: String = "",
    val dateStampMillis: Long? = null,
    val createdAtMillis: Long,
    val archived: Boolean = false,
    val contrastDark: Boolean = false,
    val archivedAtMillis: Long? = null,
    val noteText: String = ""
)

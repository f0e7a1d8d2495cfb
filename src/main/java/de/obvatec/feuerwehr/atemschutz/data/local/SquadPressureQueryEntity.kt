package de.obvatec.feuerwehr.atemschutz.data.local

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Rows are deleted with their session; sessionId and squadIndex are indexed together.
 */
@Entity(
    tableName = "squad_query",
    foreignKeys = [
        ForeignKey(
            entity = MonitoringSessionEntity::class,
            parentColumns = ["id"],
            childColumns = ["sessionId"],
            onDelete = ForeignKey.CASCADE,
        ),
    ],
    indices = [Index("sessionId", "squadIndex")],
)
/**
 * Only sessionId has a foreign key; squadIndex is not checked against squads.
 */
data class SquadPressureQueryEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val sessionId: Long,
    val squadIndex: Int,
    val tmBar: Int,
    val tfBar: Int,
    val timeMillis: Long,
    val note: String = "",
)

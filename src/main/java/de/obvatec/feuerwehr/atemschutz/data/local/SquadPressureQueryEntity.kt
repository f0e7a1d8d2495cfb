package de.obvatec.feuerwehr.atemschutz.data.local

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Rows are deleted with their session; sessionId and timeMillis are both indexed.
 */
@Entity(
    tableName = "squad_pressure_queries",
    foreignKeys = [
        ForeignKey(
            entity = SessionEntity::class,
            parentColumns = ["id"],
            childColumns = ["sessionId"],
            onDelete = ForeignKey.CASCADE,
        ),
    ],
    indices = [Index("sessionId"), Index("timeMillis")],
)
/**
 * Only sessionId has a foreign key; squadIndex is not checked against session_squads.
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

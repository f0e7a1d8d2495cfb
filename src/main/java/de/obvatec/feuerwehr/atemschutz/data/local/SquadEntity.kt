/*
 * Stores one Room row per squad in a monitoring session. The key is the pair of session id and
 * squad index, so each index appears at most once per session.
 */
package de.obvatec.feuerwehr.atemschutz.data.local

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * Deleting the parent session row deletes its squads through the cascade, and the separate
 * sessionId index covers the foreign key column.
 */
@Entity(
    tableName = "squads",
    primaryKeys = ["sessionId", "squadIndex"],
    foreignKeys = [
        ForeignKey(
            entity = MonitoringSessionEntity::class,
            parentColumns = ["id"],
            childColumns = ["sessionId"],
            onDelete = ForeignKey.CASCADE,
        ),
    ],
    indices = [Index("sessionId")],
)
/**
 * Numeric and time fields are nullable and default to null, while text fields default to empty
 * strings, so a row can be inserted with only its two key columns.
 */
data class SquadEntity(
    val sessionId: Long,
    val squadIndex: Int,
    val rufgruppe: String = "",
    val tmDisplay: String = "",
    val tfDisplay: String = "",
    val zielBar: Int? = null,
    val rueckBar: Int? = null,
    val rueckNachMin: Int? = null,
    val abfrageMin: Int? = null,
    val millisBegin: Long? = null,
    val millisGoal: Long? = null,
    val millisRetreat: Long? = null,
    val millisEnd: Long? = null,
    val slot: Int? = null,
    val noteText: String = "",
    val squadName: String = "",
    val startMaxBar: Int? = null,
)

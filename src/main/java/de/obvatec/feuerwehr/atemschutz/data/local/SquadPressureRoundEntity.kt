/*
 * Room stores one row per session, squad and round, holding two optional bar readings, each with
 * an optional timestamp, and a note that defaults to empty.
 */
package de.obvatec.feuerwehr.atemschutz.data.local

import androidx.room.Entity

/**
 * The composite key allows one row per session, squad and round, so a repeated triple addresses
 * the same row.
 */
@Entity(tableName = "squad_pressure", primaryKeys = ["sessionId", "squadIndex", "roundIndex"])
data class SquadPressureRoundEntity(
    val sessionId: Long,
    val squadIndex: Int,
    val roundIndex: Int,
    val tmBar: Int? = null,
    val tmTimeMillis: Long? = null,
    val tfBar: Int? = null,
    val tfTimeMillis: Long? = null,
    val note: String = "",
)

package de.obvatec.feuerwehr.atemschutz.alarm

import java.util.UUID

/**
 * Offene In-App-Warnung zu einem Trupp einer Session.
 *
 * Two alerts built from identical fields are still unequal because the defaults give each a
 * random id and timestamp.
 */
data class PendingInAppAlert(
    val type: Type,
    val sessionId: Long,
    val squadIndex: Int,
    val title: String,
    val body: String,
    val createdAtMillis: Long = System.currentTimeMillis(),
    val id: String = UUID.randomUUID().toString(),
) {
    enum class Type { QUERY, RETREAT_TIME, PRESSURE, RUECK_RULE }
}

/*
 * Keeps a persistent queue of in-app alerts as one JSON array string under a single Preferences
 * DataStore key. Every change runs inside DataStore's edit. Each change decodes the current array,
 * alters the list and encodes it back, so each read-modify-write applies as one step. observeQueue
 * re-decodes the same key on every change, and a missing key reads as an empty queue.
 */
package de.obvatec.feuerwehr.atemschutz.alarm

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import org.json.JSONArray
import org.json.JSONObject

/**
 * The delegate yields one DataStore for this name, shared by every PendingAlertStore through its
 * Context.
 */
private val Context.pendingAlertsDataStore by preferencesDataStore(name = "atemschutz_pending_alerts")

class PendingAlertStore(private val context: Context) {
    fun observeQueue(): Flow<List<PendingInAppAlert>> =
        context.pendingAlertsDataStore.data.map { preferences -> decode(preferences[KEY_QUEUE] ?: "[]") }

    suspend fun enqueue(alert: PendingInAppAlert) {
        context.pendingAlertsDataStore.edit { preferences ->
            val current = decode(preferences[KEY_QUEUE] ?: "[]").toMutableList()
            // Duplicates match on type, session, squad and body only, so an alert differing just
            // in id, title or timestamp is dropped and nothing is written.
            val duplicate = current.any {
                it.type == alert.type &&
                    it.sessionId == alert.sessionId &&
                    it.squadIndex == alert.squadIndex &&
                    it.body == alert.body
            }
            if (!duplicate) {
                current += alert
                // takeLast keeps the newest 50 in insertion order, so a 51st alert pushes out the
                // oldest.
                preferences[KEY_QUEUE] = encode(current.takeLast(MAX_QUEUE))
            }
        }
    }

    suspend fun acknowledge(id: String) {
        context.pendingAlertsDataStore.edit { preferences ->
            val current = decode(preferences[KEY_QUEUE] ?: "[]")
            // Removes every entry with this id and rewrites the key even when none matched.
            preferences[KEY_QUEUE] = encode(current.filterNot { it.id == id })
        }
    }

    suspend fun clearSession(sessionId: Long) {
        context.pendingAlertsDataStore.edit { preferences ->
            val current = decode(preferences[KEY_QUEUE] ?: "[]")
            // Drops all alerts of the session, whatever their type or squad.
            preferences[KEY_QUEUE] = encode(current.filterNot { it.sessionId == sessionId })
        }
    }

    companion object {
        private const val MAX_QUEUE = 50
        private val KEY_QUEUE = stringPreferencesKey("pending_alerts_json_v1")

        private fun encode(alerts: List<PendingInAppAlert>): String = JSONArray().also { array ->
            alerts.forEach { alert ->
                array.put(
                    JSONObject()
                        .put("id", alert.id)
                        .put("type", alert.type.name)
                        .put("sessionId", alert.sessionId)
                        .put("squadIndex", alert.squadIndex)
                        .put("title", alert.title)
                        .put("body", alert.body)
                        .put("createdAt", alert.createdAtMillis),
                )
            }
        }.toString()

        /**
         * Any malformed entry, unknown type name or missing required field makes the whole call
         * return an empty list, and the next edit then builds on that empty list.
         */
        private fun decode(json: String): List<PendingInAppAlert> = runCatching {
            val array = JSONArray(json)
            buildList {
                for (index in 0 until array.length()) {
                    val item = array.getJSONObject(index)
                    val type = PendingInAppAlert.Type.valueOf(item.getString("type"))
                    val squadIndex = item.getInt("squadIndex")
                    // A missing createdAt reads as 0, so an entry of type T at position 3 with
                    // squadIndex 2 and no id gets legacy-T-2-0-3, which encode then stores.
                    val createdAtMillis = item.optLong("createdAt", 0L)
                    add(
                        PendingInAppAlert(
                            type = type,
                            sessionId = item.getLong("sessionId"),
                            squadIndex = squadIndex,
                            title = item.getString("title"),
                            body = item.getString("body"),
                            createdAtMillis = createdAtMillis,
                            // Entries without an id get a synthetic one
                            id = item.optString("id").ifBlank {
                                "legacy-$type-$squadIndex-$createdAtMillis-$index"
                            },
                        ),
                    )
                }
            }
        }.getOrDefault(emptyList())
    }
}

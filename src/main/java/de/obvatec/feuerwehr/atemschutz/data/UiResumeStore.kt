package de.obvatec.feuerwehr.atemschutz.data

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import de.obvatec.feuerwehr.atemschutz.domain.PressureMilestone
import de.obvatec.feuerwehr.atemschutz.ui.MilestonePrompt
import kotlinx.coroutines.flow.first
import org.json.JSONObject

/**
 * Klein-Store für UI-Zustand, der einen App-Kill überleben muss und nicht in die
 * Domain gehört.
 *
 * Was hier liegt:
 *   - Der offene Druck-Dialog (Etappe-Stamp oder Folge-Messung). Beim App-Kill mit
 *     halb ausgefüllten Feldern MUSS der Dialog wieder auftauchen — sonst geht
 *     lautlos ein Druck-Wert verloren.
 *   - Die zuletzt geöffnete Destination.
 */
private val Context.uiResumeDataStore by preferencesDataStore(name = "atemschutz_ui_resume")

class UiResumeStore(private val context: Context) {

    suspend fun loadPrompt(): MilestonePrompt? {
        // Null when no prompt has been saved or it was cleared.
        val raw = context.uiResumeDataStore.data.first()[KEY_PROMPT] ?: return null
        return decodePrompt(raw)
    }

    // Null clears the stored prompt, so the next loadPrompt returns null.
    suspend fun savePrompt(prompt: MilestonePrompt?) {
        context.uiResumeDataStore.edit { prefs ->
            if (prompt == null) prefs.remove(KEY_PROMPT) else prefs[KEY_PROMPT] = encodePrompt(prompt)
        }
    }

    // Null until saveDestination has run once.
    suspend fun loadDestination(): String? {
        return context.uiResumeDataStore.data.first()[KEY_DESTINATION]
    }

    suspend fun saveDestination(name: String) {
        context.uiResumeDataStore.edit { it[KEY_DESTINATION] = name }
    }

    companion object {
        /**
         * Stored values are looked up by these exact names; renaming one makes earlier saved data
         * load as null.
         */
        private val KEY_PROMPT = stringPreferencesKey("open_prompt_v1")
        private val KEY_DESTINATION = stringPreferencesKey("destination_v1")

        /** Etappe als Name oder "QUERY" für eine Folge-Messung ohne Etappenbezug. */
        internal fun encodePrompt(p: MilestonePrompt): String = JSONObject()
            .put("sessionId", p.sessionId)
            .put("squadIndex", p.squadIndex)
            .put("milestone", p.milestone?.name ?: "QUERY")
            .put("stampTime", p.stampTimeMillis)
            .put("tm", p.tmDraft)
            .put("tf", p.tfDraft)
            .put("note", p.noteDraft)
            .toString()

        /**
         * Any parse failure, missing required key or unknown milestone name yields null, so a
         * corrupt saved prompt restores no dialog instead of crashing.
         */
        internal fun decodePrompt(json: String): MilestonePrompt? = runCatching {
            val obj = JSONObject(json)
            val milestoneName = obj.getString("milestone")
            MilestonePrompt(
                sessionId = obj.getLong("sessionId"),
                squadIndex = obj.getInt("squadIndex"),
                milestone = if (milestoneName == "QUERY") null
                else PressureMilestone.valueOf(milestoneName),
                stampTimeMillis = obj.getLong("stampTime"),
                tmDraft = obj.optString("tm", ""),
                tfDraft = obj.optString("tf", ""),
                noteDraft = obj.optString("note", ""),
            )
        }.getOrNull()
    }
}

/*
 * Stores the app's settings in one Preferences DataStore: disclaimer acceptance, the alarm rules,
 * an alarm sound URI and the maximum cylinder pressure. Reading functions map the stored
 * preferences into Flows and fall back to defaults when a key is missing or its value is invalid.
 * Writing functions are suspend functions that change keys inside a DataStore edit transaction.
 */
package de.obvatec.feuerwehr.atemschutz.data

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import de.obvatec.feuerwehr.atemschutz.domain.AbfrageReferenzZeitpunkt
import de.obvatec.feuerwehr.atemschutz.domain.AlarmPolicyDefaults
import de.obvatec.feuerwehr.atemschutz.domain.RueckzugKombinationsLogik
import de.obvatec.feuerwehr.atemschutz.domain.StartPressureRule
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * The delegate gives one DataStore per process for this file name, so every store instance reads
 * and writes the same data.
 */
private val Context.dataStoreAtemschutz by preferencesDataStore(name = "atemschutz_prefs")

class AtemschutzPreferenceStore(
    private val context: Context,
) {
    // Takes only the current value through first(). A missing key counts as not accepted.
    suspend fun isDisclaimerAccepted(): Boolean =
        context.dataStoreAtemschutz.data.map { prefs -> prefs[KEY_DISCLAIMER_OK] ?: false }.first()

    fun disclaimerSeenFlow(): Flow<Boolean> =
        context.dataStoreAtemschutz.data.map { prefs -> prefs[KEY_DISCLAIMER_OK] ?: false }

    suspend fun setDisclaimerAccepted() {
        context.dataStoreAtemschutz.edit { prefs ->
            prefs[KEY_DISCLAIMER_OK] = true
        }
    }

    // Enums are saved by their name, so renaming a constant makes a saved choice fall back to the
    // default.
    fun alarmRulesFlow(): Flow<AlarmRulePreferences> =
        context.dataStoreAtemschutz.data.map { prefs ->
            val anchorName = prefs[KEY_REF_ANCHOR] ?: AlarmPolicyDefaults.defaultReferenz.name
            val rueckRuleName = prefs[KEY_RUCK_RULE] ?: AlarmPolicyDefaults.defaultRueckzugModus.name
            // Unbekannte gespeicherte Werte fallen auf die Standardwerte zurück
            val anchor = runCatching { AbfrageReferenzZeitpunkt.valueOf(anchorName) }
                .getOrDefault(AlarmPolicyDefaults.defaultReferenz)
            val rueck = runCatching { RueckzugKombinationsLogik.valueOf(rueckRuleName) }
                .getOrDefault(AlarmPolicyDefaults.defaultRueckzugModus)
            AlarmRulePreferences(anchor = anchor, rueckzugRule = rueck)
        }

    // Both keys are written in one edit, so a collector never sees a new anchor with an old
    // retreat rule.
    suspend fun setAlarmRules(rules: AlarmRulePreferences) {
        context.dataStoreAtemschutz.edit { prefs ->
            prefs[KEY_REF_ANCHOR] = rules.anchor.name
            prefs[KEY_RUCK_RULE] = rules.rueckzugRule.name
        }
    }

    // A blank stored string is reported as null, the same as no sound.
    fun alarmSoundFlow(): Flow<String?> =
        context.dataStoreAtemschutz.data.map { prefs ->
            prefs[KEY_ALARM_SOUND]?.takeIf { it.isNotBlank() }
        }

    /** Ein leerer oder fehlender Wert entfernt den gespeicherten Alarmton. */
    suspend fun setAlarmSound(uri: String?) {
        context.dataStoreAtemschutz.edit { prefs ->
            if (uri.isNullOrBlank()) prefs.remove(KEY_ALARM_SOUND) else prefs[KEY_ALARM_SOUND] = uri
        }
    }

    // The value is checked again on read, so an invalid stored number gives DEFAULT_MAX_BAR.
    fun maxCylinderBarFlow(): Flow<Int> =
        context.dataStoreAtemschutz.data.map { prefs ->
            val raw = prefs[KEY_MAX_BAR]
            if (raw != null && StartPressureRule.isValidMax(raw)) raw else StartPressureRule.DEFAULT_MAX_BAR
        }

    suspend fun setMaxCylinderBar(bar: Int) {
        // An invalid value is dropped without notice and the earlier value stays.
        if (!StartPressureRule.isValidMax(bar)) return
        context.dataStoreAtemschutz.edit { prefs ->
            prefs[KEY_MAX_BAR] = bar
        }
    }

    companion object {
        private val KEY_MAX_BAR = intPreferencesKey("max_cylinder_bar")
        /**
         * Changing this key name would make every earlier acceptance read as false.
         */
        private val KEY_DISCLAIMER_OK = booleanPreferencesKey("disclaimer_ok_v1")
        private val KEY_REF_ANCHOR = stringPreferencesKey("ref_anchor_enum")
        private val KEY_RUCK_RULE = stringPreferencesKey("ruck_rule_enum")
        private val KEY_ALARM_SOUND = stringPreferencesKey("alarm_sound_uri")
    }
}

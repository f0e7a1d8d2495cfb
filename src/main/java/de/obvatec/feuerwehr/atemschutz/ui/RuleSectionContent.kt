package de.obvatec.feuerwehr.atemschutz.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import de.obvatec.feuerwehr.atemschutz.R
import de.obvatec.feuerwehr.atemschutz.data.AlarmRulePreferences
import de.obvatec.feuerwehr.atemschutz.domain.RueckzugKombinationsLogik

private class RuleSectionContent(
    private val model: AtemschutzViewModel,
    private val prefs: State<AlarmRulePreferences>,
) {
    @Composable
    fun ColumnScope.Content() {
        // Reading prefs.value here makes this content recompose when the preferences change, so
        // the selected mark follows the stored rule.
        val p = prefs.value
        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            // One row per enum entry, in declaration order; at most one row is selected at a time.
            RueckzugKombinationsLogik.entries.forEach { logik ->
                RadioChoiceRow(
                    selected = p.rueckzugRule == logik,
                    label = when (logik) {
                        // This when has no else branch, so a new enum entry will not compile until
                        // it gets a label here.
                        RueckzugKombinationsLogik.ENTWEDER_ZEIT_ODER_DRUCK ->
                            stringResource(R.string.atemschutz_ruck_enter)
                        RueckzugKombinationsLogik.UND_ZEIT_UND_DRUCK ->
                            stringResource(R.string.atemschutz_ruck_and)
                        RueckzugKombinationsLogik.NUR_ZEIT ->
                            stringResource(R.string.atemschutz_ruck_time_only)
                        RueckzugKombinationsLogik.NUR_DRUCK ->
                            stringResource(R.string.atemschutz_ruck_pressure_only)
                    },
                    // Read the current preferences at click time, not the ones from composition.
                    onClick = { model.setAlarmRules(prefs.value.copy(rueckzugRule = logik)) },
                )
            }
        }
    }
}

package de.obvatec.feuerwehr.atemschutz.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import de.obvatec.feuerwehr.atemschutz.R
import de.obvatec.feuerwehr.atemschutz.data.AlarmRulePreferences
import de.obvatec.feuerwehr.atemschutz.domain.AbfrageReferenzZeitpunkt

/**
 * Referenzzeitpunkt für die Alarmierung.
 */
@Composable
private fun ColumnScope.RuleSectionsContent(
    prefsState: State<AlarmRulePreferences>,
    vm: AtemschutzViewModel,
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // The `when` below is exhaustive over the enum, so adding an entry will not compile until
        // it has a label.
        for (zeitpunkt in AbfrageReferenzZeitpunkt.entries) {
            val label = when (zeitpunkt) {
                AbfrageReferenzZeitpunkt.AB_ANSCHLUSS -> stringResource(R.string.atemschutz_ref_start)
                AbfrageReferenzZeitpunkt.AB_ZIEL -> stringResource(R.string.atemschutz_ref_goal)
            }
            // anchor holds a single value, so exactly one row is ever marked selected.
            val selected = prefsState.value.anchor == zeitpunkt
            // onClick reads prefsState.value when tapped, not when composed, so copy() keeps the
            // latest other rule fields and replaces only anchor.
            RadioChoiceRow(
                selected = selected,
                label = label,
                onClick = { vm.setAlarmRules(prefsState.value.copy(anchor = zeitpunkt)) },
            )
        }
        // This hint is shown whichever anchor is selected.
        Text(
            stringResource(R.string.atemschutz_settings_ref_goal_detail),
            style = MaterialTheme.typography.bodySmall,
            modifier = Modifier.padding(top = 4.dp),
        )
    }
}

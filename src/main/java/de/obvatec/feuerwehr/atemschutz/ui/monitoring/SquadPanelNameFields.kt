/*
 * Lays out one squad panel's editable name fields: the squad name, the Rufgruppe text and two
 * personnel dropdowns labeled TM and TF. Each field reads from a MutableState owned by the caller
 * and writes each edit straight back to it, so the caller holds the draft values. Both dropdowns
 * share the personnel list and the caller's set of excluded names.
 */
package de.obvatec.feuerwehr.atemschutz.ui.monitoring

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import de.obvatec.feuerwehr.atemschutz.R
import de.obvatec.feuerwehr.atemschutz.data.local.PersonnelEntity
import de.obvatec.feuerwehr.atemschutz.ui.components.PersonnelNameDropdown

@Composable
internal fun ColumnScope.SquadPanelNameFieldsSection(
    squadIndex: Int,
    nameState: MutableState<String>,
    rufState: MutableState<String>,
    tmState: MutableState<String>,
    tfState: MutableState<String>,
    personnel: List<PersonnelEntity>,
    excludedNames: Set<String>,
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        SquadNameField(
            nameState.value,
            { nameState.value = it },
            squadIndex,
        )
        // Rufgruppe is a single-line free-text field with no personnel lookup or exclusion, unlike
        // the TM and TF dropdowns below it.
        OutlinedTextField(
            value = rufState.value,
            onValueChange = { rufState.value = it },
            modifier =
                Modifier
                    .fillMaxWidth(),
            label = { Text(stringResource(R.string.atemschutz_rufgruppe)) },
            singleLine = true,
        )
        // Each dropdown also excludes the name already chosen in the other one.
        PersonnelNameDropdown(
            value = tmState.value,
            onValueChange = { tmState.value = it },
            label = { Text(stringResource(R.string.atemschutz_tm)) },
            personnel = personnel,
            excludedNames = excludedNames + tfState.value.trim(),
        )
        // The other field's value is trimmed before it is excluded, so stray spaces do not matter:
        // a TM value of " A " adds "A" to the names TF may not offer, and the same holds the other
        // way round.
        PersonnelNameDropdown(
            value = tfState.value,
            onValueChange = { tfState.value = it },
            label = { Text(stringResource(R.string.atemschutz_tf)) },
            personnel = personnel,
            excludedNames = excludedNames + tmState.value.trim(),
        )
    }
}

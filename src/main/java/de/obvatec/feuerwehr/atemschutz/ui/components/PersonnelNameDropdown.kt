package de.obvatec.feuerwehr.atemschutz.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontStyle
import de.obvatec.feuerwehr.atemschutz.R
import de.obvatec.feuerwehr.atemschutz.data.local.PersonnelEntity
import de.obvatec.feuerwehr.atemschutz.domain.PersonnelFilter

/**
 * Name field with suggestions from [personnel], leaving out [excludedNames]. Any typed name is
 * accepted, also one that is not in the list.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PersonnelNameDropdown(
    value: String,
    onValueChange: (String) -> Unit,
    label: @Composable () -> Unit,
    personnel: List<PersonnelEntity>,
    excludedNames: Set<String>,
) {
    val expanded = remember { mutableStateOf(false) }
    val suggestions = PersonnelFilter.nameSuggestions(personnel, excludedNames, value)
    // The hint to take the typed text as a free name shows while it matches no entry exactly.
    val showFreeHint = value.isNotBlank() && !suggestions.exactMatch
    ExposedDropdownMenuBox(
        expanded = expanded.value,
        onExpandedChange = { expanded.value = it },
    ) {
        OutlinedTextField(
            value = value,
            onValueChange = {
                onValueChange(it)
                expanded.value = true
            },
            modifier = Modifier.fillMaxWidth().menuAnchor(MenuAnchorType.PrimaryEditable),
            label = label,
            singleLine = true,
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded.value) },
        )
        // Inhalt des Namens-Dropdowns im ExposedDropdownMenu.
        ExposedDropdownMenu(
            expanded = expanded.value && (suggestions.matches.isNotEmpty() || showFreeHint),
            onDismissRequest = { expanded.value = false },
        ) {
            // Bestehende Treffer: Auswahl übernimmt den Anzeigenamen und schließt das Menü.
            for (match in suggestions.matches) {
                // Items keep the order of suggestions.matches; with no matches none are emitted. Writing
                // the shared expanded state closes the caller's menu directly.
                DropdownMenuItem(
                    text = { PersonnelNameDropdownItemText(match) },
                    onClick = {
                        onValueChange(match.displayName)
                        expanded.value = false
                    },
                    contentPadding = ExposedDropdownMenuDefaults.ItemContentPadding,
                )
            }
            // Hinweis auf freie Eingabe: schließt nur das Menü, der eingegebene Wert bleibt.
            if (showFreeHint) {
                // Always placed after every match, and it displays the current value, not a suggestion.
                DropdownMenuItem(
                    text = { PersonnelNameFreeHintText(query = value) },
                    onClick = { expanded.value = false },
                    contentPadding = ExposedDropdownMenuDefaults.ItemContentPadding,
                )
            }
        }
    }
}

/** One suggestion: the name, with its Löschgruppe below when it has one. */
@Composable
private fun PersonnelNameDropdownItemText(person: PersonnelEntity) {
    Column {
        Text(person.displayName)
        if (person.loeschgruppe.isNotBlank()) {
            Text(
                person.loeschgruppe,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

/** Says that the typed [query] is taken as a free name. */
@Composable
private fun PersonnelNameFreeHintText(query: String) {
    Text(stringResource(R.string.atemschutz_free_name_hint, query), fontStyle = FontStyle.Italic)
}

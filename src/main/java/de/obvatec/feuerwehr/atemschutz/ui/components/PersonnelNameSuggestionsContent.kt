package de.obvatec.feuerwehr.atemschutz.ui.components

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import de.obvatec.feuerwehr.atemschutz.domain.PersonnelFilter

/** Inhalt des Namens-Dropdowns im ExposedDropdownMenu. */
@Composable
internal fun ColumnScope.PersonnelNameSuggestionsContent(
    suggestions: PersonnelFilter.NameSuggestions,
    showFreeHint: Boolean,
    value: String,
    onValueChange: (String) -> Unit,
    expanded: MutableState<Boolean>,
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

/*
 * Lays out the personnel tab's list area as a column holding a search field, a group filter row
 * and a card with the personnel list. Every user choice is written back into state holders owned
 * by the caller (query, groupFilter, editId, deleteId) rather than handled here. The caller also
 * supplies the already filtered `shown` list next to the full personnel list.
 */
package de.obvatec.feuerwehr.atemschutz.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import de.obvatec.feuerwehr.atemschutz.data.local.PersonnelEntity
import de.obvatec.feuerwehr.atemschutz.ui.theme.AtemschutzSectionCard

@Composable
internal fun PersonnelTabListSection(
    modifier: Modifier,
    query: MutableState<String>,
    groups: List<String>,
    activeGroup: String,
    groupFilter: MutableState<String>,
    personnel: State<List<PersonnelEntity>>,
    shown: List<PersonnelEntity>,
    editId: MutableState<Long?>,
    deleteId: MutableState<Long?>,
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        SearchField(query.value, onChange = { query.value = it })
        GroupFilterRow(
            personnel.value,
            groups,
            activeGroup,
            // "All groups" arrives as the sentinel value and is stored as it is
            onGroupChange = { groupFilter.value = it },
        )
        // weight(1f) lets the card take whatever height the column has left after the search field
        // and the filter row.
        AtemschutzSectionCard(modifier = Modifier.weight(1f)) {
            PersonnelTabListSectionContent(shown, editId, deleteId, personnel)
        }
    }
}

@Composable
private fun PersonnelTabListSectionContent(
    shown: List<PersonnelEntity>,
    editId: MutableState<Long?>,
    deleteId: MutableState<Long?>,
    personnel: State<List<PersonnelEntity>>,
) {
    // Keying remember on each state holder reuses the same callback lambdas across recompositions
    // while the holder stays the same.
    PersonnelList(
        personnel = personnel.value,
        filtered = shown,
        onEdit = remember(editId) { { editId.value = it.id } },
        onDelete = remember(deleteId) { { deleteId.value = it.id } },
    )
}

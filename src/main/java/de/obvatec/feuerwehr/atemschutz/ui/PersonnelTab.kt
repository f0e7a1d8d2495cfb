/*
 * Shows the personnel roster as a searchable list that can be filtered by Löschgruppe, with forms
 * and dialogs to add, edit, delete and clear entries. PersonnelTab collects the view model's
 * personnel list, turns the saved search text and group choice into a filtered list through
 * PersonnelFilter, and passes both lists plus the raw state holders to the list section. On
 * tablets the add form sits inline in a side column; on phones it opens in a dialog. Edit and
 * delete selections are stored as person ids, and each dialog looks the id up in the current list
 * on every composition. PersonForm supplies the name and group fields used by both the add and
 * edit paths, and it hands trimmed values back to the caller.
 */
package de.obvatec.feuerwehr.atemschutz.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import de.obvatec.feuerwehr.atemschutz.R
import de.obvatec.feuerwehr.atemschutz.data.local.PersonnelEntity
import de.obvatec.feuerwehr.atemschutz.domain.PersonnelFilter
import de.obvatec.feuerwehr.atemschutz.ui.theme.AtemschutzDimens
import de.obvatec.feuerwehr.atemschutz.ui.theme.AtemschutzSectionCard
import de.obvatec.feuerwehr.atemschutz.ui.theme.AtemschutzSectionTitle
import de.obvatec.feuerwehr.atemschutz.ui.theme.LocalAtemschutzTablet

// Sentinel for "all groups"; the leading NUL keeps it apart from any real group name.
private const val FILTER_ALL = "\u0000all"

/**
 * Owns all screen state: search text, group choice and the edit and delete ids survive recreation
 * through rememberSaveable, while the add and clear dialog flags use plain remember. Every data
 * change goes through vm.addPerson, updatePerson, removePerson or clearAllPersonnel; the UI waits
 * for the personnel flow to deliver the new list and never edits its own copy.
 */
@Composable
fun PersonnelTab(
    vm: AtemschutzViewModel,
    modifier: Modifier = Modifier,
) {
    val personnelState = vm.personnel.collectAsStateWithLifecycle()
    val personnel by personnelState
    // The state objects themselves, not just their values, are kept so that the list section can
    // write the query, group, edit and delete choices back.
    val queryState = rememberSaveable { mutableStateOf("") }
    val query by queryState
    val groupState = rememberSaveable { mutableStateOf(FILTER_ALL) }
    val group by groupState
    var showAddDlg by remember { mutableStateOf(false) }
    var clearDlg by remember { mutableStateOf(false) }
    val editIdState = rememberSaveable { mutableStateOf<Long?>(null) }
    var editId by editIdState
    val deleteIdState = rememberSaveable { mutableStateOf<Long?>(null) }
    var deleteId by deleteIdState

    // Recomputed only when the collected list instance changes, so typing in the search field does
    // not rebuild the group list.
    val groups = remember(personnel) { PersonnelFilter.groups(personnel) }
    // null = no group filter, "" = only people without a group
    val activeGroup = when (group) {
        // A chosen group that no longer occurs in any entry (for example, after its last member
        // was deleted) becomes null, so the filter quietly falls back to showing everyone while
        // groupState keeps the old name. Matching ignores case, so "Nord" still matches a list
        // group spelled "nord".
        FILTER_ALL -> null
        "" -> ""
        else -> group.takeIf { g -> groups.any { it.equals(g, ignoreCase = true) } }
    }
    // Keyed on the resolved activeGroup rather than the raw group state, so a group that has
    // vanished filters the same way as "all".
    val filtered = remember(personnel, query, activeGroup) {
        PersonnelFilter.apply(personnel, query, activeGroup)
    }

    // One lambda builds the list section for both layouts, so the tablet and phone branches each
    // pass only the modifier that sizes it. A null activeGroup is turned back into FILTER_ALL so
    // that the "all" chip appears selected.
    val listSection: @Composable (Modifier) -> Unit = { sectionModifier ->
        PersonnelTabListSection(
            modifier = sectionModifier,
            query = queryState,
            groups = groups,
            activeGroup = activeGroup ?: FILTER_ALL,
            groupFilter = groupState,
            personnel = personnelState,
            shown = filtered,
            editId = editIdState,
            deleteId = deleteIdState,
        )
    }

    // Tablet layout: the list takes the remaining width, and a fixed 400 dp column holds the
    // inline add form, the total count and the clear-all button.
    if (LocalAtemschutzTablet.current) {
        Row(
            modifier = modifier
                .fillMaxSize()
                .padding(AtemschutzDimens.contentPadding),
            horizontalArrangement = Arrangement.spacedBy(AtemschutzDimens.squadGap),
        ) {
            Column(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight(),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                AtemschutzSectionTitle(
                    title = stringResource(R.string.atemschutz_nav_personnel),
                    caption = stringResource(R.string.atemschutz_personnel_screen_hint),
                )
                listSection(Modifier.weight(1f))
            }
            Column(
                modifier = Modifier.width(400.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                AtemschutzSectionTitle(
                    title = stringResource(R.string.atemschutz_personnel_add),
                    caption = stringResource(R.string.atemschutz_personnel_add_hint),
                )
                AtemschutzSectionCard {
                    // The inline form prefills the group with the active filter ("" for "all" or
                    // "unassigned") and clears only the name after each add, so several people can
                    // be entered into one group in a row.
                    PersonForm(
                        initialName = "",
                        initialGroup = activeGroup.orEmpty(),
                        groups = groups,
                        submitLabel = stringResource(R.string.atemschutz_personnel_add),
                        clearAfterSubmit = true,
                        onSubmit = { name, lg -> vm.addPerson(name, lg) },
                    )
                }
                AtemschutzSectionCard {
                    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                        Text(
                            text = stringResource(R.string.atemschutz_personnel_count, personnel.size),
                            style = MaterialTheme.typography.titleMedium,
                        )
                        // Disabled while the roster is empty, so the clear confirmation cannot
                        // open with nothing to remove.
                        OutlinedButton(
                            onClick = { clearDlg = true },
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(AtemschutzDimens.touchMin),
                            enabled = personnel.isNotEmpty(),
                        ) {
                            Text(stringResource(R.string.atemschutz_personnel_clear_all))
                        }
                    }
                }
            }
        }
    } else {
        // Phone layout: the list fills the space between the title and a bottom row whose buttons
        // open the add dialog and the clear-all confirmation.
        Column(
            modifier = modifier
                .fillMaxSize()
                .padding(AtemschutzDimens.contentPadding),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            AtemschutzSectionTitle(
                title = stringResource(R.string.atemschutz_nav_personnel),
                caption = stringResource(R.string.atemschutz_personnel_screen_hint),
            )
            listSection(Modifier.weight(1f))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Button(
                    onClick = { showAddDlg = true },
                    modifier = Modifier
                        .weight(1f)
                        .height(AtemschutzDimens.touchMin),
                ) {
                    Text(stringResource(R.string.atemschutz_personnel_add))
                }
                OutlinedButton(
                    onClick = { clearDlg = true },
                    modifier = Modifier
                        .weight(1f)
                        .height(AtemschutzDimens.touchMin),
                ) {
                    Text(stringResource(R.string.atemschutz_personnel_clear_all))
                }
            }
        }
    }

    // The confirm slot stays empty because PersonForm draws its own submit button; submitting adds
    // the person and closes the dialog in the same callback.
    if (showAddDlg) {
        AlertDialog(
            onDismissRequest = { showAddDlg = false },
            confirmButton = {},
            dismissButton = {
                TextButton(onClick = { showAddDlg = false }) {
                    Text(stringResource(R.string.atemschutz_cancel))
                }
            },
            title = { Text(stringResource(R.string.atemschutz_personnel_add)) },
            text = {
                PersonForm(
                    initialName = "",
                    initialGroup = activeGroup.orEmpty(),
                    groups = groups,
                    submitLabel = stringResource(R.string.atemschutz_personnel_save),
                    clearAfterSubmit = false,
                    onSubmit = { name, lg ->
                        vm.addPerson(name, lg)
                        showAddDlg = false
                    },
                )
            },
        )
    }

    // The id is looked up again in the current list on each composition. If the person has
    // disappeared, for example after a clear-all, the id is reset to null instead of the dialog
    // showing stale data.
    editId?.let { id ->
        personnel.find { it.id == id }?.let { person ->
            AlertDialog(
                onDismissRequest = { editId = null },
                confirmButton = {},
                dismissButton = {
                    TextButton(onClick = { editId = null }) {
                        Text(stringResource(R.string.atemschutz_cancel))
                    }
                },
                title = {
                    Text(stringResource(R.string.atemschutz_personnel_edit))
                },
                text = {
                    PersonForm(
                        initialName = person.displayName,
                        initialGroup = person.loeschgruppe,
                        groups = groups,
                        submitLabel = stringResource(R.string.atemschutz_personnel_save),
                        clearAfterSubmit = false,
                        onSubmit = { name, lg ->
                            vm.updatePerson(person.copy(displayName = name, loeschgruppe = lg))
                            editId = null
                        },
                    )
                },
            )
        } ?: run { editId = null }
    }

    // Same lookup-or-reset pattern as the edit dialog; the removal call receives the entity found
    // in the current list.
    deleteId?.let { id ->
        personnel.find { it.id == id }?.let { person ->
            AlertDialog(
                onDismissRequest = { deleteId = null },
                confirmButton = {
                    TextButton(
                        onClick = {
                            vm.removePerson(person)
                            deleteId = null
                        },
                    ) {
                        Text(stringResource(R.string.atemschutz_personnel_remove))
                    }
                },
                dismissButton = {
                    TextButton(onClick = { deleteId = null }) {
                        Text(stringResource(R.string.atemschutz_cancel))
                    }
                },
                title = {
                    Text(
                        stringResource(
                            R.string.atemschutz_personnel_delete_title,
                            person.displayName,
                        ),
                    )
                },
            )
        } ?: run { deleteId = null }
    }

    // Confirmation for removing every entry; the dialog closes right after the clear call, without
    // waiting for the list to refresh.
    if (clearDlg) {
        AlertDialog(
            onDismissRequest = { clearDlg = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        vm.clearAllPersonnel()
                        clearDlg = false
                    },
                ) {
                    Text(stringResource(R.string.atemschutz_personnel_remove))
                }
            },
            dismissButton = {
                TextButton(onClick = { clearDlg = false }) {
                    Text(stringResource(R.string.atemschutz_cancel))
                }
            },
            title = { Text(stringResource(R.string.atemschutz_confirm_clear_personnel)) },
        )
    }
}

/**
 * Stateless single-line search box; the caller owns the text, and the clear icon appears only
 * while the text is non-empty. Clearing sends "" through the same onChange callback used for
 * typing.
 */
@Composable
internal fun SearchField(
    query: String,
    onChange: (String) -> Unit,
) {
    OutlinedTextField(
        value = query,
        onValueChange = onChange,
        modifier = Modifier.fillMaxWidth(),
        placeholder = { Text(stringResource(R.string.atemschutz_personnel_search)) },
        leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
        trailingIcon = {
            if (query.isNotEmpty()) {
                IconButton(onClick = { onChange("") }) {
                    Icon(Icons.Default.Clear, contentDescription = null)
                }
            }
        },
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
        singleLine = true,
    )
}

/**
 * Draws the filter chips in this order: "all", one chip per group, then "unassigned".
 * selectedGroup uses the same encoding as PersonnelTab: FILTER_ALL, "" for people without a group,
 * or a group name. Example: five people, three in "Nord" and two with a blank group, with groups
 * ["Nord"], give the chips "all (5)", "Nord (3)" and "unassigned (2)".
 */
@Composable
internal fun GroupFilterRow(
    personnel: List<PersonnelEntity>,
    groups: List<String>,
    selectedGroup: String,
    onGroupChange: (String) -> Unit,
) {
    // Blank counts as unassigned, so an entry whose group is only spaces is counted here and not
    // under any group.
    val unassignedCount = personnel.count { it.loeschgruppe.isBlank() }
    LazyRow(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        contentPadding = PaddingValues(vertical = 2.dp),
    ) {
        item {
            FilterChip(
                selected = selectedGroup == FILTER_ALL,
                onClick = { onGroupChange(FILTER_ALL) },
                label = { Text("${stringResource(R.string.atemschutz_personnel_filter_all)} (${personnel.size})") },
            )
        }
        // Items are keyed by the group string, so LazyRow needs the entries in groups to be
        // distinct. Counts and selection compare without case, matching how PersonnelTab resolves
        // the active group.
        items(groups, key = { it }) { group ->
            val count = personnel.count { it.loeschgruppe.equals(group, ignoreCase = true) }
            FilterChip(
                selected = selectedGroup.equals(group, ignoreCase = true),
                onClick = { onGroupChange(group) },
                label = { Text("${stringResource(R.string.atemschutz_personnel_filter_group, group)} ($count)") },
            )
        }
        // The unassigned chip is shown only when it would differ from "all": at least one person
        // has no group and at least one real group exists.
        if (unassignedCount > 0 && groups.isNotEmpty()) {
            item {
                FilterChip(
                    selected = selectedGroup.isEmpty(),
                    onClick = { onGroupChange("") },
                    label = {
                        Text(
                            "${stringResource(R.string.atemschutz_personnel_filter_none)} ($unassignedCount)",
                        )
                    },
                )
            }
        }
    }
}

/**
 * Shows the column header and the rows of filtered entries, while personnel, the full list,
 * decides between the empty-roster text and the no-match text. The header's right column shows the
 * shown count against the total, for example 3 of 12.
 */
@Composable
internal fun PersonnelList(
    personnel: List<PersonnelEntity>,
    filtered: List<PersonnelEntity>,
    onEdit: (PersonnelEntity) -> Unit,
    onDelete: (PersonnelEntity) -> Unit,
) {
    // An empty roster returns early with its own message, so the header and divider appear only
    // when there is at least one person.
    if (personnel.isEmpty()) {
        Text(
            text = stringResource(R.string.atemschutz_personnel_empty),
            modifier = Modifier.padding(24.dp),
            style = MaterialTheme.typography.bodyLarge,
        )
        return
    }

    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp, vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                stringResource(R.string.atemschutz_personnel_col_name),
                Modifier.weight(1f),
                style = MaterialTheme.typography.labelLarge,
                fontWeight = FontWeight.Bold,
            )
            Text(
                stringResource(R.string.atemschutz_personnel_lg),
                Modifier.weight(0.8f),
                style = MaterialTheme.typography.labelLarge,
                fontWeight = FontWeight.Bold,
            )
            Text(
                stringResource(R.string.atemschutz_personnel_result_count, filtered.size, personnel.size),
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        HorizontalDivider()
        // Entries exist but none match the search or group, which differs from the empty-roster
        // case above.
        if (filtered.isEmpty()) {
            Text(
                stringResource(R.string.atemschutz_personnel_no_results),
                modifier = Modifier.padding(24.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyLarge,
            )
        } else {
            LazyColumn {
                // Rows are keyed by entity id, so ids must be unique in the filtered list; the
                // keys also let rows keep their state when the filter reorders them.
                items(filtered, key = { it.id }) { person ->
                    PersonnelListItem(
                        item = person,
                        onEdit = onEdit,
                        onDelete = onDelete,
                    )
                }
            }
        }
    }
}

/**
 * Draws one personnel row: name, Löschgruppe, edit and delete buttons, then a divider.
 */
@Composable
private fun PersonnelListItem(
    item: PersonnelEntity,
    onEdit: (PersonnelEntity) -> Unit,
    onDelete: (PersonnelEntity) -> Unit,
) {
    // Remembered per item and callback, so the row click and the edit button share one stable
    // lambda and are not rebuilt on every recomposition.
    val itemOnEdit = remember(onEdit, item) { { onEdit(item) } }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = itemOnEdit)
            .padding(start = 8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = item.displayName,
            modifier = Modifier.weight(1f),
            fontWeight = FontWeight.Medium,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = MaterialTheme.typography.titleMedium,
        )

        // A blank group shows a dash so the second column is never empty and stays aligned.
        val gruppe = item.loeschgruppe.ifBlank { "–" }
        Text(
            text = gruppe,
            modifier = Modifier.weight(0.8f),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = MaterialTheme.typography.bodyLarge,
        )

        IconButton(onClick = itemOnEdit) {
            Icon(
                Icons.Filled.Edit,
                contentDescription = "Bearbeiten",
                modifier = Modifier.size(22.dp)
            )
        }
        // Remembered with the same keys as the edit lambda, so the delete handler changes only
        // when the item or callback changes.
        IconButton(
            onClick = remember(onDelete, item) { { onDelete(item) } }
        ) {
            Icon(
                Icons.Filled.Delete,
                contentDescription = "Löschen",
                modifier = Modifier.size(22.dp)
            )
        }
    }
    HorizontalDivider()
}

/**
 * Shared name and group form. The caller decides the prefill, the button label and whether the
 * name is cleared after a submit, and onSubmit receives the trimmed name and group.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun PersonForm(
    initialName: String,
    initialGroup: String,
    groups: List<String>,
    submitLabel: String,
    clearAfterSubmit: Boolean,
    onSubmit: (String, String) -> Unit,
) {
    // Keyed on initialName, so the field resets when the form is reused for a different person,
    // but not when the inline add form recomposes with the same empty name.
    var name by rememberSaveable(initialName) { mutableStateOf(initialName) }
    // Keyed on both initial values, so on the tablet a change of the group filter refills this
    // field with the new group while any name already typed stays put.
    var lg by rememberSaveable(initialName, initialGroup) { mutableStateOf(initialGroup) }
    // Blank names are ignored here as well as by the disabled button, because the keyboard Done
    // action calls submit directly. After an add, only the name is cleared; the group is kept for
    // the next entry.
    val submit = {
        if (name.isNotBlank()) {
            onSubmit(name.trim(), lg.trim())
            if (clearAfterSubmit) {
                name = ""
            }
        }
    }
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // Next moves focus to the group field; only the group field's Done action submits.
        OutlinedTextField(
            value = name,
            onValueChange = { name = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(stringResource(R.string.atemschutz_personnel_col_name)) },
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
            singleLine = true,
        )
        OutlinedTextField(
            value = lg,
            onValueChange = { lg = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(stringResource(R.string.atemschutz_personnel_lg)) },
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
            keyboardActions = KeyboardActions(onDone = { submit() }),
            singleLine = true,
        )
        // Each known group becomes a chip that fills the group field with that exact spelling,
        // which keeps new entries consistent with the groups already used.
        if (groups.isNotEmpty()) {
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                groups.forEach { g ->
                    AssistChip(
                        onClick = { lg = g },
                        label = {
                            Text(stringResource(R.string.atemschutz_personnel_filter_group, g))
                        },
                    )
                }
            }
        }
        // Enabled only while the name holds something other than whitespace, the same check submit
        // makes.
        Button(
            onClick = submit,
            modifier = Modifier
                .fillMaxWidth()
                .height(AtemschutzDimens.touchMin),
            enabled = name.isNotBlank(),
        ) {
            Text(submitLabel)
        }
    }
}

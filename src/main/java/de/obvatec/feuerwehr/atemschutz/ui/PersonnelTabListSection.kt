package de.obvatec.feuerwehr.atemschutz.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import de.obvatec.feuerwehr.atemschutz.data.local.PersonnelEntity

/**
 * Edit and delete only store the chosen person's id in editId or deleteId; whoever owns those
 * states acts on them.
 */
private class PersonnelTabListSection(
    private val shown: List<PersonnelEntity>,
    private val editId: MutableState<Long?>,
    private val deleteId: MutableState<Long?>,
    private val personnel: State<List<PersonnelEntity>>,
) : @Composable ColumnScope.() -> Unit {
    @Composable
    override fun ColumnScope.invoke() {
        PersonnelList(
            items = personnel.value,
            shown = shown,
            onEdit = remember(editId) { { editId.value = it.id } },
            onDelete = remember(deleteId) { { deleteId.value = it.id } },
        )
    }
}

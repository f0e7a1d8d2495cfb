package de.obvatec.feuerwehr.atemschutz.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import de.obvatec.feuerwehr.atemschutz.data.local.PersonnelEntity

/**
 * Draws one personnel row: name, Löschgruppe, edit and delete buttons, then a divider. The index
 * must be valid for items.
 */
class PersonnelListItemContent(
    private val items: List<PersonnelEntity>,
    private val onEdit: (PersonnelEntity) -> Unit,
    private val onDelete: (PersonnelEntity) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val item = items[index]
        // Remembered per callback and item, so the clickable keeps the same lambda while neither
        // changes and is not needlessly recomposed.
        val itemOnEdit = remember(onEdit, item) { { onEdit(item) } }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = itemOnEdit)
                .padding(start = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Weights 1 and 0.8 share the width left after the icon buttons about 56:44 between
            // name and group.
            Text(
                text = item.displayName,
                modifier = Modifier.weight(1f),
                fontWeight = FontWeight.Medium,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.titleMedium,
            )

            // A blank group shows a dash, so the column never renders empty.
            val gruppe = item.loeschgruppe.ifBlank { "–" }
            Text(
                text = gruppe,
                modifier = Modifier.weight(0.8f),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.bodyLarge,
            )

            // Same action as clicking the whole row.
            IconButton(onClick = remember(onEdit, item) { { onEdit(item) } }) {
                Icon(
                    Icons.Filled.Edit,
                    contentDescription = "Bearbeiten",
                    modifier = Modifier.size(22.dp)
                )
            }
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
        // Placed outside the Row, so the row's start padding does not indent it.
        HorizontalDivider()
    }
}

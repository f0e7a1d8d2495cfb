package de.obvatec.feuerwehr.atemschutz.ui.monitoring

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.EditNote
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import de.obvatec.feuerwehr.atemschutz.R

// This part of the file gives the layout of one table row in the squad panel:
// four cells side by side, with an optional note slot that may show an edit icon.
@Composable
private fun TableRow(
    firstCell: @Composable () -> Unit,
    secondCell: @Composable () -> Unit,
    thirdCell: @Composable () -> Unit,
    fourthCell: @Composable () -> Unit,
    showEditIcon: Boolean,
    showNoteSlot: Boolean,
    iconTint: Color,
    modifier: Modifier = Modifier,
) {
    // Weights total 3.9, so the four cells split whatever width the note slot leaves: of 390dp,
    // 115, 75, 100 and 100.
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Cell boxes align top-start while the row centres them vertically, so a taller cell does
        // not pull its neighbours' text down inside their own boxes.
        Box(
                modifier = Modifier.weight(1.15f),
                contentAlignment = Alignment.TopStart) {
            firstCell()
        }
        Box(
                modifier = Modifier.weight(0.75f),
                contentAlignment = Alignment.TopStart) {
            secondCell()
        }
        Box(
                modifier = Modifier.weight(1f),
                contentAlignment = Alignment.TopStart) {
            thirdCell()
        }
        Box(
                modifier = Modifier.weight(1f),
                contentAlignment = Alignment.TopStart) {
            fourthCell()
        }
        // The slot's fixed width is reserved before weights apply, so toggling it narrows or
        // widens every cell.
        if (showNoteSlot) {
            Box(
                    modifier = Modifier.width(NoteSlotWidth),
                    contentAlignment = Alignment.CenterEnd,
            ) {
                // An empty slot still takes its width, keeping columns lined up with rows that
                // show the icon.
                if (showEditIcon) {
                    Icon(
                            imageVector = Icons.Outlined.EditNote,
                            contentDescription = stringResource(R.string.atemschutz_note),
                            modifier = Modifier.size(18.dp),
                            tint = iconTint,
                    )
                }
            }
        }
    }
}

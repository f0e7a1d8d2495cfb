package de.obvatec.feuerwehr.atemschutz.ui.monitoring

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material3.FilledTonalIconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import de.obvatec.feuerwehr.atemschutz.R
import de.obvatec.feuerwehr.atemschutz.data.local.SquadEntity
import de.obvatec.feuerwehr.atemschutz.data.squadShortLabel
import de.obvatec.feuerwehr.atemschutz.data.squadTitle
import java.util.Locale

@Composable
private fun SquadColumnHeader(
    squad: SquadEntity,
    state: SquadDisplayState,
    containerColor: Color,
    contentColor: Color,
    onEdit: () -> Unit,
) {
    // Used as an expression, so the when must cover every state, and a new state needs its own
    // label here before this compiles.
    val statusLabel = stringResource(
        when (state) {
            SquadDisplayState.READY -> R.string.atemschutz_status_ready
            SquadDisplayState.ACTIVE -> R.string.atemschutz_status_active
            SquadDisplayState.RETREAT -> R.string.atemschutz_status_retreat
            SquadDisplayState.ENDED -> R.string.atemschutz_status_ended
        }
    )
    // Shown in place of blank crew names
    val emptyName = stringResource(R.string.atemschutz_name_empty)
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(containerColor.copy(alpha = 0.12f), RoundedCornerShape(8.dp))
            .padding(horizontal = 12.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = squadTitle(squad),
                modifier = Modifier.weight(1f),
                color = contentColor,
                fontSize = 20.sp,
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Surface(
                shape = RoundedCornerShape(50),
                color = containerColor,
                contentColor = Color.White,
            ) {
                Text(
                    text = statusLabel.uppercase(Locale.ROOT),
                    modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
                    style = MaterialTheme.typography.labelMedium,
                    fontWeight = FontWeight.Bold,
                )
            }
            FilledTonalIconButton(
                onClick = onEdit,
                modifier = Modifier.padding(start = 8.dp),
            ) {
                Icon(
                    imageVector = Icons.Outlined.Edit,
                    contentDescription = stringResource(
                        R.string.atemschutz_edit_trupp,
                        squadShortLabel(squad),
                    ),
                )
            }
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            CrewName(
                label = stringResource(R.string.atemschutz_rufgruppe),
                value = squad.rufgruppe.ifBlank { emptyName },
                color = contentColor,
                modifier = Modifier.weight(0.6f),
            )
            CrewName(
                label = stringResource(R.string.atemschutz_tm),
                value = squad.tmDisplay.ifBlank { emptyName },
                color = contentColor,
                modifier = Modifier.weight(1.2f),
            )
            CrewName(
                label = stringResource(R.string.atemschutz_tf),
                value = squad.tfDisplay.ifBlank { emptyName },
                color = contentColor,
                modifier = Modifier.weight(1.2f),
            )
        }
        SquadLimitGrid(squad, contentColor)
        // Blank notes drop this row entirely, so header height differs between squads.
        if (squad.noteText.isNotBlank()) {
            Text(
                text = "${stringResource(R.string.atemschutz_note)}: ${squad.noteText}",
                color = contentColor.copy(alpha = 0.8f),
                fontSize = 13.sp,
                fontStyle = FontStyle.Italic,
                lineHeight = 17.sp,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

package de.obvatec.feuerwehr.atemschutz.ui.monitoring

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import de.obvatec.feuerwehr.atemschutz.R
import de.obvatec.feuerwehr.atemschutz.data.SquadWithRounds
import de.obvatec.feuerwehr.atemschutz.ui.theme.AtemschutzColors

// Header row of a squad: title on the left, active/ended status on the right.
@Composable
private fun SquadPanelHeader(title: String, ended: Boolean, titleColor: Color) {
    // The background comes before the padding, so the tint and rounded corners cover the padded
    // area. The ended state uses a slightly stronger alpha than the active one.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                if (ended) AtemschutzColors.squadEnded.copy(alpha = 0.15f)
                else AtemschutzColors.feuerwehrRot.copy(alpha = 0.12f),
                RoundedCornerShape(8.dp)
            )
            .padding(12.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = title,
            color = titleColor,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.headlineSmall
        )
        Text(
            text = stringResource(
                if (ended) R.string.atemschutz_status_ended else R.string.atemschutz_status_active
            ),
            color = if (ended) AtemschutzColors.squadEnded else AtemschutzColors.squadActive,
            fontWeight = FontWeight.SemiBold
        )
    }
}

// Squad name input, limited to 40 characters; the default "Trupp n" name is shown as placeholder.
@Composable
fun SquadNameField(
    value: String,
    onChange: (String) -> Unit,
    index: Int,
    modifier: Modifier = Modifier
) {
    // The index is zero-based, so index 0 is shown as squad number 1.
    val defaultName = stringResource(R.string.atemschutz_trupp_nr, index + 1)
    // The placeholder is visible only while the field is empty.
    OutlinedTextField(
        value = value,
        onValueChange = { onChange(it.take(40)) },
        modifier = modifier.fillMaxWidth(),
        label = { Text(stringResource(R.string.atemschutz_squad_name_label)) },
        placeholder = { Text(defaultName) },
        supportingText = { Text(stringResource(R.string.atemschutz_squad_name_hint, defaultName)) },
        singleLine = true
    )
}

// Numeric input that keeps only digits, at most three of them.
@Composable
fun LimitField(
    value: String,
    onChange: (String) -> Unit,
    label: String,
    modifier: Modifier = Modifier
) {
    OutlinedTextField(
        value = value,
        onValueChange = { onChange(it.filter { c -> c.isDigit() }.take(3)) },
        modifier = modifier,
        label = { Text(label, fontSize = 12.sp, maxLines = 1) },
        singleLine = true
    )
}

// Time of the most recent pressure query, or null if there is none.
fun SquadWithRounds.lastQueryMillis(): Long? = queries.maxOfOrNull { it.timeMillis }

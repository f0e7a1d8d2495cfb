package de.obvatec.feuerwehr.atemschutz.ui.theme

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties

/** Card around one section of a screen. */
@Composable
fun AtemschutzSectionCard(
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    Card(modifier = modifier.fillMaxWidth()) {
        Column(Modifier.padding(12.dp), content = content)
    }
}

/** Section heading with an optional caption below it. */
@Composable
fun AtemschutzSectionTitle(title: String, caption: String? = null) {
    Column {
        Text(title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
        if (caption != null) {
            Text(
                caption,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

/** Dialogs size themselves with [atemschutzDialogWidth] instead of the platform default width. */
fun atemschutzDialogProperties(): DialogProperties = DialogProperties(usePlatformDefaultWidth = false)

/** Full width up to [maxWidth], with a margin to the screen edges. */
fun Modifier.atemschutzDialogWidth(maxWidth: Dp): Modifier =
    padding(horizontal = 16.dp).widthIn(max = maxWidth).fillMaxWidth()

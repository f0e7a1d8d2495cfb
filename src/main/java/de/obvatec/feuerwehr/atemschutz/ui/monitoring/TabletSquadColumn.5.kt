package de.obvatec.feuerwehr.atemschutz.ui.monitoring

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp

// A column with a small label (trailing '=' trimmed) above a bold value of
// up to three lines in the given colour.
@Composable
private fun CrewName(label: String, name: String, color: Color, modifier: Modifier = Modifier) {
    Column(Modifier.then(modifier), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // Every trailing '=' is removed, so "Führer==" shows as "Führer" and a label made only of
        // '=' shows as empty.
        Text(
            label.trimEnd('='),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelMedium
        )
        // The fixed 19.sp line height caps the value at 3 × 19 = 57.sp tall, and longer names end
        // in an ellipsis, so the column height stays bounded.
        Text(
            name,
            color = color,
            fontSize = 15.sp,
            fontWeight = FontWeight.SemiBold,
            lineHeight = 19.sp,
            maxLines = 3,
            overflow = TextOverflow.Ellipsis
        )
    }
}

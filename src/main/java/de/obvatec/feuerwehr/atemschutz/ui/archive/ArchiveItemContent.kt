package de.obvatec.feuerwehr.atemschutz.ui.archive

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import de.obvatec.feuerwehr.atemschutz.R
import de.obvatec.feuerwehr.atemschutz.data.ArchivedSessionSummary

internal class ArchiveItemContent(
    private val items: List<ArchivedSessionSummary>,
    private val onOpen: (Long) -> Unit,
    private val onDelete: (Long) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
      // index must be a valid position in items; anything outside it throws.
      val summary = items[index]
      val session = summary.session
      Surface(
          modifier = Modifier.fillMaxWidth().clickable { onOpen(session.id) },
          shape = MaterialTheme.shapes.medium,
          tonalElevation = 2.dp,
      ) {
        Row(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            val incidentText = if (session.incidentNumber.isBlank()) stringResource(R.string.atemschutz_incident_empty) else session.incidentNumber
            // Joins only the non-blank parts with " · ", so "Hauptstraße" plus a blank section
            // gives "Hauptstraße". If both are blank, the empty-location string is shown instead.
            val locationText = listOf(session.locationText, session.sectionText)
            .filter { it.isNotBlank() }.joinToString(" · ")
            .ifBlank { stringResource(R.string.atemschutz_location_empty) }
            val created = fmtDateTime(session.createdAtMillis)
            // A session that was never archived shows "–" as its finish time.
            val finished = session.archivedAtMillis?.let(::fmtDateTime) ?: "–"
            // The format arguments are, in order: created time, finish time, used squads.
            val meta = stringResource(R.string.atemschutz_archive_item_meta, created, finished, summary.usedSquads)

            // weight(1f) gives the text the leftover width, so the two buttons keep their size.
            // The first two lines cut off with an ellipsis.
            Column(modifier = Modifier.weight(1f)) {
                Text(text = incidentText, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text(text = locationText, style = MaterialTheme.typography.bodyMedium, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text(text = meta, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }

            // Does the same as tapping the card itself.
            OutlinedButton(onClick = { onOpen(session.id) }) { Text(stringResource(R.string.btn_open_report)) }
            IconButton(onClick = { onDelete(session.id) }) { Icon(Icons.Filled.Delete, contentDescription = stringResource(R.string.btn_delete)) }
        }
      }
    }
  }

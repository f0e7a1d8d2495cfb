package de.obvatec.feuerwehr.atemschutz.ui.monitoring

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import de.obvatec.feuerwehr.atemschutz.R
import de.obvatec.feuerwehr.atemschutz.data.local.SquadPressureQueryEntity
import de.obvatec.feuerwehr.atemschutz.domain.PressureMilestone
import de.obvatec.feuerwehr.atemschutz.ui.theme.AtemschutzColors

/**
 * Cells are cut to one line with an ellipsis so long values keep the row height fixed.
 */
@Composable
private fun CellText(
    text: String,
    fontSize: TextUnit,
    color: Color,
    fontWeight: FontWeight = FontWeight.Normal
) {
    Text(
        text = text,
        color = color,
        fontSize = fontSize,
        fontWeight = fontWeight,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
    )
}

@Composable
private fun milestoneLabel(milestone: PressureMilestone): String = when (milestone) {
    PressureMilestone.BEGIN -> stringResource(R.string.atemschutz_milestone_begin)
    PressureMilestone.GOAL -> stringResource(R.string.atemschutz_milestone_goal)
    PressureMilestone.RETREAT -> stringResource(R.string.atemschutz_milestone_retreat)
    PressureMilestone.END -> stringResource(R.string.atemschutz_milestone_end)
}

@Composable
private fun NoteLine(note: String, fg: Color, fontSize: TextUnit) {
    Text(
        text = "${stringResource(R.string.atemschutz_note)}: $note",
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 12.dp),
        color = fg.copy(alpha = 0.8f),
        fontSize = fontSize,
        fontStyle = FontStyle.Italic,
    )
}

@Composable
private fun QueryRows(
    queries: List<SquadPressureQueryEntity>,
    maxVisible: Int,
    fg: Color,
    baseFontSize: TextUnit,
    compact: Boolean,
    fmtTime: (Long) -> String,
    onQueryClick: ((NoteTarget) -> Unit)?,
    isPopup: Boolean,
    onOpenQuery: (() -> Unit)?
) {
    // A negative maxVisible counts as zero, so nothing is listed and every query is counted as
    // hidden. With 7 queries and maxVisible 3, shown is 3 and hidden is 4.
    val shown = queries.size.coerceAtMost(maxVisible.coerceAtLeast(0))
    val hidden = queries.size - shown
    val queryColor = AtemschutzColors.milestoneQuery

    // Count of hidden queries; clickable when onOpenQuery is given, plain info text otherwise
    if (hidden > 0) {
        // The non-null assertion on onOpenQuery below is only reached when this is true.
        val clickable = onOpenQuery != null
        Text(
            text = stringResource(R.string.atemschutz_query_hidden, hidden),
            modifier = if (clickable) Modifier.fillMaxWidth().clickable(onClick = onOpenQuery!!) else Modifier,
            color = if (clickable) AtemschutzColors.milestoneQuery else fg.copy(alpha = 0.6f),
            fontSize = if (compact) 14.sp else baseFontSize,
            fontWeight = if (clickable) FontWeight.Medium else FontWeight.Normal,
            textDecoration = if (clickable) TextDecoration.Underline else null,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }

    // Only the last `shown` queries are listed, keeping their index in the full list
    queries.withIndex().toList().takeLast(shown).forEach { (index, query) ->
        val itemModifier = when {
            // Tap row hands the query as note target
            onQueryClick != null -> Modifier.clickable { onQueryClick(NoteTarget.Query(query.id, index + 1, query.note)) }
            else -> Modifier
        }

        // In the popup the note gets its own NoteLine below the row, so the row does not also mark
        // it as having a note.
        val hasNote = query.note.isNotBlank() && !isPopup

        // The number in the first cell is the 1-based position in the full list, not in the
        // visible slice. It matches the number handed to NoteTarget.Query.
        TableRow(
            { CellText(text = "${index + 1}", fontSize = baseFontSize, color = queryColor) },
            { CellText(text = fmtTime(query.id), fontSize = baseFontSize, color = queryColor) },
            { CellText(text = "${query.tmBar} bar", fontSize = baseFontSize, color = fg, fontWeight = FontWeight.Bold) },
            { CellText(text = "${query.tfBar} bar", fontSize = baseFontSize, color = fg, fontWeight = FontWeight.Bold) },
            hasNote = hasNote,
            isExpandedCardView = !isPopup,
            fg = fg,
            modifier = itemModifier,
        )

        // Popup: the note is shown as its own line of text below the row
        if (isPopup && query.note.isNotBlank()) {
            NoteLine(note = query.note, fg = fg, fontSize = baseFontSize)
        }
    }
}

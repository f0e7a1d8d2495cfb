/*
 * Renders the pressure timeline of a squad as a table: a bold header row, then one row per
 * PressureMilestone in enum order, filled from the round whose index matches that milestone.
 * Milestones with at least one pressure reading get a stamped row, which can be tapped to open its
 * note. Milestones without readings get a muted placeholder row. Queries are inserted once, just
 * before the retreat row. showNoteText decides whether notes appear as full lines below their rows
 * or only as a marker in a reserved slot.
 */
package de.obvatec.feuerwehr.atemschutz.ui.monitoring

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import de.obvatec.feuerwehr.atemschutz.R
import de.obvatec.feuerwehr.atemschutz.data.local.SquadPressureQueryEntity
import de.obvatec.feuerwehr.atemschutz.data.local.SquadPressureRoundEntity
import de.obvatec.feuerwehr.atemschutz.domain.PressureMilestone

/** Tabelle der Druckmessungen je Meilenstein; die Abfragen stehen vor dem Rückzug. */
@Composable
internal fun PressureTimelineTableContent(
    large: Boolean,
    showNoteText: Boolean,
    fg: Color,
    size: TextUnit,
    roundsByIndex: Map<Int, SquadPressureRoundEntity>,
    queries: List<SquadPressureQueryEntity>,
    maxVisibleQueries: Int,
    time: (Long) -> String,
    onNoteClick: ((NoteTarget) -> Unit)?,
    onHiddenClick: (() -> Unit)?,
    dash: String,
    muted: Color
) {
        Column(
            verticalArrangement = Arrangement.spacedBy(if (large) 4.dp else 6.dp)
        ) {
            // The header cell of the first column uses Color.Unspecified rather than fg. The
            // second flag uses the same !showNoteText condition as the NoteSlotWidth spacer below.
            TableRow(
                { CellText(stringResource(R.string.atemschutz_timeline_row), size, Color.Unspecified, FontWeight.Bold) },
                { CellText(stringResource(R.string.atemschutz_col_time), size, fg, FontWeight.Bold) },
                { CellText(stringResource(R.string.atemschutz_tm_short), size, fg, FontWeight.Bold) },
                { CellText(stringResource(R.string.atemschutz_tf_short), size, fg, FontWeight.Bold) },
                false,
                !showNoteText,
                fg
            )

            for (item in PressureMilestone.entries) {
                // A milestone without a matching round yields a null entity, which falls through
                // to the placeholder row.
                val entity = roundsByIndex[item.roundIndex]
                // Either reading is enough. For example, tmBar 280 with tfBar null gives a stamped
                // row showing 280 and the dash.
                val hasValue = entity?.tmBar != null || entity?.tfBar != null

                // RETREAT occurs once in entries, so the query rows are emitted once, and not at
                // all when the list is empty.
                if (item == PressureMilestone.RETREAT && queries.isNotEmpty()) {
                    QueryRows(
                        queries,
                        maxVisibleQueries,
                        fg,
                        size,
                        large,
                        time,
                        onNoteClick,
                        showNoteText,
                        onHiddenClick
                    )
                }

                // A null entity or a null note both become an empty string, so the blank checks
                // below need no null handling.
                val note = entity?.note.orEmpty()
                val modifier = if (hasValue && onNoteClick != null) {
                    // The click lambda is kept across recompositions and rebuilt only when the
                    // callback, milestone or note changes.
                    val stampClick = remember(onNoteClick, item, note) {
                        { onNoteClick.invoke(NoteTarget.Stamp(item, note)) }
                    }
                    Modifier.clickable(onClick = stampClick)
                } else {
                    Modifier
                }

                if (hasValue) {
                    // The marker stands in for the note only when note text is not shown inline.
                    val showNoteMarker = note.isNotBlank() && !showNoteText
                    TableRow(
                        { CellText(milestoneLabel(item), size, fg, FontWeight.Medium) },
                        { CellText((entity?.tmTimeMillis ?: entity?.tfTimeMillis)?.let(time).orEmpty(), size, fg) },
                        { CellText(entity?.tmBar?.toString() ?: dash, size, fg) },
                        { CellText(entity?.tfBar?.toString() ?: dash, size, fg) },
                        showNoteMarker,
                        !showNoteText,
                        fg,
                        modifier
                    )
                } else {
                    // The placeholder row has no click handler, even when onNoteClick is set.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Box(modifier = Modifier.weight(1.15f)) {
                            CellText(milestoneLabel(item), size, muted, FontWeight.Medium)
                        }
                        // A single cell of weight 2.75 holds the not-stamped text in place of the
                        // time and two pressure cells.
                        Box(modifier = Modifier.weight(2.75f)) {
                            CellText(
                                stringResource(R.string.atemschutz_timeline_not_stamped),
                                if (large) 14.sp else size,
                                muted
                            )
                        }
                        if (!showNoteText) {
                            Spacer(modifier = Modifier.width(NoteSlotWidth))
                        }
                    }
                }

                // This also applies to milestones without readings, so a round holding only a note
                // still shows it.
                if (showNoteText && note.isNotBlank()) {
                    NoteLine(note, fg, size)
                }
            }
        }
}

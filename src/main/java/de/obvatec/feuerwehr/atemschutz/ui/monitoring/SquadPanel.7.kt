package de.obvatec.feuerwehr.atemschutz.ui.monitoring

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.material3.LocalTextStyle
import de.obvatec.feuerwehr.atemschutz.R
import de.obvatec.feuerwehr.atemschutz.data.local.SquadPressureQueryEntity
import de.obvatec.feuerwehr.atemschutz.data.local.SquadPressureRoundEntity
import de.obvatec.feuerwehr.atemschutz.domain.PressureMilestone
import de.obvatec.feuerwehr.atemschutz.ui.theme.AtemschutzColors
import de.obvatec.feuerwehr.atemschutz.ui.theme.AtemschutzDimens
import de.obvatec.feuerwehr.atemschutz.ui.theme.LocalAtemschutzTablet

@Composable
private fun RowScope.StampButton(
    label: String,
    color: Color,
    enabled: Boolean,
    onClick: () -> Unit,
    compactTablet: Boolean = false,
) {
    Button(
        onClick = onClick,
        modifier = Modifier
            .weight(1f)
            .height(AtemschutzDimens.stampButtonHeight),
        enabled = enabled,
        shape = if (compactTablet) RoundedCornerShape(12.dp) else ButtonDefaults.shape,
        colors = ButtonDefaults.buttonColors(
            containerColor = color,
            contentColor = Color.White,
            disabledContainerColor = color.copy(alpha = 0.22f),
            disabledContentColor = Color.White.copy(alpha = 0.45f),
        ),
        contentPadding = if (compactTablet) {
            // Zero vertical and small horizontal padding let the single-line label fit the fixed
            // button height on compact tablets.
            PaddingValues(horizontal = 4.dp, vertical = 0.dp)
        } else {
            ButtonDefaults.contentPadding
        },
    ) {
        Text(
            label,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
            style = if (LocalAtemschutzTablet.current) {
                MaterialTheme.typography.titleMedium
            } else {
                MaterialTheme.typography.labelLarge
            },
        )
    }
}

/**
 * Exhaustive when: adding a milestone fails compilation until a label is mapped here.
 */
private fun PressureMilestone.shortLabelRes() =
    when (this) {
        PressureMilestone.BEGIN -> R.string.atemschutz_milestone_begin
        PressureMilestone.GOAL -> R.string.atemschutz_milestone_goal
        PressureMilestone.RETREAT -> R.string.atemschutz_milestone_retreat
        PressureMilestone.END -> R.string.atemschutz_milestone_end
    }

/**
 * Exhaustive like shortLabelRes, so every milestone needs a colour.
 */
private fun PressureMilestone.color(): Color =
    when (this) {
        PressureMilestone.BEGIN -> AtemschutzColors.milestoneBegin
        PressureMilestone.GOAL -> AtemschutzColors.milestoneGoal
        PressureMilestone.RETREAT -> AtemschutzColors.milestoneRetreat
        PressureMilestone.END -> AtemschutzColors.milestoneEnd
    }

@Composable
fun PressureTimelineTable(
    rounds: List<SquadPressureRoundEntity>,
    accentColor: Color,
    tabletFullWidth: Boolean = false,
    queries: List<SquadPressureQueryEntity> = emptyList(),
    stopInsideRound: Int = Int.MAX_VALUE,
    onOpenPressureNote: ((NoteTarget) -> Unit)? = null,
    compactAirForAtems: Boolean = false,
    onSaveAirForAtems: (() -> Unit)? = null,
) {
    // Keyed by roundIndex for lookup per row; if two rounds share an index, the later one in the
    // list wins.
    val byRound = rounds.associateBy { it.roundIndex }
    val missingColor = accentColor.copy(alpha = 0.55f)
    val tableFont = if (tabletFullWidth) 15.sp else 12.sp
    // Remembered per tabletFullWidth so the formatter is rebuilt only when the layout switches. A
    // null timestamp renders as the same dash used for empty cells.
    val fmt: (Long?) -> String = remember(tabletFullWidth) {
        { ts ->
            if (ts == null) {
                "—"
            } else if (tabletFullWidth) {
                fmtClockHm(ts)
            } else {
                fmtClock(ts)
            }
        }
    }
    // On the full-width tablet layout the rows get a taller line height.
    CompositionLocalProvider(
        LocalTextStyle provides if (tabletFullWidth) {
            LocalTextStyle.current.copy(lineHeight = 18.sp)
        } else {
            LocalTextStyle.current
        },
    ) {
        PressureTimelineTableContent(
            tabletFullWidth = tabletFullWidth,
            compactAirForAtems = compactAirForAtems,
            accentColor = accentColor,
            tableFont = tableFont,
            byRound = byRound,
            queries = queries,
            stopInsideRound = stopInsideRound,
            fmt = fmt,
            onOpenPressureNote = onOpenPressureNote,
            onSaveAirForAtems = onSaveAirForAtems,
            emptyCell = "—",
            missingColor = missingColor,
        )
    }
}

package de.obvatec.feuerwehr.atemschutz.ui.monitoring

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import de.obvatec.feuerwehr.atemschutz.R
import de.obvatec.feuerwehr.atemschutz.data.SquadWithRounds
import de.obvatec.feuerwehr.atemschutz.domain.AbfrageReferenzZeitpunkt
import de.obvatec.feuerwehr.atemschutz.domain.queryAnchorEpochMillis
import de.obvatec.feuerwehr.atemschutz.domain.queryBaseMillis
import de.obvatec.feuerwehr.atemschutz.ui.computeNextAbfrageFireEpochMs
import de.obvatec.feuerwehr.atemschutz.ui.formatCountdownMmSsOrHms
import de.obvatec.feuerwehr.atemschutz.ui.formatHhMmSs
import de.obvatec.feuerwehr.atemschutz.ui.theme.AtemschutzColors

// Live status of a running squad: elapsed time, countdown to the next query and its clock time.
// A finished squad shows its summary instead.
@Composable
fun SquadLiveStatus(
    sw: SquadWithRounds,
    abfrageMinDraft: String,
    anchorPreference: AbfrageReferenzZeitpunkt,
    nowMs: Long,
    color: Color,
) {
    val squad = sw.squad
    // A squad with an end stamp gets only its summary.
    if (squad.millisEnd != null) {
        SquadSummaryBlock(sw, color)
        return
    }
    // A typed interval wins only if it parses to a positive number. Otherwise the squad's stored
    // interval is used if positive. So a draft of "" or "0" falls back to the stored value.
    val abfrageMin = abfrageMinDraft.toIntOrNull()?.takeIf { it > 0 } ?: squad.abfrageMin?.takeIf { it > 0 }
    // Clamping the begin stamp to nowMs keeps elapsed at zero or above. A begin stamp later than
    // now shows 00:00:00 rather than a negative time.
    val elapsed = squad.millisBegin?.let { nowMs - it.coerceAtMost(nowMs) }
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        if (elapsed != null) {
            Text(
                text = stringResource(R.string.atemschutz_label_elapsed),
                style = MaterialTheme.typography.labelMedium,
                color = color,
            )
            Text(
                text = formatHhMmSs(elapsed),
                style = MaterialTheme.typography.displaySmall,
                fontWeight = FontWeight.Bold,
                color = color,
            )
        } else {
            Text(stringResource(R.string.atemschutz_stamp_begin_hint), color = color)
        }
        HorizontalDivider()
        if (abfrageMin == null) {
            Text(
                stringResource(R.string.atemschutz_next_query_no_interval),
                style = MaterialTheme.typography.bodySmall,
                color = color,
            )
            // Column's lambda is inline, so this returns from SquadLiveStatus and nothing further
            // is drawn below the divider.
            return
        }
        val lastQ = sw.lastQueryMillis()
        val refMs = queryAnchorEpochMillis(anchorPreference, squad.millisBegin, squad.millisGoal)
        val baseMs = queryBaseMillis(refMs, lastQ)
        // When no base time can be derived, the hint names the stamp that the chosen anchor needs.
        if (baseMs == null) {
            val msg = when (anchorPreference) {
                AbfrageReferenzZeitpunkt.AB_ANSCHLUSS ->
                    stringResource(R.string.atemschutz_stamp_begin_hint)
                AbfrageReferenzZeitpunkt.AB_ZIEL ->
                    stringResource(R.string.atemschutz_next_query_needs_goal)
            }
            Text(msg, style = MaterialTheme.typography.bodySmall, color = color)
            return
        }
        val next = computeNextAbfrageFireEpochMs(nowMs, baseMs, abfrageMin)
        Text(
            stringResource(R.string.atemschutz_label_next_query),
            style = MaterialTheme.typography.labelMedium,
            color = color,
        )
        // The countdown is always drawn in red, whatever color was passed in.
        Text(
            formatCountdownMmSsOrHms(next - nowMs),
            style = MaterialTheme.typography.headlineMedium,
            fontWeight = FontWeight.Bold,
            color = AtemschutzColors.feuerwehrRot,
        )
        Text(
            stringResource(R.string.atemschutz_next_query_clock, fmtClock(next)),
            style = MaterialTheme.typography.bodySmall,
            color = color,
        )
    }
}

package de.obvatec.feuerwehr.atemschutz.ui.monitoring

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.MaterialTheme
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
import de.obvatec.feuerwehr.atemschutz.domain.AbfrageReferenzZeitpunkt
import de.obvatec.feuerwehr.atemschutz.domain.queryAnchorEpochMillis
import de.obvatec.feuerwehr.atemschutz.domain.queryBaseMillis
import de.obvatec.feuerwehr.atemschutz.ui.computeNextAbfrageFireEpochMs
import de.obvatec.feuerwehr.atemschutz.ui.formatCountdownMmSsOrHms
import de.obvatec.feuerwehr.atemschutz.ui.formatHhMmSs
import de.obvatec.feuerwehr.atemschutz.ui.theme.AtemschutzColors

// Shows a squad's live status: the elapsed time and the countdown to the next query,
// or the summary once the squad has ended.
@Composable
private fun TabletLiveStatus(
    rounds: SquadWithRounds,
    zeitpunkt: AbfrageReferenzZeitpunkt,
    nowMillis: Long,
    textColor: Color,
) {
    val squad = rounds.squad
    when {
        // The end stamp is checked first, so an ended squad shows its summary even if its begin
        // stamp is missing.
        squad.millisEnd != null -> {
            SquadSummaryBlock(rounds = rounds, textColor = textColor, compactTablet = true)
        }
        // Without a begin stamp there is nothing to time, so only the hint to stamp the begin is
        // shown.
        squad.millisBegin == null -> {
            Text(
                text = stringResource(R.string.atemschutz_stamp_begin_hint),
                style = MaterialTheme.typography.bodyMedium,
                color = textColor,
            )
        }
        else -> {
            val millisBegin = squad.millisBegin
            // Clamping begin to now keeps the elapsed time from going negative when the begin
            // stamp lies ahead of the clock. For example, begin = now + 5000 gives 0 instead of
            // -5000.
            val elapsedMs = nowMillis - millisBegin.coerceAtMost(nowMillis)
            // A zero or negative interval counts as no interval, the same as null.
            val intervalMin = squad.abfrageMin?.takeIf { it > 0 }
            val anchor = queryAnchorEpochMillis(zeitpunkt, squad.millisBegin, squad.millisGoal)
            val lastMillis = lastQueryMillis(rounds)
            // A null base falls through to the needs-goal message below. It is only computed here
            // so both columns can use it.
            val queryBase = queryBaseMillis(anchor, lastMillis)

            // Both columns take equal weight, so the elapsed time and the countdown line up side
            // by side.
            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top,
            ) {
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    Text(
                        text = stringResource(R.string.atemschutz_label_elapsed),
                        style = MaterialTheme.typography.labelMedium,
                        color = textColor,
                    )
                    Text(
                        text = formatHhMmSs(elapsedMs),
                        style = MaterialTheme.typography.headlineLarge.copy(
                            fontSize = 30.sp,
                            lineHeight = 36.sp,
                        ),
                        color = textColor,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1,
                    )
                }
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    Text(
                        text = stringResource(R.string.atemschutz_label_next_query),
                        style = MaterialTheme.typography.labelMedium,
                        color = textColor,
                    )
                    // The interval check comes before the base check, so a squad without an
                    // interval never shows the needs-goal message.
                    when {
                        intervalMin == null -> {
                            Text(
                                text = stringResource(R.string.atemschutz_next_query_no_interval),
                                style = MaterialTheme.typography.bodySmall,
                                color = textColor,
                            )
                        }
                        queryBase == null -> {
                            Text(
                                text = stringResource(R.string.atemschutz_next_query_needs_goal),
                                style = MaterialTheme.typography.bodySmall,
                                color = textColor,
                            )
                        }
                        else -> {
                            val next =
                                computeNextAbfrageFireEpochMs(
                                    nowEpochMs = nowMillis,
                                    queryBaseMillis = queryBase,
                                    intervalMinutes = intervalMin,
                                )
                            // This is the time left until the computed fire time. The absolute
                            // clock time of that same instant is shown underneath.
                            val remainingMs = next - nowMillis
                            Text(
                                text = formatCountdownMmSsOrHms(remainingMs),
                                style = MaterialTheme.typography.headlineLarge.copy(
                                    fontSize = 30.sp,
                                    lineHeight = 36.sp,
                                ),
                                color = AtemschutzColors.feuerwehrRot,
                                fontWeight = FontWeight.Bold,
                                maxLines = 1,
                            )
                            Text(
                                text = stringResource(R.string.atemschutz_next_query_clock_short, fmtClock(next)),
                                style = MaterialTheme.typography.bodySmall,
                                color = textColor,
                            )
                        }
                    }
                }
            }
        }
    }
}

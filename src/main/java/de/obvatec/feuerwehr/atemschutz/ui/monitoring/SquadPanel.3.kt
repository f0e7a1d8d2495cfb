package de.obvatec.feuerwehr.atemschutz.ui.monitoring

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import de.obvatec.feuerwehr.atemschutz.R
import de.obvatec.feuerwehr.atemschutz.data.SquadWithRounds
import de.obvatec.feuerwehr.atemschutz.data.local.SquadPressureRoundEntity
import de.obvatec.feuerwehr.atemschutz.domain.PressureMilestone
import de.obvatec.feuerwehr.atemschutz.domain.SquadSummary
import de.obvatec.feuerwehr.atemschutz.ui.formatHhMmSs
import java.util.Locale

/** Zusammenfassung aus Einsatzzeiten und den Druckwerten der Runden zu Beginn und Ende. */
fun SquadWithRounds.summary(): SquadSummary {
    // If several rounds share the index, the first in list order wins; if none matches, the result
    // is null.
    fun round(milestone: PressureMilestone): SquadPressureRoundEntity? =
        rounds.firstOrNull { it.roundIndex == milestone.roundIndex }

    // A missing begin or end round passes null pressures to SquadSummary.of instead of failing.
    val begin = round(PressureMilestone.BEGIN)
    val end = round(PressureMilestone.END)
    return SquadSummary.of(
        startMillis = squad.millisBegin,
        endMillis = squad.millisEnd,
        tmBegin = begin?.tmBar,
        tmEnd = end?.tmBar,
        tfBegin = begin?.tfBar,
        tfEnd = end?.tfBar,
    )
}

@Composable
fun SquadSummaryBlock(sw: SquadWithRounds, tint: Color, compact: Boolean = false) {
    val summary = sw.summary()
    val noValue = stringResource(R.string.atemschutz_value_missing)
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Row(verticalAlignment = Alignment.Bottom, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            Text(
                text = stringResource(R.string.atemschutz_summary_duration),
                modifier = Modifier.padding(bottom = 4.dp),
                style = MaterialTheme.typography.labelLarge,
                color = tint,
            )
            // When durationMillis is null, the shared missing-value text takes the place of the
            // time.
            Text(
                text = summary.durationMillis?.let(::formatHhMmSs) ?: noValue,
                style = if (compact) MaterialTheme.typography.headlineMedium else MaterialTheme.typography.headlineSmall,
                color = tint,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
            )
        }
        Text(
            text = stringResource(R.string.atemschutz_summary_air_title),
            style = MaterialTheme.typography.labelMedium,
            color = tint,
        )
        val tmShort = stringResource(R.string.atemschutz_tm_short)
        Text(
            text = summary.airLine(tmShort, summary.tm),
            style = MaterialTheme.typography.bodyMedium,
            color = tint,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        val tfShort = stringResource(R.string.atemschutz_tf_short)
        Text(
            text = summary.airLine(tfShort, summary.tf),
            style = MaterialTheme.typography.bodyMedium,
            color = tint,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * This has to be composable because stringResource only works inside composition.
 */
@Composable
private fun SquadSummary.airLine(label: String, use: SquadSummary.AirUse?): String {
    // A null air use still prints a line with its label, so both lines always appear.
    if (use == null) return stringResource(R.string.atemschutz_summary_air_missing, label)
    // When no rate comes back, the shorter text without a per-minute value is used.
    val rate = use.barPerMinute(durationMillis)
    // The rate is formatted with Locale.GERMANY, so it always shows one decimal with a comma, e.g.
    // 12.345 becomes "12,3", whatever the device locale.
    return if (rate != null) {
        stringResource(
            R.string.atemschutz_summary_air_rate,
            label,
            use.startBar,
            use.endBar,
            use.usedBar,
            String.format(Locale.GERMANY, "%.1f", rate),
        )
    } else {
        stringResource(R.string.atemschutz_summary_air, label, use.startBar, use.endBar, use.usedBar)
    }
}

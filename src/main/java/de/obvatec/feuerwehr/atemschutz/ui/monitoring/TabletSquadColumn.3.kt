package de.obvatec.feuerwehr.atemschutz.ui.monitoring

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import de.obvatec.feuerwehr.atemschutz.R
import de.obvatec.feuerwehr.atemschutz.data.local.SquadEntity

// This part of the TabletSquadColumn file holds the squad limit grid and the single
// limit cell it is built from, both drawn as composables.

/**
 * Die Grenzwerte als feste REIHEN, nicht als Fliesstext:
 * - Zeile 1: Abfragezeit + Rueckzug nach
 * - Zeile 2: Rueckzugsdruck + Zieldruck
 *
 * Ein fehlender Wert wird als fehlend dargestellt.
 */
@Composable
private fun SquadLimitGrid(entity: SquadEntity, color: Color) {
    // Resolved once and shared by both row-1 cells when their minute value is null.
    val missing = stringResource(R.string.atemschutz_value_missing)
    Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
        // Zeile 1: Abfragezeit + Rueckzug nach.
        Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // Both cells weigh 1f, so each takes half the row minus the 10 dp gap, and the columns
            // line up with row 2.
            LimitCell(
                label = stringResource(R.string.atemschutz_limit_query_label),
                value = entity.abfrageMin
                    ?.let { stringResource(R.string.atemschutz_unit_min, it.toString()) }
                    ?: missing,
                color = color,
                modifier = Modifier.weight(1f),
            )
            LimitCell(
                label = stringResource(R.string.atemschutz_limit_retreat_after_label),
                value = entity.rueckNachMin
                    ?.let { stringResource(R.string.atemschutz_unit_min, it.toString()) }
                    ?: missing,
                color = color,
                modifier = Modifier.weight(1f),
            )
        }
        // Zeile 2: Rueckzugsdruck + Zieldruck. Eine nicht gesetzte Zeile
        // entfaellt; eine halb gesetzte Zeile laesst die Luecke offen,
        // statt sie aufzufuellen.
        if (entity.rueckBar != null || entity.zielBar != null) {
            // Shown only when at least one pressure is set. Row 1 always appears and shows the
            // missing marker instead.
            Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                if (entity.rueckBar != null) {
                    LimitCell(
                        label = stringResource(R.string.atemschutz_limit_retreat_bar_label),
                        value = stringResource(R.string.atemschutz_unit_bar, entity.rueckBar.toString()),
                        color = color,
                        modifier = Modifier.weight(1f),
                    )
                } else {
                    // The empty half keeps the set pressure in its own column under row 1; without
                    // this spacer the single cell would take the full row width.
                    Spacer(modifier = Modifier.weight(1f))
                }
                if (entity.zielBar != null) {
                    LimitCell(
                        label = stringResource(R.string.atemschutz_limit_goal_label),
                        value = stringResource(R.string.atemschutz_unit_bar, entity.zielBar.toString()),
                        color = color,
                        modifier = Modifier.weight(1f),
                    )
                } else {
                    // Same as the left gap: a missing goal pressure leaves the right half empty,
                    // so the retreat pressure keeps half width.
                    Spacer(modifier = Modifier.weight(1f))
                }
            }
        }
    }
}

/**
 * Eine Grenzwert-Zelle: „Label Wert" in einem TEXT, in dem nur der Wert
 * fett gesetzt ist.
 *
 * Label UND Wert gehen in EINEM AnnotatedString durch EIN Text – ein Text
 * hat EINE Grundlinie, der Wert sitzt exakt so hoch wie das Label.
 */
@Composable
private fun LimitCell(
    label: String,
    value: String,
    color: Color,
    modifier: Modifier = Modifier,
) {
    val text = buildAnnotatedString {
        // The label uses 70 % of the squad colour's alpha, so it reads dimmer than the bold value
        // in full colour.
        withStyle(SpanStyle(color = color.copy(alpha = 0.70f))) {
            // The trailing space is the only separator between label and value inside the single
            // text.
            append("$label ")
        }
        withStyle(SpanStyle(color = color, fontWeight = FontWeight.Bold)) {
            append(value)
        }
    }
    // EINE Zeile: ellipsieren statt umbrechen, wenn es nicht passt.
    Text(
        text = text,
        modifier = modifier,
        fontSize = 13.sp,
        lineHeight = 18.sp,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
    )
}

/*
 * Builds a help screen: a section title followed by one card for each string resource in a fixed
 * list of hints. The layout switches on the tablet flag read from a composition local. Tablets get
 * a two-column staggered grid where the title spans both columns and the hints use large text.
 * Phones get a single scrolling column with medium text. Both branches draw each hint through
 * HintBlock.
 */
package de.obvatec.feuerwehr.atemschutz.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.staggeredgrid.LazyVerticalStaggeredGrid
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridCells
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridItemSpan
import androidx.compose.foundation.lazy.staggeredgrid.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import de.obvatec.feuerwehr.atemschutz.R
import de.obvatec.feuerwehr.atemschutz.ui.theme.AtemschutzDimens
import de.obvatec.feuerwehr.atemschutz.ui.theme.AtemschutzSectionCard
import de.obvatec.feuerwehr.atemschutz.ui.theme.AtemschutzSectionTitle
import de.obvatec.feuerwehr.atemschutz.ui.theme.LocalAtemschutzTablet

/**
 * The list order sets the display order in both layouts. Each entry is a string resource id that
 * HintBlock resolves.
 */
private val HintTexts = listOf(
    R.string.atemschutz_disclaimer_short,
    R.string.atemschutz_privacy_notice,
    R.string.atemschutz_alarm_in_app_only,
    R.string.atemschutz_exact_alarm_notice,
    R.string.atemschutz_rueck_rule_explain,
    R.string.atemschutz_alarm_reliability,
)

@Composable
fun LegalHintsTab(modifier: Modifier = Modifier) {
    val tablet = LocalAtemschutzTablet.current
    if (tablet) {
        LazyVerticalStaggeredGrid(
            columns = StaggeredGridCells.Fixed(2),
            modifier = modifier.fillMaxSize(),
            contentPadding = PaddingValues(AtemschutzDimens.contentPadding),
            horizontalArrangement = Arrangement.spacedBy(AtemschutzDimens.squadGap),
            verticalItemSpacing = 12.dp,
        ) {
            // The FullLine span stretches the title across both columns, so the hint cards start
            // below it.
            item(span = StaggeredGridItemSpan.FullLine) {
                AtemschutzSectionTitle(
                    title = stringResource(R.string.atemschutz_nav_help),
                    caption = stringResource(R.string.atemschutz_help_screen_hint),
                )
            }
            // A staggered grid puts each card into the shorter column, so the reading order across
            // columns depends on the card heights.
            items(HintTexts) { res ->
                HintBlock(res, large = true)
            }
        }
    } else {
        // verticalScroll comes before padding, so the padding sits inside the scrolled content and
        // scrolls with it.
        Column(
            modifier = modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(AtemschutzDimens.contentPadding),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            AtemschutzSectionTitle(
                title = stringResource(R.string.atemschutz_nav_help),
                caption = stringResource(R.string.atemschutz_help_screen_hint),
            )
            HintTexts.forEach { res -> HintBlock(res) }
        }
    }
}

@Composable
internal fun HintBlock(textRes: Int, large: Boolean = false) {
    AtemschutzSectionCard {
        Text(
            text = stringResource(textRes),
            style = if (large) {
                MaterialTheme.typography.bodyLarge
            } else {
                MaterialTheme.typography.bodyMedium
            },
        )
    }
}

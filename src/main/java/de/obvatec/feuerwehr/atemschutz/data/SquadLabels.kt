/*
 * Builds squad display labels: the trimmed squad name, or, when that name is blank, a numbered
 * string resource using the 1-based squadIndex. Context versions use getString, and the Composable
 * versions resolve the same resources through stringResource.
 */
package de.obvatec.feuerwehr.atemschutz.data

import android.content.Context

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import de.obvatec.feuerwehr.atemschutz.R
import de.obvatec.feuerwehr.atemschutz.data.local.SquadEntity

fun SquadEntity.title(ctx: Context): String {
    val n = squadName.trim()
    return if (n.isBlank()) ctx.getString(R.string.atemschutz_trupp_nr, squadIndex + 1) else n
}

fun SquadEntity?.shortLabel(ctx: Context, squadIndex: Int): String {
    // A null squad is accepted: the index parameter supplies the number, so null with index 2
    // gives label 3.
    return this?.squadName?.trim()?.takeIf { it.isNotEmpty() }
        ?: ctx.getString(R.string.atemschutz_trupp_short, squadIndex + 1)
}

@Composable
fun squadTitle(squad: SquadEntity): String {
    val n = squad.squadName.trim()
    return if (n.isBlank()) stringResource(R.string.atemschutz_trupp_nr, squad.squadIndex + 1) else n
}

@Composable
fun squadShortLabel(squad: SquadEntity): String {
    val n = squad.squadName.trim()
    return if (n.isBlank()) stringResource(R.string.atemschutz_trupp_short, squad.squadIndex + 1) else n
}

package de.obvatec.feuerwehr.atemschutz.ui.monitoring

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer

import de.obvatec.feuerwehr.atemschutz.data.SquadWithRounds
import de.obvatec.feuerwehr.atemschutz.domain.AbfrageReferenzZeitpunkt

import kotlin.Unit
import kotlin.jvm.functions.Function3

/**
 * Column content that shows the live status of one squad. Clock, reference point and fg are fixed
 * per instance, so a new clock value needs a new instance.
 */
private class TabletLiveStatusContent(
    private val sw: SquadWithRounds,
    private val abfragenReferenz: AbfrageReferenzZeitpunkt,
    private val clockEpochMs: Long,
    private val fg: Long,
) : Function3<ColumnScope, Composer?, Int, Unit> {
    override fun invoke(
        scope: ColumnScope,
        composer: Composer?,
        changed: Int,
    ) {
        TabletLiveStatus(
            sw,
            abfragenReferenz = abfragenReferenz,
            clockEpochMs = clockEpochMs,
            fg = fg,
        )
    }
}

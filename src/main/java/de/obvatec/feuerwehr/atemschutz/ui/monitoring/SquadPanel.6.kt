package de.obvatec.feuerwehr.atemschutz.ui.monitoring

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import de.obvatec.feuerwehr.atemschutz.R
import de.obvatec.feuerwehr.atemschutz.data.local.SquadEntity
import de.obvatec.feuerwehr.atemschutz.domain.PressureMilestone
import de.obvatec.feuerwehr.atemschutz.ui.AtemschutzViewModel
import de.obvatec.feuerwehr.atemschutz.ui.theme.AtemschutzColors
import de.obvatec.feuerwehr.atemschutz.ui.theme.localAtemschutzTablet

// Milestone stamp buttons plus the query button: on tablets all milestones share one row,
// on phones they are split into two rows around the query button.
@Composable
fun MilestoneStampGrid(
    id: Long,
    index: Int,
    squad: SquadEntity,
    vm: AtemschutzViewModel,
    queryCount: Int = 0,
) {
    // Only milestone stamps depend on whether the squad is still open. The query button is
    // governed by canRecordQuery alone, in both layouts.
    val open = squad.millisEnd == null
    // A count of zero or less shows the plain label. A positive count uses the formatted label, so
    // 3 queries show that number.
    val queryLabel = if (queryCount > 0) {
        stringResource(R.string.atemschutz_stamp_query_count, queryCount)
    } else {
        stringResource(R.string.atemschutz_stamp_query)
    }
    if (localAtemschutzTablet.current) {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // The tablet row follows enum order and picks up every entry. The phone branch
                // lists BEGIN, GOAL, RETREAT and END by hand, so a new entry appears only on
                // tablets until it is added there too.
                PressureMilestone.entries.forEach { milestone ->
                    StampButton(
                        label = stringResource(shortLabelRes(milestone)),
                        color = color(milestone),
                        enabled = open && milestone.canStamp(squad) && !milestone.isStamped(squad),
                        onClick = { vm.requestMilestone(id, index, milestone) },
                        weighted = true,
                    )
                }
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                StampButton(
                    label = queryLabel,
                    color = AtemschutzColors.milestoneQuery,
                    enabled = PressureMilestone.canRecordQuery(squad),
                    onClick = { vm.requestQuery(id, index) },
                )
            }
        }
    } else {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // On phones the labels and colors are named directly rather than taken from
                // shortLabelRes and color(milestone). Keep these in step with the tablet mapping.
                StampButton(
                    label = stringResource(R.string.atemschutz_stamp_begin),
                    color = AtemschutzColors.milestoneBegin,
                    enabled = open && PressureMilestone.BEGIN.canStamp(squad) && !PressureMilestone.BEGIN.isStamped(squad),
                    onClick = { vm.requestMilestone(id, index, PressureMilestone.BEGIN) },
                )
                StampButton(
                    label = stringResource(R.string.atemschutz_stamp_goal),
                    color = AtemschutzColors.milestoneGoal,
                    enabled = open && PressureMilestone.GOAL.canStamp(squad) && !PressureMilestone.GOAL.isStamped(squad),
                    onClick = { vm.requestMilestone(id, index, PressureMilestone.GOAL) },
                )
            }
            // The query button sits in its own row between the BEGIN/GOAL pair and the RETREAT/END
            // pair.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                StampButton(
                    label = queryLabel,
                    color = AtemschutzColors.milestoneQuery,
                    enabled = PressureMilestone.canRecordQuery(squad),
                    onClick = { vm.requestQuery(id, index) },
                )
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                StampButton(
                    label = stringResource(R.string.atemschutz_stamp_retreat),
                    color = AtemschutzColors.milestoneRetreat,
                    enabled = open && PressureMilestone.RETREAT.canStamp(squad) && !PressureMilestone.RETREAT.isStamped(squad),
                    onClick = { vm.requestMilestone(id, index, PressureMilestone.RETREAT) },
                )
                StampButton(
                    label = stringResource(R.string.atemschutz_stamp_end),
                    color = AtemschutzColors.milestoneEnd,
                    enabled = open && PressureMilestone.END.canStamp(squad) && !PressureMilestone.END.isStamped(squad),
                    onClick = { vm.requestMilestone(id, index, PressureMilestone.END) },
                )
            }
        }
    }
}

/*
 * Renders the monitoring board. It collects the board, personnel, alarm preferences, pending
 * pressure prompt and maximum cylinder pressure from the view model. While a prompt is pending it
 * shows the pressure dialog on top of the board. Until the board state arrives, only a centered
 * spinner is shown; after that, each squad is laid out in its own column side by side. A tablet
 * flag, read from a composition local, hides the header panel and chooses which composable renders
 * each squad.
 */
package de.obvatec.feuerwehr.atemschutz.ui.monitoring

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import de.obvatec.feuerwehr.atemschutz.R
import de.obvatec.feuerwehr.atemschutz.data.squadShortLabel
import de.obvatec.feuerwehr.atemschutz.ui.rememberEpochClockMs
import de.obvatec.feuerwehr.atemschutz.ui.AtemschutzViewModel
import de.obvatec.feuerwehr.atemschutz.ui.StampPressureDialog
import de.obvatec.feuerwehr.atemschutz.ui.theme.LocalAtemschutzTablet
import de.obvatec.feuerwehr.atemschutz.ui.theme.contentFg
import de.obvatec.feuerwehr.atemschutz.ui.theme.AtemschutzDimens

@Composable
fun MonitoringScreen(vm: AtemschutzViewModel, modifier: Modifier = Modifier) {
    val boardState by vm.board.collectAsStateWithLifecycle()
    val personnel by vm.personnel.collectAsStateWithLifecycle()
    val alarmPrefsState by vm.alarmPrefs.collectAsStateWithLifecycle()
    val pendingPrompt by vm.pendingMilestonePrompt.collectAsStateWithLifecycle()
    val tablet = LocalAtemschutzTablet.current
    val maxBar by vm.maxCylinderBar.collectAsStateWithLifecycle()

    // The dialog is composed before the board null check, so it also appears while the board is
    // still loading. In that case the squad lookup yields null: the title falls back to the
    // numbered string resource with squadIndex + 1 (index 0 shows 1), and both crew names become
    // empty.
    pendingPrompt?.let { prompt ->
        val squad = boardState?.squads?.find { it.squad.squadIndex == prompt.squadIndex }?.squad
        StampPressureDialog(
            prompt = prompt,
            onDismiss = { vm.dismissMilestonePrompt() },
            onConfirm = { tmBar, tfBar -> vm.confirmMilestonePressure(tmBar, tfBar) },
            onDraftChange = { tmDraft, tfDraft, note ->
                vm.updatePromptDraft(tmDraft, tfDraft, note)
            },
            fetchRises = { tmBar, tfBar -> vm.pressureRises(prompt, tmBar, tfBar) },
            title = squad?.let { squadShortLabel(it) }
                ?: stringResource(R.string.atemschutz_trupp_short, prompt.squadIndex + 1),
            fetchLows = { tmBar, tfBar -> vm.startPressureLow(prompt, tmBar, tfBar) },
            maxBar = maxBar,
            tmName = squad?.tmDisplay ?: "",
            tfName = squad?.tfDisplay ?: "",
        )
    }
    val boardData = boardState
    // The clock is read before the early return, so it is called on both the loading path and the
    // loaded path. Every squad receives this same reading.
    val nowMs = rememberEpochClockMs()
    if (boardData == null) {
        Box(modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            CircularProgressIndicator()
        }
        return
    }
    // One foreground color, chosen from the session's contrastDark flag, is passed to the header
    // and to every squad view.
    val fg = contentFg(boardData.session.contrastDark)
    Column(
        modifier
            .fillMaxSize()
            .padding(AtemschutzDimens.contentPadding),
        verticalArrangement = Arrangement.spacedBy(AtemschutzDimens.squadGap),
        horizontalAlignment = Alignment.Start,
    ) {
        if (!tablet) {
            EinsatzHeaderPanel(boardData, vm, fg)
        }
        // This row takes the column height left after the header. Each squad gets weight 1f, so
        // the width is split evenly; for example, three squads each get a third.
        Row(
            Modifier
                .fillMaxWidth()
                .weight(1f),
            horizontalArrangement = Arrangement.spacedBy(AtemschutzDimens.squadGap),
            verticalAlignment = Alignment.Top,
        ) {
            // For each squad, the trimmed display names of both crew members of every other squad
            // are gathered, with blanks dropped and duplicates removed by the set. For example, if
            // squad 0 has "X " and "" and squad 1 has "Y" and "Z", squad 1 receives {X} and squad
            // 0 receives {Y, Z}.
            boardData.squads.forEach { squad ->
                val otherCrewNames = boardData.squads.filter { it.squad.squadIndex != squad.squad.squadIndex }
                    .flatMap { listOf(it.squad.tmDisplay.trim(), it.squad.tfDisplay.trim()) }
                    .filter { it.isNotEmpty() }
                    .toSet()
                if (tablet) {
                    // Only the tablet column also fills the row height. Both branches pass the
                    // same anchor and clock.
                    TabletSquadColumn(
                        sessionId = boardData.session.id,
                        sw = squad,
                        personnel = personnel,
                        vm = vm,
                        abfragenReferenz = alarmPrefsState.anchor,
                        nowMillis = nowMs,
                        tint = fg,
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxHeight(),
                        excludedNames = otherCrewNames,
                    )
                } else {
                    SquadPanel(
                        sessionId = boardData.session.id,
                        sw = squad,
                        personnel = personnel,
                        vm = vm,
                        abfragenReferenz = alarmPrefsState.anchor,
                        clockEpochMs = nowMs,
                        fg = fg,
                        modifier = Modifier.weight(1f),
                        excludedNames = otherCrewNames,
                    )
                }
            }
        }
    }
}

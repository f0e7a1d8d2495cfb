/*
 * Renders one squad's column in the tablet monitoring view and the dialogs it opens. The column's
 * status comes only from which of the squad's end, retreat and begin timestamps are set. That
 * status colours the border, the header and the status chip. Below the header, a live card shows
 * elapsed time and the next-query countdown, or a summary once the squad has ended. Ended squads
 * get a replace button, all others the milestone stamp grid, and a pressure table fills whatever
 * height is left. `TabletSquadColumn` holds the state for which dialog is open and passes it down
 * as `MutableState` objects, so taps deep in the content open dialogs composed at the top level.
 * All edits go to the view model.
 */
package de.obvatec.feuerwehr.atemschutz.ui.monitoring

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.FilledTonalIconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import de.obvatec.feuerwehr.atemschutz.R
import de.obvatec.feuerwehr.atemschutz.data.SquadWithRounds
import de.obvatec.feuerwehr.atemschutz.data.local.PersonnelEntity
import de.obvatec.feuerwehr.atemschutz.data.local.SquadEntity
import de.obvatec.feuerwehr.atemschutz.data.squadShortLabel
import de.obvatec.feuerwehr.atemschutz.data.squadTitle
import de.obvatec.feuerwehr.atemschutz.domain.AbfrageReferenzZeitpunkt
import de.obvatec.feuerwehr.atemschutz.domain.PressureMilestone
import de.obvatec.feuerwehr.atemschutz.domain.queryAnchorEpochMillis
import de.obvatec.feuerwehr.atemschutz.domain.queryBaseMillis
import de.obvatec.feuerwehr.atemschutz.ui.AtemschutzViewModel
import de.obvatec.feuerwehr.atemschutz.ui.NoteField
import de.obvatec.feuerwehr.atemschutz.ui.components.PersonnelNameDropdown
import de.obvatec.feuerwehr.atemschutz.ui.computeNextAbfrageFireEpochMs
import de.obvatec.feuerwehr.atemschutz.ui.formatCountdownMmSsOrHms
import de.obvatec.feuerwehr.atemschutz.ui.formatHhMmSs
import de.obvatec.feuerwehr.atemschutz.ui.theme.AtemschutzColors
import de.obvatec.feuerwehr.atemschutz.ui.theme.AtemschutzDimens
import de.obvatec.feuerwehr.atemschutz.ui.theme.AtemschutzSectionCard
import de.obvatec.feuerwehr.atemschutz.ui.theme.atemschutzDialogProperties
import de.obvatec.feuerwehr.atemschutz.ui.theme.atemschutzDialogWidth
import java.util.Locale

/**
 * Part of the fixed height budget that `reservedContent` subtracts before counting how many query
 * rows fit in the table card.
 */
private val TableCardPadding = 26.dp
/**
 * Height assumed per table row when computing `maxVisible`; the milestone rows and the query rows
 * are all counted at this pitch.
 */
private val TableRowPitch = 22.dp

/** Anzeigezustand eines Trupps. */
private enum class SquadDisplayState { READY, ACTIVE, RETREAT, ENDED }

/**
 * Checks run from last phase to first, so the latest set timestamp wins: a squad with begin and
 * retreat set but no end is RETREAT. Only nullness is tested; the timestamp values are never
 * compared.
 */
private fun SquadEntity.displayState(): SquadDisplayState = when {
    millisEnd != null -> SquadDisplayState.ENDED
    millisRetreat != null -> SquadDisplayState.RETREAT
    millisBegin != null -> SquadDisplayState.ACTIVE
    else -> SquadDisplayState.READY
}

/**
 * Maps each state to its theme colour. The result is used for the column border, the header
 * background tint and the status chip.
 */
private fun SquadDisplayState.color(): Color = when (this) {
    SquadDisplayState.READY -> AtemschutzColors.squadIdle
    SquadDisplayState.ACTIVE -> AtemschutzColors.squadActive
    SquadDisplayState.RETREAT -> AtemschutzColors.squadRetreat
    SquadDisplayState.ENDED -> AtemschutzColors.squadEnded
}

/**
 * Eine Trupp-Spalte der Tablet-Ansicht. Der Rahmen nutzt die Status­farbe;
 * die Eindeutigkeit der Trupps (farblich) kommt vom Kartenkopf ([tint]).
 */
@Composable
fun TabletSquadColumn(
    sessionId: Long,
    sw: SquadWithRounds,
    personnel: List<PersonnelEntity>,
    vm: AtemschutzViewModel,
    abfragenReferenz: AbfrageReferenzZeitpunkt,
    nowMillis: Long,
    tint: Color,
    modifier: Modifier = Modifier,
    /** Namen der Geräteträger anderer Trupps, die der Bearbeitungsdialog nicht vorschlägt. */
    excludedNames: Set<String> = emptySet(),
) {
    // State and colour are derived again on every recomposition, so a new `sw` from the view model
    // updates the border and header at once.
    val squad = sw.squad
    val state = squad.displayState()
    val stateColor = state.color()
    // Keyed by session and squad index, so the flag resets when this slot shows a different squad.
    // It uses plain `remember` and is therefore lost on configuration change, unlike `editState`.
    val showAllState = remember(sessionId, squad.squadIndex) { mutableStateOf(false) }
    var showAllValues by showAllState
    // `rememberSaveable` keeps the edit dialog open across configuration changes for the same
    // session and squad.
    val editState = rememberSaveable(sessionId, squad.squadIndex) { mutableStateOf(false) }
    var editSquad by editState
    // Ein Tipp auf einen Wert der Karte öffnet dessen Notiz zum Bearbeiten.
    val noteTargetState = remember(sessionId, squad.squadIndex) { mutableStateOf<NoteTarget?>(null) }
    // The state object goes down to the content so the table can set it, and the delegate is read
    // here to show the note dialog.
    var noteTarget by noteTargetState

    val shape = RoundedCornerShape(12.dp)
    // A READY squad gets a faint border at 0.4 alpha, and every other state gets 0.9, so squads
    // not yet started stand back visually.
    val borderAlpha = if (state == SquadDisplayState.READY) 0.4f else 0.9f
    Surface(
        modifier = modifier, shape = shape, tonalElevation = 2.dp,
        border = BorderStroke(3.dp, stateColor.copy(alpha = borderAlpha)),
    ) {
        // The content receives the hoisted states rather than callbacks for opening dialogs; the
        // dialogs themselves are composed after the Surface in this function.
        TabletSquadColumnContent(
            squad, state, stateColor, tint, editState, vm, sessionId, sw,
            abfragenReferenz, nowMillis, noteTarget = noteTargetState, showAll = showAllState,
        )
    }

    // A note tap inside the all-values dialog sets `noteTarget` without clearing `showAllValues`,
    // so both dialogs can be open at the same time.
    if (showAllValues) {
        AllValuesDialog(
            sw, onNoteClick = { noteTarget = it }, onDismiss = { showAllValues = false },
        )
    }
    // On save, the target's kind picks the view-model call. A Stamp writes the round note
    // addressed by session, squad index and the milestone's round index. A Query writes by its own
    // id. Clearing the target afterwards closes the dialog.
    noteTarget?.let { target ->
        NoteEditDialog(target, onDismiss = { noteTarget = null }, onSave = { text ->
            when (target) {
                is NoteTarget.Stamp -> vm.updateRoundNote(
                    sessionId, squad.squadIndex, target.milestone.roundIndex, text,
                )
                is NoteTarget.Query -> vm.updateQueryNote(target.id, text)
            }
            noteTarget = null
        })
    }
    // The dialog gets the crew names of the other squads and closes only after the update has been
    // handed to the view model.
    if (editSquad) {
        // `onSave` receives the edited copy built by `SquadEditConfirmButton`; `onDismiss`
        // discards all edits because the dialog's field state is never written back.
        SquadEditDialog(
            squad = squad, personnel = personnel, excludedNames = excludedNames,
            onDismiss = { editSquad = false },
            onSave = { vm.updateSquad(it); editSquad = false },
        )
    }
}

/**
 * Lays out the column from top to bottom: header, live status card, then either the replace button
 * or the stamp grid, then the pressure table taking the remaining height. `fg` is the squad tint
 * passed in as `tint`.
 */
@Composable
private fun TabletSquadColumnContent(
    squad: SquadEntity,
    state: SquadDisplayState,
    stateColor: Color,
    fg: Color,
    editOpen: MutableState<Boolean>,
    vm: AtemschutzViewModel,
    sessionId: Long,
    sw: SquadWithRounds,
    abfragenReferenz: AbfrageReferenzZeitpunkt,
    clockEpochMs: Long,
    noteTarget: MutableState<NoteTarget?>,
    showAll: MutableState<Boolean>,
) {
    // `fillMaxSize` gives the column a bounded height, which the `weight(1f)` box further down
    // needs to receive the leftover space.
    Column(
        Modifier
            .fillMaxSize()
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(AtemschutzDimens.sectionSpacing),
        horizontalAlignment = Alignment.Start,
    ) {
        // The edit button only flips the shared flag; `TabletSquadColumn` sees it through
        // `editSquad` and composes the edit dialog.
        SquadColumnHeader(squad, state, stateColor, fg, onEdit = { editOpen.value = true })
        AtemschutzSectionCard {
            // Column content that shows the live status of one squad.
            TabletLiveStatus(
                sw,
                abfragenReferenz = abfragenReferenz,
                nowMillis = clockEpochMs,
                textColor = fg,
            )
        }
        // Once a squad has ended, stamping is no longer offered. The slot is offered for
        // replacement instead, identified to the view model by session id and squad index.
        if (state == SquadDisplayState.ENDED) {
            val shortLabel = squadShortLabel(squad)
            // The button uses the stamp button height, so the column keeps the same layout as when
            // the stamp grid is shown.
            ReplaceSquadButton(
                squadLabel = shortLabel,
                onConfirm = { vm.replaceEndedSquad(sessionId, squad.squadIndex) },
                modifier = Modifier.height(AtemschutzDimens.stampButtonHeight),
            )
        } else {
            // queryCount comes from sw.queries, the same data handed to the section card
            // above.
            MilestoneStampGrid(
                id = sessionId,
                index = squad.squadIndex,
                squad = squad,
                vm = vm,
                queryCount = sw.queries.size,
            )
        }
        // The box takes all height left after the header, status card and buttons, and `maxHeight`
        // then measures exactly that remainder.
        BoxWithConstraints(
            Modifier
                .weight(1f)
                .fillMaxWidth(),
        ) {
            // Reserves the card padding plus one pitch for every pressure milestone and one extra
            // row. For example, with four milestones this is 26 + 22 × 5 = 136 dp.
            val reservedContent =
                TableCardPadding + TableRowPitch * (PressureMilestone.entries.size + 1)
            // Query rows that fit in the rest, rounded down and clamped at zero. For example, with
            // 300 dp available and 136 dp reserved, 164 / 22 = 7.45 gives 7. A box smaller than
            // the reserve gives 0, not a negative count.
            var maxVisible = ((maxHeight - reservedContent) / TableRowPitch).toInt().coerceAtLeast(0)
            // Give up one row when not all queries fit
            if (sw.queries.size > maxVisible) {
                // Example: 9 queries with room for 7 gives 6 visible query rows. When the queries
                // fit, or there are none, the count stays unchanged.
                maxVisible = (maxVisible - 1).coerceAtLeast(0)
            }
            // `fillMaxHeight` makes the card span the whole measured box, so the row budget above
            // matches the card's actual height.
            AtemschutzSectionCard(
                modifier = Modifier.fillMaxHeight(),
            ) {
                // Keyed on the remembered state object, the lambda keeps its identity across
                // recompositions and only changes if the state object itself is replaced.
                val onNoteClick: (NoteTarget) -> Unit =
                    remember(noteTarget) { { noteTarget.value = it } }
                // Tapping the hidden-queries entry sets `showAll`, which `TabletSquadColumn` reads
                // as `showAllValues` to open the full list.
                val onOpenHistory: () -> Unit = remember(showAll) { { showAll.value = true } }
                // This table is always read-only and uses the tablet row pitch that maxVisible
                // was computed with.
                PressureTimelineTable(
                    rounds = sw.rounds,
                    accentColor = fg,
                    tabletFullWidth = true,
                    queries = sw.queries,
                    maxVisibleQueries = maxVisible,
                    onOpenPressureNote = onNoteClick,
                    onHiddenQueriesClick = onOpenHistory,
                )
            }
        }
    }
}

/**
 * Header block: a title row with the status chip and edit button, then the crew names, the limit
 * grid and an optional note. `containerColor` is the status colour and `contentColor` is the squad
 * tint.
 */
@Composable
private fun SquadColumnHeader(
    squad: SquadEntity,
    state: SquadDisplayState,
    containerColor: Color,
    contentColor: Color,
    onEdit: () -> Unit,
) {
    // Each of the four states has its own label resource; adding a state means extending this
    // `when` as well as `color()`.
    val statusLabel = stringResource(
        when (state) {
            SquadDisplayState.READY -> R.string.atemschutz_status_ready
            SquadDisplayState.ACTIVE -> R.string.atemschutz_status_active
            SquadDisplayState.RETREAT -> R.string.atemschutz_status_retreat
            SquadDisplayState.ENDED -> R.string.atemschutz_status_ended
        }
    )
    // Shown in place of blank crew names
    val emptyName = stringResource(R.string.atemschutz_name_empty)
    // The status colour at 12 % alpha tints the header background, while the status chip uses the
    // same colour at full strength.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(containerColor.copy(alpha = 0.12f), RoundedCornerShape(8.dp))
            .padding(horizontal = 12.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // With `weight(1f)`, the title takes only the width left after the chip and button,
            // and long titles are cut with an ellipsis on one line.
            Text(
                text = squadTitle(squad),
                modifier = Modifier.weight(1f),
                color = contentColor,
                fontSize = 20.sp,
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // `RoundedCornerShape(50)` is in percent, which gives a pill shape. The label is
            // upper-cased with `Locale.ROOT`, so the result does not depend on the device
            // language.
            Surface(
                shape = RoundedCornerShape(50),
                color = containerColor,
                contentColor = Color.White,
            ) {
                Text(
                    text = statusLabel.uppercase(Locale.ROOT),
                    modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
                    style = MaterialTheme.typography.labelMedium,
                    fontWeight = FontWeight.Bold,
                )
            }
            FilledTonalIconButton(
                onClick = onEdit,
                modifier = Modifier.padding(start = 8.dp),
            ) {
                // The content description names the squad through its short label, so each
                // column's edit button can be told apart by accessibility services.
                Icon(
                    imageVector = Icons.Outlined.Edit,
                    contentDescription = stringResource(
                        R.string.atemschutz_edit_trupp,
                        squadShortLabel(squad),
                    ),
                )
            }
        }
        // Weights 0.6 : 1.2 : 1.2 give the Rufgruppe one fifth of the row and each name two
        // fifths.
        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Blank values, including whitespace only, show the shared empty-name text so that
            // each cell keeps its label and height.
            CrewName(
                label = stringResource(R.string.atemschutz_rufgruppe),
                value = squad.rufgruppe.ifBlank { emptyName },
                color = contentColor,
                modifier = Modifier.weight(0.6f),
            )
            CrewName(
                label = stringResource(R.string.atemschutz_tm),
                value = squad.tmDisplay.ifBlank { emptyName },
                color = contentColor,
                modifier = Modifier.weight(1.2f),
            )
            CrewName(
                label = stringResource(R.string.atemschutz_tf),
                value = squad.tfDisplay.ifBlank { emptyName },
                color = contentColor,
                modifier = Modifier.weight(1.2f),
            )
        }
        SquadLimitGrid(squad, contentColor)
        // The note is shown only when it is not blank. It is prefixed with the note label and
        // capped at two lines.
        if (squad.noteText.isNotBlank()) {
            Text(
                text = "${stringResource(R.string.atemschutz_note)}: ${squad.noteText}",
                color = contentColor.copy(alpha = 0.8f),
                fontSize = 13.sp,
                fontStyle = FontStyle.Italic,
                lineHeight = 17.sp,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

/**
 * Die Grenzwerte als feste REIHEN, nicht als Fliesstext:
 * - Zeile 1: Abfragezeit + Rueckzug nach
 * - Zeile 2: Rueckzugsdruck + Zieldruck
 *
 * Ein fehlender Wert wird als fehlend dargestellt.
 */
@Composable
private fun SquadLimitGrid(entity: SquadEntity, color: Color) {
    // Placeholder for limits that are not set. It is used only in the first row; the second row
    // leaves a gap instead.
    val missing = stringResource(R.string.atemschutz_value_missing)
    Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
        // Zeile 1: Abfragezeit + Rueckzug nach.
        Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // A null value shows the placeholder. A stored 0 is shown as "0 min" here, while the
            // live status treats 0 as no interval.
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
            // Each pressure cell keeps its own half of the row, so a lone retreat value stays left
            // and a lone target value stays right.
            Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                if (entity.rueckBar != null) {
                    LimitCell(
                        label = stringResource(R.string.atemschutz_limit_retreat_bar_label),
                        value = stringResource(R.string.atemschutz_unit_bar, entity.rueckBar.toString()),
                        color = color,
                        modifier = Modifier.weight(1f),
                    )
                } else {
                    // The weighted spacer holds the empty half so that the remaining value does
                    // not stretch across the row.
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
    // The label carries a trailing space and is drawn at 70 % alpha. The value is appended in the
    // full colour and bold within the same string.
    val text = buildAnnotatedString {
        withStyle(SpanStyle(color = color.copy(alpha = 0.70f))) {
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

// Shows a squad's live status: the elapsed time and the countdown to the next query,
// or the summary once the squad has ended.
@Composable
private fun TabletLiveStatus(
    sw: SquadWithRounds,
    abfragenReferenz: AbfrageReferenzZeitpunkt,
    nowMillis: Long,
    textColor: Color,
) {
    // Branch order matters: an end time wins even if begin is missing. A squad without a begin
    // time shows the stamp hint. Only running squads reach the timer branch.
    val squad = sw.squad
    when {
        squad.millisEnd != null -> {
            SquadSummaryBlock(sw = sw, tint = textColor, compact = true)
        }
        squad.millisBegin == null -> {
            Text(
                text = stringResource(R.string.atemschutz_stamp_begin_hint),
                style = MaterialTheme.typography.bodyMedium,
                color = textColor,
            )
        }
        else -> {
            val millisBegin = squad.millisBegin
            // Clamping begin to now keeps elapsed time from going negative. For example, with now
            // = 10 000 and begin = 12 000, begin becomes 10 000 and elapsed is 0.
            val elapsedMs = nowMillis - millisBegin.coerceAtMost(nowMillis)
            // A missing or non-positive query interval becomes null, which selects the no-interval
            // message below.
            val intervalMin = squad.abfrageMin?.takeIf { it > 0 }
            // The anchor is derived from the configured reference together with the begin and goal
            // times. `queryBase` combines that anchor with the last recorded query.
            val anchor = queryAnchorEpochMillis(abfragenReferenz, squad.millisBegin, squad.millisGoal)
            val lastMillis = sw.lastQueryMillis()
            // When `queryBase` is null the countdown cannot start, and the needs-goal message is
            // shown instead.
            val queryBase = queryBaseMillis(anchor, lastMillis)

            // Two equal-weight columns: elapsed time on the left and the next query on the right,
            // both in the same large style.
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
                    // The message branches are checked in order, so a missing interval is reported
                    // even when `queryBase` is also null.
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
                            // The next due time comes from now, the query base and the interval.
                            // Remaining time is the difference. For example, next = 1 000 000 and
                            // now = 940 000 leave 60 000 ms to format.
                            val next =
                                computeNextAbfrageFireEpochMs(
                                    nowEpochMs = nowMillis,
                                    queryBaseMillis = queryBase,
                                    intervalMinutes = intervalMin,
                                )
                            val remainingMs = next - nowMillis
                            Text(
                                text = formatCountdownMmSsOrHms(remainingMs),
                                style = MaterialTheme.typography.headlineLarge.copy(
                                    fontSize = 30.sp,
                                    lineHeight = 36.sp,
                                ),
                                color = AtemschutzColors.FeuerwehrRot,
                                fontWeight = FontWeight.Bold,
                                maxLines = 1,
                            )
                            // Below the countdown, the absolute clock time of the same next due
                            // moment is shown, formatted by `fmtClock`.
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

// A column with a small label (trailing '=' trimmed) above a bold value of
// up to three lines in the given colour.
@Composable
private fun CrewName(label: String, value: String, color: Color, modifier: Modifier = Modifier) {
    // Only trailing '=' characters are removed from the label; the value may wrap to three lines
    // before being ellipsized.
    Column(modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Text(
            label.trimEnd('='),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelMedium
        )
        Text(
            value,
            color = color,
            fontSize = 15.sp,
            fontWeight = FontWeight.SemiBold,
            lineHeight = 19.sp,
            maxLines = 3,
            overflow = TextOverflow.Ellipsis
        )
    }
}

/**
 * Every field starts from the squad's current values. Nullable numbers become empty text, and the
 * states are saveable and keyed by session and squad index. Nothing reaches the squad until Save
 * builds a copy, so Cancel or dismissing simply drops the local text.
 */
@Composable
private fun SquadEditDialog(
    squad: SquadEntity,
    personnel: List<PersonnelEntity>,
    excludedNames: Set<String>,
    onDismiss: () -> Unit,
    onSave: (SquadEntity) -> Unit,
) {
    val nameState = rememberSaveable(squad.sessionId, squad.squadIndex) { mutableStateOf(squad.squadName) }
    val rufState = rememberSaveable(squad.sessionId, squad.squadIndex) { mutableStateOf(squad.rufgruppe) }
    val tmState = rememberSaveable(squad.sessionId, squad.squadIndex) { mutableStateOf(squad.tmDisplay) }
    val tfState = rememberSaveable(squad.sessionId, squad.squadIndex) { mutableStateOf(squad.tfDisplay) }
    // Numeric limits are edited as free text; the conversion back to Int happens only in the
    // confirm button.
    val zbState = rememberSaveable(squad.sessionId, squad.squadIndex) {
        mutableStateOf(squad.zielBar?.toString() ?: "")
    }
    val rbState = rememberSaveable(squad.sessionId, squad.squadIndex) {
        mutableStateOf(squad.rueckBar?.toString() ?: "")
    }
    val rmState = rememberSaveable(squad.sessionId, squad.squadIndex) {
        mutableStateOf(squad.rueckNachMin?.toString() ?: "")
    }
    val amState = rememberSaveable(squad.sessionId, squad.squadIndex) {
        mutableStateOf(squad.abfrageMin?.toString() ?: "")
    }
    val noteState = rememberSaveable(squad.sessionId, squad.squadIndex) { mutableStateOf(squad.noteText) }

    AlertDialog(
        onDismissRequest = onDismiss,
        modifier = Modifier.atemschutzDialogWidth(820.dp),
        properties = atemschutzDialogProperties(),
        title = { Text(stringResource(R.string.atemschutz_edit_trupp, squadShortLabel(squad))) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                SquadNameField(value = nameState.value, onChange = { nameState.value = it }, squad.squadIndex)
                Row(horizontalArrangement = Arrangement.spacedBy(24.dp)){
                    Column(modifier = Modifier.weight(1f),
                        verticalArrangement = Arrangement.spacedBy(8.dp)){
                        Text(
                            stringResource(R.string.atemschutz_section_crew),
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.titleSmall,
                        )

                        OutlinedTextField(
                            value = rufState.value,
                            onValueChange = { rufState.value = it },
                            label = { Text(stringResource(R.string.atemschutz_rufgruppe)) },
                            modifier = Modifier.fillMaxWidth(),
                            singleLine = true,
                        )
                        // Each crew dropdown also excludes the other slot's current trimmed entry,
                        // so the same person is not offered as both TM and TF.
                        PersonnelNameDropdown(
                            value = tmState.value,
                            onValueChange = { tmState.value = it },
                            label = { Text(stringResource(R.string.atemschutz_tm)) },
                            personnel = personnel,
                            excludedNames = excludedNames + tfState.value.trim(),
                        )
                        // Mirrors the TM dropdown above, excluding the TM's current trimmed entry.
                        PersonnelNameDropdown(
                            value = tfState.value,
                            onValueChange = { tfState.value = it },
                            label = { Text(stringResource(R.string.atemschutz_tf)) },
                            personnel = personnel,
                            excludedNames = excludedNames + tmState.value.trim(),
                        )
                    }
                    Column(modifier = Modifier.weight(1f),
                        verticalArrangement = Arrangement.spacedBy(8.dp)){
                        Text(
                            stringResource(R.string.atemschutz_section_limits),
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.titleSmall,
                        )

                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)){
                            // First limit row: target pressure, then retreat pressure, both in
                            // bar.
                            LimitField(
                                value = zbState.value,
                                onChange = { zbState.value = it },
                                label = stringResource(R.string.atemschutz_goal_bar),
                                modifier = Modifier.weight(1f))
                           LimitField(
                               value = rbState.value,
                               onChange = { rbState.value = it },
                               label = stringResource(R.string.atemschutz_retreat_bar),
                               modifier = Modifier.weight(1f))
                        }
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)){
                            // Second limit row: retreat-after minutes, then the query interval in
                            // minutes.
                            LimitField(
                                value = rmState.value,
                                onChange = { rmState.value = it },
                                label = stringResource(R.string.atemschutz_retreat_after),
                                modifier = Modifier.weight(1f))
                                LimitField(
                                    value = amState.value,
                                    onChange = { amState.value = it },
                                    label = stringResource(R.string.atemschutz_query_min),
                                    modifier = Modifier.weight(1f))
                            }
                        }

                    }
                // The squad note sits below both sections at full dialog width.
                NoteField(
                    value = noteState.value,
                    onValueChange = { noteState.value = it },
                    label = stringResource(R.string.atemschutz_note_squad),
                )
            }
        },
        confirmButton = {
            SquadEditConfirmButton(
                onSave = onSave,
                nameState = nameState,
                rufState = rufState,
                tmState = tmState,
                tfState = tfState,
                zbState = zbState,
                rbState = rbState,
                rmState = rmState,
                amState = amState,
                noteState = noteState,
                squad = squad,
            )
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text(stringResource(R.string.atemschutz_cancel)) }
        },
    )
}

/**
 * Builds the saved squad from the text states at click time, not at composition. Names and the
 * note are trimmed. Numbers go through `toIntOrNull`, so empty text, "abc", "12.5" or " 30" with a
 * leading space all store null, which clears that limit.
 */
@Composable
private fun SquadEditConfirmButton(
    onSave: (SquadEntity) -> Unit,
    nameState: MutableState<String>,
    rufState: MutableState<String>,
    tmState: MutableState<String>,
    tfState: MutableState<String>,
    zbState: MutableState<String>,
    rbState: MutableState<String>,
    rmState: MutableState<String>,
    amState: MutableState<String>,
    noteState: MutableState<String>,
    squad: SquadEntity,
) {
    // Keyed on every state object and the squad, so the click lambda is rebuilt only when one of
    // those objects is replaced, not when typing changes a value.
    val onClick: () -> Unit =
        remember(
            onSave,
            nameState,
            rufState,
            tmState,
            tfState,
            zbState,
            rbState,
            rmState,
            amState,
            noteState,
            squad,
        ) {
            {
                // `copy` keeps every other field of the squad, such as its ids and timestamps,
                // exactly as they were when the dialog was composed.
                onSave(
                    squad.copy(
                        squadName = nameState.value.trim(),
                        rufgruppe = rufState.value.trim(),
                        tmDisplay = tmState.value.trim(),
                        tfDisplay = tfState.value.trim(),
                        zielBar = zbState.value.toIntOrNull(),
                        rueckBar = rbState.value.toIntOrNull(),
                        rueckNachMin = rmState.value.toIntOrNull(),
                        abfrageMin = amState.value.toIntOrNull(),
                        noteText = noteState.value.trim(),
                    ),
                )
            }
        }
    Button(
        onClick = onClick,
    ) { Text(stringResource(R.string.atemschutz_save)) }
}

// Dialog listing every recorded pressure value of a squad in one scrollable table.
@Composable
private fun AllValuesDialog(
    sw: SquadWithRounds,
    onNoteClick: (NoteTarget) -> Unit,
    onDismiss: () -> Unit,
) {
    // The dialog uses the theme's onSurface colour instead of the squad tint as the table accent.
    val fg = MaterialTheme.colorScheme.onSurface
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onDismiss) { Text(stringResource(R.string.atemschutz_close)) }
        },
        properties = atemschutzDialogProperties(),
        title = { Text(stringResource(R.string.atemschutz_all_values_title, squadTitle(sw.squad))) },
        text = {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // No `maxVisibleQueries` is given here, and `showNoteText` is on, so this table is
                // the full history. The enclosing column scrolls vertically when the list is long.
                PressureTimelineTable(
                    rounds = sw.rounds,
                    accentColor = fg,
                    tabletFullWidth = true,
                    queries = sw.queries,
                    onOpenPressureNote = onNoteClick,
                    showNoteText = true,
                )
                // The hint is placed under the table inside the scrolling column, so it scrolls
                // together with the values.
                Text(
                    stringResource(R.string.atemschutz_all_values_hint),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        },
        modifier = Modifier.atemschutzDialogWidth(720.dp),
    )
}

/*
 * Builds the Compose screen for one squad: a status header, a live status card, stamp buttons or a
 * replace button, editable crew and limit fields, a pressure and time table, and a save button.
 * SquadPanel keeps text drafts that start from the stored SquadEntity. It copies stored values
 * back into them when those values change, and it writes the drafts through vm.updateSquad only
 * when Save is pressed. Stamp and query buttons call the view model's request methods directly, so
 * they never go through the drafts. Time text always uses the Berlin-zone formatters shared by
 * fmtClock and fmtClockHm. Table rows share fixed column weights through TableRow, and QueryRows
 * and NoteEditDialog pass notes around as NoteTarget values.
 */
package de.obvatec.feuerwehr.atemschutz.ui.monitoring

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Save
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material.icons.outlined.EditNote
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import de.obvatec.feuerwehr.atemschutz.R
import de.obvatec.feuerwehr.atemschutz.data.SquadWithRounds
import de.obvatec.feuerwehr.atemschutz.data.local.PersonnelEntity
import de.obvatec.feuerwehr.atemschutz.data.local.SquadEntity
import de.obvatec.feuerwehr.atemschutz.data.local.SquadPressureQueryEntity
import de.obvatec.feuerwehr.atemschutz.data.local.SquadPressureRoundEntity
import de.obvatec.feuerwehr.atemschutz.data.squadShortLabel
import de.obvatec.feuerwehr.atemschutz.data.squadTitle
import de.obvatec.feuerwehr.atemschutz.domain.AbfrageReferenzZeitpunkt
import de.obvatec.feuerwehr.atemschutz.domain.PressureMilestone
import de.obvatec.feuerwehr.atemschutz.domain.SquadSummary
import de.obvatec.feuerwehr.atemschutz.domain.queryAnchorEpochMillis
import de.obvatec.feuerwehr.atemschutz.domain.queryBaseMillis
import de.obvatec.feuerwehr.atemschutz.ui.AtemschutzViewModel
import de.obvatec.feuerwehr.atemschutz.ui.NoteField
import de.obvatec.feuerwehr.atemschutz.ui.computeNextAbfrageFireEpochMs
import de.obvatec.feuerwehr.atemschutz.ui.formatCountdownMmSsOrHms
import de.obvatec.feuerwehr.atemschutz.ui.formatHhMmSs
import de.obvatec.feuerwehr.atemschutz.ui.theme.AtemschutzColors
import de.obvatec.feuerwehr.atemschutz.ui.theme.AtemschutzDimens
import de.obvatec.feuerwehr.atemschutz.ui.theme.AtemschutzSectionCard
import de.obvatec.feuerwehr.atemschutz.ui.theme.AtemschutzSectionTitle
import de.obvatec.feuerwehr.atemschutz.ui.theme.LocalAtemschutzTablet
import de.obvatec.feuerwehr.atemschutz.ui.theme.atemschutzDialogProperties
import de.obvatec.feuerwehr.atemschutz.ui.theme.atemschutzDialogWidth
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Panel for one squad of a session, fed by the view model. Text fields edit local drafts, and
 * nothing is stored until the save button builds a copy of the squad from those drafts. Passing
 * the same squadIndex with a different sessionId gives the drafts new keys, so they start again
 * from the stored values.
 */
@Composable
internal fun SquadPanel(
    sessionId: Long,
    sw: SquadWithRounds,
    personnel: List<PersonnelEntity>,
    vm: AtemschutzViewModel,
    abfragenReferenz: AbfrageReferenzZeitpunkt,
    clockEpochMs: Long,
    fg: Color,
    modifier: Modifier = Modifier,
    excludedNames: Set<String> = emptySet(),
) {
    // A squad counts as ended as soon as millisEnd is set. That choice decides the border colour,
    // the header status and whether stamp buttons or the replace button are shown.
    val squad = sw.squad
    val ended = squad.millisEnd != null
    val squadIndex = squad.squadIndex
    // Each draft is keyed by session and squad index and kept in saved state, so unsaved input
    // survives recreation. It is rebuilt from the entity only when the keys change.
    val name = rememberSaveable(sessionId, squadIndex) { mutableStateOf(squad.squadName) }
    val ruf = rememberSaveable(sessionId, squadIndex) { mutableStateOf(squad.rufgruppe) }
    val tm = rememberSaveable(sessionId, squadIndex) { mutableStateOf(squad.tmDisplay) }
    val tf = rememberSaveable(sessionId, squadIndex) { mutableStateOf(squad.tfDisplay) }
    // Numeric limits are held as text. A null limit becomes an empty field, so a stored zielBar of
    // null shows "" and a stored 200 shows "200".
    val zb = rememberSaveable(sessionId, squadIndex) { mutableStateOf(squad.zielBar?.toString().orEmpty()) }
    val rb = rememberSaveable(sessionId, squadIndex) { mutableStateOf(squad.rueckBar?.toString().orEmpty()) }
    val rm = rememberSaveable(sessionId, squadIndex) { mutableStateOf(squad.rueckNachMin?.toString().orEmpty()) }
    val am = rememberSaveable(sessionId, squadIndex) { mutableStateOf(squad.abfrageMin?.toString().orEmpty()) }
    // Eingabefelder an geänderte Werte des Trupps angleichen; nicht beim ersten Lauf, denn die
    // Felder starten mit diesen Werten oder wurden nach einer Neuerstellung wiederhergestellt.
    val firstRun = remember { booleanArrayOf(true) }
    // Runs again whenever any of the eight stored fields changes, for example after a save or an
    // edit made elsewhere. Each rerun overwrites all eight drafts, so unsaved input in every field
    // is lost, not only in the field that changed.
    LaunchedEffect(
        squad.squadName, squad.rufgruppe, squad.tmDisplay, squad.tfDisplay,
        squad.zielBar, squad.rueckBar, squad.rueckNachMin, squad.abfrageMin,
    ) {
        // The flag sits in a plain array, so changing it does not trigger recomposition. It only
        // makes the first launch skip the copy.
        if (firstRun[0]) { firstRun[0] = false; return@LaunchedEffect }
        name.value = squad.squadName
        ruf.value = squad.rufgruppe
        tm.value = squad.tmDisplay
        tf.value = squad.tfDisplay
        zb.value = squad.zielBar?.toString().orEmpty()
        rb.value = squad.rueckBar?.toString().orEmpty()
        rm.value = squad.rueckNachMin?.toString().orEmpty()
        am.value = squad.abfrageMin?.toString().orEmpty()
    }
    val panelShape = RoundedCornerShape(12.dp)
    // An ended squad gets the ended colour at full strength. A running squad gets a faint red
    // border at 35 percent alpha.
    val panelBorder = if (ended) AtemschutzColors.squadEnded else AtemschutzColors.FeuerwehrRot.copy(alpha = 0.35f)
    Surface(
        modifier = modifier,
        shape = panelShape,
        tonalElevation = 2.dp,
        border = BorderStroke(2.dp, panelBorder),
    ) {
        // The content scrolls inside the height the caller gives it, so a long table or many
        // queries never push the save button out of reach.
        Column(
            modifier = Modifier
                .fillMaxHeight()
                .verticalScroll(rememberScrollState())
                .padding(10.dp),
            verticalArrangement = Arrangement.spacedBy(AtemschutzDimens.sectionSpacing),
        ) {
            SquadPanelHeader(squadTitle(squad), ended, fg)

            AtemschutzSectionTitle(
                title = stringResource(R.string.atemschutz_section_live),
                caption = stringResource(R.string.atemschutz_section_live_hint),
            )
            AtemschutzSectionCard {
                // Receives the draft state of the query interval field rather than the stored
                // value. Unsaved edits of that field can therefore reach the live section before
                // Save is pressed.
                SquadPanelLiveStatusSection(
                    sw = sw,
                    abfragenReferenz = abfragenReferenz,
                    clockEpochMs = clockEpochMs,
                    fg = fg,
                    abfrageMinDraft = am,
                )
            }

            if (ended) {
                val squadLabel = squadShortLabel(squad)
                // The lambda is remembered per view model, session and squad index, so
                // ReplaceSquadButton gets the same instance across recompositions.
                val onReplace = remember(vm, sessionId, squadIndex) {
                    { vm.replaceEndedSquad(sessionId, squadIndex) }
                }
                ReplaceSquadButton(squadLabel = squadLabel, onConfirm = onReplace)
            } else {
                AtemschutzSectionTitle(
                    title = stringResource(R.string.atemschutz_section_stamps),
                    caption = stringResource(R.string.atemschutz_section_stamps_hint),
                )
                AtemschutzSectionCard {
                    SquadPanelMilestonesSection(
                        sessionId = sessionId,
                        squadIndex = squadIndex,
                        squad = squad,
                        vm = vm,
                        sw = sw,
                    )
                }
            }

            AtemschutzSectionTitle(title = stringResource(R.string.atemschutz_section_crew))
            AtemschutzSectionCard {
                SquadPanelNameFieldsSection(
                    nameState = name,
                    squadIndex = squadIndex,
                    rufState = ruf,
                    tfState = tf,
                    personnel = personnel,
                    excludedNames = excludedNames,
                    tmState = tm,
                )
            }

            AtemschutzSectionTitle(title = stringResource(R.string.atemschutz_section_limits))
            AtemschutzSectionCard {
                SquadLimitRows(goalBar = zb, retreatBar = rb, retreatAfter = rm, queryMin = am)
            }

            AtemschutzSectionTitle(title = stringResource(R.string.atemschutz_pressure_time_cols))
            AtemschutzSectionCard {
                SquadTimelineContent(squad = sw, fg = fg)
            }
            // Builds the updated entity from the current squad, so fields without a draft, such as
            // the stamp times, keep their stored values. Text is trimmed, and numbers go through
            // toIntOrNull, which stores null for empty or unparsable input: "" and "abc" become
            // null, and "250" becomes 250. The squad key keeps the copy based on the latest
            // entity.
            val onSave = remember(vm, squad, name, ruf, tm, tf, zb, rb, rm, am) {
                {
                    vm.updateSquad(
                        squad.copy(
                            squadName = name.value.trim(),
                            rufgruppe = ruf.value.trim(),
                            tfDisplay = tf.value.trim(),
                            tmDisplay = tm.value.trim(),
                            zielBar = zb.value.toIntOrNull(),
                            abfrageMin = am.value.toIntOrNull(),
                            rueckBar = rb.value.toIntOrNull(),
                            rueckNachMin = rm.value.toIntOrNull(),
                        ),
                    )
                }
            }
            // The button is full width and at least touchMin tall, so it stays easy to hit below
            // the scrolled content.
            Button(
                onClick = onSave,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(AtemschutzDimens.touchMin),
            ) { SaveLabel() }
        }
    }
}

@Composable
private fun SaveLabel() {
    Row(
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon has no content description because the text beside it already names the action.
        Icon(
            imageVector = Icons.Default.Save,
            contentDescription = null,
        )
        Text(
            text = stringResource(R.string.atemschutz_save),
            fontWeight = FontWeight.SemiBold,
        )
    }
}

/**
 * Weight of the label column in TableRow. With the time column at 0.75 and the two pressure
 * columns at 1 each, the weights add up to 3.9, so the label takes about 29 percent of the width
 * left after the note slot.
 */
private const val LabelWeight = 1.15f

private const val TimeWeight = 0.75f

/**
 * The zone is fixed, so times read the same whatever zone the device is set to, and daylight
 * saving follows the Berlin rules.
 */
private val ZoneBerlin: ZoneId = ZoneId.of("Europe/Berlin")

/**
 * 24-hour hours, minutes and seconds, used by fmtClock.
 */
private val HmSs = DateTimeFormatter.ofPattern("HH:mm:ss").withZone(ZoneBerlin)

/** Breite der Zettel-Slots. */
internal val NoteSlotWidth: Dp = 20.dp

/**
 * Hours and minutes without seconds, used by fmtClockHm for the wider tablet table.
 */
private val Hm = DateTimeFormatter.ofPattern("HH:mm").withZone(ZoneBerlin)

/**
 * A null time gives an empty string rather than a dash. For example, a stamp at epoch 0 gives
 * "01:00:00", because Berlin was one hour ahead of UTC on that date.
 */
internal fun fmtClock(ms: Long?): String =
    ms?.let { HmSs.format(Instant.ofEpochMilli(it)) }.orEmpty()

// Header row of a squad: title on the left, active/ended status on the right.
@Composable
private fun SquadPanelHeader(title: String, ended: Boolean, titleColor: Color) {
    // The tinted rounded background follows the same ended or active choice as the status text.
    // The ended tint is at 15 percent alpha and the active red at 12 percent.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                if (ended) AtemschutzColors.squadEnded.copy(alpha = 0.15f)
                else AtemschutzColors.FeuerwehrRot.copy(alpha = 0.12f),
                RoundedCornerShape(8.dp)
            )
            .padding(12.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = title,
            color = titleColor,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.headlineSmall
        )
        Text(
            text = stringResource(
                if (ended) R.string.atemschutz_status_ended else R.string.atemschutz_status_active
            ),
            color = if (ended) AtemschutzColors.squadEnded else AtemschutzColors.squadActive,
            fontWeight = FontWeight.SemiBold
        )
    }
}

// Squad name input, limited to 40 characters; the default "Trupp n" name is shown as placeholder.
@Composable
fun SquadNameField(
    value: String,
    onChange: (String) -> Unit,
    index: Int,
    modifier: Modifier = Modifier
) {
    // The default name counts from one while the index counts from zero, so index 0 shows the
    // default name for squad 1. The same text feeds both the placeholder and the hint.
    val defaultName = stringResource(R.string.atemschutz_trupp_nr, index + 1)
    // Input longer than 40 characters, for example from a paste, is cut to its first 40 characters
    // before it reaches onChange.
    OutlinedTextField(
        value = value,
        onValueChange = { onChange(it.take(40)) },
        modifier = modifier.fillMaxWidth(),
        label = { Text(stringResource(R.string.atemschutz_squad_name)) },
        placeholder = { Text(defaultName) },
        supportingText = { Text(stringResource(R.string.atemschutz_squad_name_hint, defaultName)) },
        singleLine = true
    )
}

// Numeric input that keeps only digits, at most three of them.
@Composable
fun LimitField(
    value: String,
    onChange: (String) -> Unit,
    label: String,
    modifier: Modifier = Modifier
) {
    // Filtering runs before truncation, so typing "3a00b5" yields "300". A value can never exceed
    // 999 or hold a sign, and an empty field stays empty.
    OutlinedTextField(
        value = value,
        onValueChange = { onChange(it.filter { c -> c.isDigit() }.take(3)) },
        modifier = modifier,
        label = { Text(label, fontSize = 12.sp, maxLines = 1) },
        singleLine = true
    )
}

// Time of the most recent pressure query, or null if there is none.
fun SquadWithRounds.lastQueryMillis(): Long? = queries.maxOfOrNull { it.timeMillis }

/** Zusammenfassung aus Einsatzzeiten und den Druckwerten der Runden zu Beginn und Ende. */
fun SquadWithRounds.summary(): SquadSummary {
    // Looks up the round whose roundIndex matches the milestone's round. If several match, the
    // first wins; if none matches, the result is null, and the summary then lacks that pressure.
    fun round(milestone: PressureMilestone): SquadPressureRoundEntity? =
        rounds.firstOrNull { it.roundIndex == milestone.roundIndex }

    val begin = round(PressureMilestone.BEGIN)
    val end = round(PressureMilestone.END)
    // Only the BEGIN and END rounds feed the summary, together with the squad's begin and end
    // times. Goal and retreat pressures play no part in it.
    return SquadSummary.of(
        beginMillis = squad.millisBegin,
        endMillis = squad.millisEnd,
        tmBegin = begin?.tmBar,
        tmEnd = end?.tmBar,
        tfBegin = begin?.tfBar,
        tfEnd = end?.tfBar,
    )
}

/**
 * Shows the total time and one air-use line per crew member. Despite its name, compact uses the
 * larger headlineMedium style for the duration.
 */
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
            // A missing duration, for example when begin or end was never stamped, shows the
            // missing-value text instead of a time.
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
        // The short crew label is looked up per line and passed to airLine together with that
        // member's air use.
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
 * Picks one of three texts: a missing text when no air use exists, a line with start, end and used
 * bar, or the same line with a rate added. The rate variant is used only when barPerMinute returns
 * a value for the summary duration.
 */
@Composable
private fun SquadSummary.airLine(label: String, use: SquadSummary.AirUse?): String {
    if (use == null) return stringResource(R.string.atemschutz_summary_air_missing, label)
    val rate = use.barPerMinute(durationMillis)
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

/**
 * Tausch-Button.
 *
 * Öffnet vor dem Tausch einen Bestätigungsdialog; erst nach Bestätigung
 * wird [onConfirm] aufgerufen.
 */
@Composable
fun ReplaceSquadButton(
    squadLabel: String,
    onConfirm: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The dialog flag is kept in saved state, so an open confirmation survives recreation of the
    // screen.
    var confirm by rememberSaveable { mutableStateOf(false) }
    Button(
        onClick = { confirm = true },
        modifier = modifier
            .fillMaxWidth()
            .height(AtemschutzDimens.touchMin),
        colors = ButtonDefaults.buttonColors(containerColor = AtemschutzColors.squadActive),
    ) {
        Icon(Icons.Default.SwapHoriz, contentDescription = null)
        Text(
            text = stringResource(R.string.atemschutz_replace_squad),
            modifier = Modifier.padding(start = AtemschutzDimens.spaceSm),
        )
    }

    if (confirm) {
        // Tapping outside, pressing back or choosing cancel only closes the dialog and never calls
        // onConfirm.
        AlertDialog(
            onDismissRequest = { confirm = false },
            confirmButton = {
                Button(onClick = {
                    confirm = false
                    onConfirm()
                }) {
                    Text(stringResource(R.string.atemschutz_replace_ok))
                }
            },
            dismissButton = {
                TextButton(onClick = { confirm = false }) {
                    Text(stringResource(R.string.atemschutz_cancel))
                }
            },
            title = { Text(stringResource(R.string.atemschutz_replace_title, squadLabel)) },
            text = { Text(stringResource(R.string.atemschutz_replace_body, squadLabel)) },
        )
    }
}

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
    // An ended squad shows its summary and returns early, so no countdown is ever computed for it.
    if (squad.millisEnd != null) {
        SquadSummaryBlock(sw, color)
        return
    }
    // The unsaved draft interval wins when it parses to a positive number. Otherwise the stored
    // interval is used when it is positive. Draft "5" gives 5; draft "" or "0" with a stored 10
    // gives 10; both missing or zero give null.
    val abfrageMin = abfrageMinDraft.toIntOrNull()?.takeIf { it > 0 } ?: squad.abfrageMin?.takeIf { it > 0 }
    // Clamping the begin time to now keeps elapsed from going negative when begin lies in the
    // future. A begin 2000 ms ahead of now gives 0.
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
        // Without a positive interval no countdown can be built, so a hint is shown below the
        // divider and the function returns early.
        if (abfrageMin == null) {
            Text(
                stringResource(R.string.atemschutz_next_query_no_interval),
                style = MaterialTheme.typography.bodySmall,
                color = color,
            )
            return
        }
        val lastQ = sw.lastQueryMillis()
        // The reference time depends on the chosen anchor: the squad's begin or its goal time. It
        // is combined with the last query time to find the base that the next query counts from.
        val refMs = queryAnchorEpochMillis(anchorPreference, squad.millisBegin, squad.millisGoal)
        val baseMs = queryBaseMillis(refMs, lastQ)
        // With no base yet, the hint names the stamp that is still missing. The when lists both
        // anchor values, so the begin-stamp hint covers AB_ANSCHLUSS and the goal hint covers
        // AB_ZIEL.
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
        // The next due time is worked out from now, the base and the interval in minutes. The
        // countdown below shows its distance from now, and the clock line shows it as a Berlin
        // time.
        val next = computeNextAbfrageFireEpochMs(nowMs, baseMs, abfrageMin)
        Text(
            stringResource(R.string.atemschutz_label_next_query),
            style = MaterialTheme.typography.labelMedium,
            color = color,
        )
        Text(
            formatCountdownMmSsOrHms(next - nowMs),
            style = MaterialTheme.typography.headlineMedium,
            fontWeight = FontWeight.Bold,
            color = AtemschutzColors.FeuerwehrRot,
        )
        Text(
            stringResource(R.string.atemschutz_next_query_clock, fmtClock(next)),
            style = MaterialTheme.typography.bodySmall,
            color = color,
        )
    }
}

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
    // The four milestone buttons are enabled only while the squad is open. The query button's
    // enabled state depends only on canRecordQuery.
    val open = squad.millisEnd == null
    // Once queries exist, the label carries their count, for example the text for 3 queries, so
    // the crew sees how many are recorded.
    val queryLabel = if (queryCount > 0) {
        stringResource(R.string.atemschutz_stamp_query_count, queryCount)
    } else {
        stringResource(R.string.atemschutz_stamp_query)
    }
    // The tablet layout puts every milestone in one row, in the order of the enum entries, and
    // uses the short milestone labels and the colours chosen below.
    if (LocalAtemschutzTablet.current) {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // A milestone is stampable only if the squad is open, canStamp allows it and it is
                // not stamped yet. Each milestone can therefore be stamped just once from here.
                PressureMilestone.entries.forEach { milestone ->
                    StampButton(
                        label = stringResource(milestone.shortLabelRes()),
                        color = milestone.color(),
                        enabled = open && milestone.canStamp(squad) && !milestone.isStamped(squad),
                        onClick = { vm.requestMilestone(id, index, milestone) },
                        compactTablet = true,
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
            // On phones the same four milestones appear in a fixed order: begin and goal above the
            // query button, retreat and end below it. They use the stamp label strings, not the
            // short milestone labels.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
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
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                // This row holds a single button, but weight(1f) in StampButton still stretches it
                // across the full width.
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

@Composable
private fun RowScope.StampButton(
    label: String,
    color: Color,
    enabled: Boolean,
    onClick: () -> Unit,
    compactTablet: Boolean = false,
) {
    // Being a RowScope extension gives every button weight(1f), so buttons in a row share its
    // width equally. Disabled buttons keep their milestone hue, faded to 22 percent, with white
    // text at 45 percent.
    Button(
        onClick = onClick,
        modifier = Modifier
            .weight(1f)
            .height(AtemschutzDimens.stampButtonHeight),
        enabled = enabled,
        shape = if (compactTablet) RoundedCornerShape(12.dp) else ButtonDefaults.shape,
        colors = ButtonDefaults.buttonColors(
            containerColor = color,
            contentColor = Color.White,
            disabledContainerColor = color.copy(alpha = 0.22f),
            disabledContentColor = Color.White.copy(alpha = 0.45f),
        ),
        contentPadding = if (compactTablet) {
            PaddingValues(horizontal = 4.dp, vertical = 0.dp)
        } else {
            ButtonDefaults.ContentPadding
        },
    ) {
        Text(
            label,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
            style = if (LocalAtemschutzTablet.current) {
                MaterialTheme.typography.titleMedium
            } else {
                MaterialTheme.typography.labelLarge
            },
        )
    }
}

/**
 * Maps each milestone to its short label resource for the tablet stamp row. The when covers every
 * entry, so adding a milestone breaks the build until it gets a label here.
 */
private fun PressureMilestone.shortLabelRes() =
    when (this) {
        PressureMilestone.BEGIN -> R.string.atemschutz_milestone_begin
        PressureMilestone.GOAL -> R.string.atemschutz_milestone_goal
        PressureMilestone.RETREAT -> R.string.atemschutz_milestone_retreat
        PressureMilestone.END -> R.string.atemschutz_milestone_end
    }

/**
 * Gives the same colour per milestone as the phone layout, which names the colours directly.
 */
private fun PressureMilestone.color(): Color =
    when (this) {
        PressureMilestone.BEGIN -> AtemschutzColors.milestoneBegin
        PressureMilestone.GOAL -> AtemschutzColors.milestoneGoal
        PressureMilestone.RETREAT -> AtemschutzColors.milestoneRetreat
        PressureMilestone.END -> AtemschutzColors.milestoneEnd
    }

@Composable
fun PressureTimelineTable(
    rounds: List<SquadPressureRoundEntity>,
    accentColor: Color,
    tabletFullWidth: Boolean = false,
    queries: List<SquadPressureQueryEntity> = emptyList(),
    maxVisibleQueries: Int = Int.MAX_VALUE,
    onOpenPressureNote: ((NoteTarget) -> Unit)? = null,
    showNoteText: Boolean = false,
    onHiddenQueriesClick: (() -> Unit)? = null,
) {
    // Rounds are indexed by roundIndex. If two rounds share an index, associateBy keeps the last
    // one, unlike summary, which keeps the first.
    val byRound = rounds.associateBy { it.roundIndex }
    val missingColor = accentColor.copy(alpha = 0.55f)
    val tableFont = if (tabletFullWidth) 15.sp else 12.sp
    // The formatter is rebuilt only when the layout flag changes. Null gives an em dash, the
    // tablet gives hours and minutes, and other layouts include seconds, so 12:04:37 shows as
    // "12:04" on the tablet.
    val fmt: (Long?) -> String = remember(tabletFullWidth) {
        { ts ->
            if (ts == null) {
                "—"
            } else if (tabletFullWidth) {
                fmtClockHm(ts)
            } else {
                fmtClock(ts)
            }
        }
    }
    // On the full-width tablet layout the rows get a taller line height.
    CompositionLocalProvider(
        LocalTextStyle provides if (tabletFullWidth) {
            LocalTextStyle.current.copy(lineHeight = 18.sp)
        } else {
            LocalTextStyle.current
        },
    ) {
        PressureTimelineTableContent(
            large = tabletFullWidth,
            showNoteText = showNoteText,
            fg = accentColor,
            size = tableFont,
            roundsByIndex = byRound,
            queries = queries,
            maxVisibleQueries = maxVisibleQueries,
            time = fmt,
            onNoteClick = onOpenPressureNote,
            onHiddenClick = onHiddenQueriesClick,
            dash = "—",
            muted = missingColor,
        )
    }
}

// Layout of one table row in the squad panel:
// four cells side by side, with an optional note slot that may show an edit icon.
@Composable
internal fun TableRow(
    firstCell: @Composable () -> Unit,
    secondCell: @Composable () -> Unit,
    thirdCell: @Composable () -> Unit,
    fourthCell: @Composable () -> Unit,
    showEditIcon: Boolean,
    showNoteSlot: Boolean,
    iconTint: Color,
    modifier: Modifier = Modifier,
) {
    // The four cells take fixed weights of 1.15, 0.75, 1 and 1, so cells line up across rows. The
    // columns match only between rows that agree on showNoteSlot, because the slot takes a fixed
    // 20 dp from the width.
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
                modifier = Modifier.weight(LabelWeight),
                contentAlignment = Alignment.TopStart) {
            firstCell()
        }
        Box(
                modifier = Modifier.weight(TimeWeight),
                contentAlignment = Alignment.TopStart) {
            secondCell()
        }
        Box(
                modifier = Modifier.weight(1f),
                contentAlignment = Alignment.TopStart) {
            thirdCell()
        }
        Box(
                modifier = Modifier.weight(1f),
                contentAlignment = Alignment.TopStart) {
            fourthCell()
        }
        if (showNoteSlot) {
            // The slot is reserved even when there is no note, so rows with and without an icon
            // keep their columns aligned. The 18 dp icon is right-aligned inside the 20 dp slot.
            Box(
                    modifier = Modifier.width(NoteSlotWidth),
                    contentAlignment = Alignment.CenterEnd,
            ) {
                if (showEditIcon) {
                    Icon(
                            imageVector = Icons.Outlined.EditNote,
                            contentDescription = stringResource(R.string.atemschutz_note),
                            modifier = Modifier.size(18.dp),
                            tint = iconTint,
                    )
                }
            }
        }
    }
}

@Composable
internal fun CellText(
    text: String,
    fontSize: TextUnit,
    color: Color,
    fontWeight: FontWeight = FontWeight.Normal
) {
    // Cells hold one line, and longer text ends in an ellipsis rather than pushing the row taller.
    Text(
        text = text,
        color = color,
        fontSize = fontSize,
        fontWeight = fontWeight,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
    )
}

@Composable
internal fun milestoneLabel(milestone: PressureMilestone): String = when (milestone) {
    PressureMilestone.BEGIN -> stringResource(R.string.atemschutz_milestone_begin)
    PressureMilestone.GOAL -> stringResource(R.string.atemschutz_milestone_goal)
    PressureMilestone.RETREAT -> stringResource(R.string.atemschutz_milestone_retreat)
    PressureMilestone.END -> stringResource(R.string.atemschutz_milestone_end)
}

@Composable
internal fun NoteLine(note: String, fg: Color, fontSize: TextUnit) {
    // The note is prefixed with the localized note label, indented 12 dp and shown dimmed in
    // italics, so it reads as part of the row above.
    Text(
        text = "${stringResource(R.string.atemschutz_note)}: $note",
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 12.dp),
        color = fg.copy(alpha = 0.8f),
        fontSize = fontSize,
        fontStyle = FontStyle.Italic,
    )
}

@Composable
internal fun QueryRows(
    queries: List<SquadPressureQueryEntity>,
    maxVisible: Int,
    fg: Color,
    baseFontSize: TextUnit,
    large: Boolean,
    fmtTime: (Long) -> String,
    onQueryClick: ((NoteTarget) -> Unit)?,
    isPopup: Boolean,
    onHiddenClick: (() -> Unit)?
) {
    // A negative maxVisible counts as zero. With 7 queries and maxVisible 5, shown is 5 and hidden
    // is 2. With maxVisible -1, shown is 0 and all 7 are hidden.
    val shown = queries.size.coerceAtMost(maxVisible.coerceAtLeast(0))
    val hidden = queries.size - shown
    val queryColor = AtemschutzColors.milestoneQuery

    // Count of hidden queries; clickable when onHiddenClick is given, plain info text otherwise
    if (hidden > 0) {
        // The non-null assertion on onHiddenClick below is only reached when this is true.
        val clickable = onHiddenClick != null
        // When the callback is given, the count text is full width, underlined and in the query
        // colour, so it reads as a link. Otherwise it is dimmed to 60 percent.
        Text(
            text = stringResource(R.string.atemschutz_query_hidden, hidden),
            modifier = if (clickable) Modifier.fillMaxWidth().clickable(onClick = onHiddenClick!!) else Modifier,
            color = if (clickable) AtemschutzColors.milestoneQuery else fg.copy(alpha = 0.6f),
            fontSize = if (large) 14.sp else baseFontSize,
            fontWeight = if (clickable) FontWeight.Medium else FontWeight.Normal,
            textDecoration = if (clickable) TextDecoration.Underline else null,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }

    // Only the last `shown` queries are listed, keeping their index in the full list
    queries.withIndex().toList().takeLast(shown).forEach { (index, query) ->
        val itemModifier = when {
            // Tap row hands the query as note target
            onQueryClick != null -> Modifier.clickable { onQueryClick(NoteTarget.Query(query.id, index + 1, query.note)) }
            else -> Modifier
        }

        // Outside the popup the note shows only as an edit icon. In the popup, where the note slot
        // is left out, the note text appears as its own line instead.
        val hasNote = query.note.isNotBlank() && !isPopup

        // The number cell gets the zero-based index, while the note target above gets index + 1.
        // With 7 queries and 5 shown, the listed indices are 2 to 6 and their note targets carry
        // numbers 3 to 7.
        TableRow(
            { QueryNumberCell(index = index, size = baseFontSize, queryColor = queryColor) },
            { QueryTimeCell(query = query, time = fmtTime, size = baseFontSize, queryColor = queryColor) },
            { CellText(text = "${query.tmBar} bar", fontSize = baseFontSize, color = fg, fontWeight = FontWeight.Bold) },
            { CellText(text = "${query.tfBar} bar", fontSize = baseFontSize, color = fg, fontWeight = FontWeight.Bold) },
            showEditIcon = hasNote,
            showNoteSlot = !isPopup,
            iconTint = fg,
            modifier = itemModifier,
        )

        // Popup: the note is shown as its own line of text below the row
        if (isPopup && query.note.isNotBlank()) {
            // Blank notes, including ones made only of spaces, produce no extra line.
            NoteLine(note = query.note, fg = fg, fontSize = baseFontSize)
        }
    }
}

@Composable
fun NoteEditDialog(
    target: NoteTarget,
    onDismiss: () -> Unit,
    onSave: (String) -> Unit,
) {
    // The draft is keyed by the target's string form. Opening another target starts from that
    // target's note, while the same target keeps unsaved edits across recreation.
    var text by rememberSaveable(target.toString()) { mutableStateOf(target.note) }
    // NoteTarget has the two cases Stamp and Query. A stamp is named by its milestone and a query
    // by its number.
    val what = when (target) {
        is NoteTarget.Stamp -> milestoneLabel(target.milestone)
        is NoteTarget.Query -> stringResource(R.string.atemschutz_query_number, target.number)
    }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.atemschutz_note_edit_title, what)) },
        text = { NoteField(text, { text = it }, stringResource(R.string.atemschutz_note)) },
        confirmButton = { Button(onClick = { onSave(text.trim()) }) { Text(stringResource(R.string.atemschutz_save)) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.atemschutz_cancel)) } },
        properties = atemschutzDialogProperties(),
        modifier = Modifier.atemschutzDialogWidth(560.dp),
    )
}

/**
 * Uses the 24-hour clock in the Berlin zone of [Hm], like [fmtClock]; epoch millisecond 0 gives "01:00".
 */
fun fmtClockHm(ms: Long): String = Hm.format(Instant.ofEpochMilli(ms))

/*
 * Collects the two breathing-apparatus pressures and an optional note for one stamp in a modal
 * dialog, and only passes the parsed pressures to onConfirm after optional plausibility checks.
 * Pressing save parses both fields. At the BEGIN milestone, the caller's fetchLows findings are
 * shown first in StartPressureLowDialog, and only after they are acknowledged does confirmStamp
 * ask fetchRises, whose findings appear in PressureRiseDialog. Each follow-up dialog is driven by
 * a non-empty list held in state: clearing that list through fix returns to editing, while
 * acknowledge or save anyway re-reads the fields and continues the chain. Every keystroke is
 * reported through onDraftChange, and all times are formatted in the Europe/Berlin zone.
 */
package de.obvatec.feuerwehr.atemschutz.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import de.obvatec.feuerwehr.atemschutz.R
import de.obvatec.feuerwehr.atemschutz.domain.PressureMilestone
import de.obvatec.feuerwehr.atemschutz.domain.PressurePlausibility
import de.obvatec.feuerwehr.atemschutz.domain.StartPressureRule
import de.obvatec.feuerwehr.atemschutz.ui.theme.AtemschutzColors
import de.obvatec.feuerwehr.atemschutz.ui.theme.LocalAtemschutzTablet
import de.obvatec.feuerwehr.atemschutz.ui.theme.atemschutzDialogProperties
import de.obvatec.feuerwehr.atemschutz.ui.theme.atemschutzDialogWidth
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/**
 * Erfasst TM- und TF-Druck für einen Stempel und zeigt die gestempelte Uhrzeit (Berlin).
 * Fehlt eine der beiden Eingaben, erscheint ein Hinweis statt eines Eintrags.
 *
 * Beim Beginn werden zuerst zu niedrige Startdrücke abgefragt (`fetchLows`), danach
 * Druckanstiege (`fetchRises`); beide Befunde lassen sich korrigieren oder übernehmen.
 *
 * Die Eingaben werden per `rememberSaveable` je Stempel gehalten und bei jeder Änderung
 * über `onDraftChange` an den Aufrufer gemeldet.
 */
@Composable
fun StampPressureDialog(
    /** Der anstehende Stempel; ohne Phase wird er als Abfragemarke beschriftet. */
    prompt: MilestonePrompt,
    onDismiss: () -> Unit,
    onConfirm: (tmBar: Int, tfBar: Int) -> Unit,
    /** Meldet den laufenden Eingabestand an den Aufrufer. */
    onDraftChange: (tmDraft: String, tfDraft: String, noteDraft: String) -> Unit = { _, _, _ -> },
    /** Liefert die Druckanstiege, die vor dem Eintrag nachgefragt werden. */
    fetchRises: (tmBar: Int, tfBar: Int) -> List<PressurePlausibility.Rise> = { _, _ -> emptyList() },
    /** Beschriftung der Abfragemarke im Titel, wenn der Stempel keine Phase hat. */
    title: String = "",
    /** Liefert beim Beginn die zu niedrigen Startdrücke. */
    fetchLows: (tmBar: Int, tfBar: Int) -> List<StartPressureRule.Low> = { _, _ -> emptyList() },
    /** Bemessungsdruck des Geräts in bar für die Startdruck-Meldung. */
    maxBar: Int = StartPressureRule.DEFAULT_MAX_BAR,
    /** Namen der Geräteträger für die Meldung; ohne Namen bleibt es bei der Rolle. */
    tmName: String = "",
    tfName: String = "",
) {
    // Eingaben gelten je Stempel und überstehen Konfigurationswechsel.
    val dialogKey = "${prompt.sessionId}-${prompt.squadIndex}-${prompt.milestone}-" +
        prompt.stampTimeMillis
    // The drafts are seeded from the prompt and restored by rememberSaveable under dialogKey. A
    // different session, squad, milestone or stamp time therefore starts again from that prompt's
    // drafts instead of keeping text typed for another stamp.
    var tm by rememberSaveable(dialogKey) { mutableStateOf(prompt.tmDraft) }
    var tf by rememberSaveable(dialogKey) { mutableStateOf(prompt.tfDraft) }
    var note by rememberSaveable(dialogKey) { mutableStateOf(prompt.noteDraft) }
    // Only a save with an unparsable field sets this flag, and nothing in this function sets it
    // back. Once it is on, the error highlights follow the emptiness of the fields.
    var showErrors by remember { mutableStateOf(false) }
    // Offene Druckanstiege aus der letzten Prüfung.
    var rises by remember { mutableStateOf<List<PressurePlausibility.Rise>>(emptyList()) }
    // Offene zu niedrige Startdrücke aus der letzten Prüfung.
    var lowStartPressures by remember { mutableStateOf<List<StartPressureRule.Low>>(emptyList()) }
    /** Prüft auf Druckanstiege; ohne Befund wird direkt eingetragen. */
    val confirmStamp: (Int, Int) -> Unit = { tmValue, tfValue ->
        val found = fetchRises(tmValue, tfValue)
        if (found.isEmpty()) onConfirm(tmValue, tfValue) else rises = found
    }
    /** Eintrag mit Startdruck-Prüfung beim Beginn, danach Anstiegsprüfung. */
    val confirmChecked = {
        val tmValue = tm.toIntOrNull()
        val tfValue = tf.toIntOrNull()
        if (tmValue == null || tfValue == null) {
            // Either field empty or unparsable stops the save here. No check runs and onConfirm is
            // not called; the user sees the highlighted fields and the required hint.
            showErrors = true
        } else {
            // The start-pressure check runs only at BEGIN. For a query prompt the milestone is
            // null, the comparison is false, and the flow goes straight to the rise check.
            val lows = if (prompt.milestone == PressureMilestone.BEGIN)
                fetchLows(tmValue, tfValue)
            else emptyList()
            // Example: at BEGIN, with fetchLows returning one finding for TM, the list is stored
            // and StartPressureLowDialog appears over this dialog. confirmStamp then waits until
            // that finding is acknowledged.
            if (lows.isEmpty()) confirmStamp(tmValue, tfValue)
            else lowStartPressures = lows
        }
    }
    // The tablet flag switches the time text style, the side-by-side field layout, the large
    // pressure font and the filled save button.
    val tablet = LocalAtemschutzTablet.current
    // The stamp time is shown as HH:mm:ss in Berlin time. For example, a stamp at 12:00:05 UTC in
    // summer reads 14:00:05.
    val stampedLabel = HmSs.format(Instant.ofEpochMilli(prompt.stampTimeMillis))
    // Abfragemarken haben keine Phase.
    val stampName = prompt.milestone?.let { milestone ->
        when (milestone) {
            // Because the when is an expression over the enum, it must name every milestone. A
            // null milestone skips it, and the elvis builds the query label from title.
            PressureMilestone.BEGIN -> stringResource(R.string.atemschutz_milestone_begin)
            PressureMilestone.GOAL -> stringResource(R.string.atemschutz_milestone_goal)
            PressureMilestone.RETREAT -> stringResource(R.string.atemschutz_milestone_retreat)
            PressureMilestone.END -> stringResource(R.string.atemschutz_milestone_end)
        }
    } ?: stringResource(R.string.atemschutz_query_dialog_label, title)
    // Only the cancel button leads to onDismiss, so leaving the dialog is always an explicit
    // choice. Drafts already reported through onDraftChange stay with the caller.
    AlertDialog(
        onDismissRequest = {}, // Wischen oder Tippen daneben schließt nicht
        title = { Text(stringResource(R.string.atemschutz_stamp_dialog_title, stampName)) },
        text = {
            Column(
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    stringResource(R.string.atemschutz_stamp_dialog_time, stampedLabel),
                    style = if (tablet) MaterialTheme.typography.titleMedium
                    else MaterialTheme.typography.bodyMedium,
                )
                Text(
                    stringResource(R.string.atemschutz_rueck_rule_explain),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                // Both pressure fields are lambdas taking a Modifier, so the same field can be
                // placed with a weight in a Row or at full width in the Column. Each change writes
                // the state first, so onDraftChange receives the just-typed value together with
                // the other two drafts.
                val tmField: @Composable (Modifier) -> Unit = { fieldModifier ->
                    PressureField(
                        value = tm,
                        onValueChange = {
                            tm = it
                            onDraftChange(tm, tf, note)
                        },
                        label = stringResource(R.string.atemschutz_tm),
                        isError = showErrors && tm.isEmpty(),
                        large = tablet,
                        modifier = fieldModifier,
                    )
                }
                val tfField: @Composable (Modifier) -> Unit = { fieldModifier ->
                    PressureField(
                        value = tf,
                        onValueChange = {
                            tf = it
                            onDraftChange(tm, tf, note)
                        },
                        label = stringResource(R.string.atemschutz_tf),
                        isError = showErrors && tf.isEmpty(),
                        large = tablet,
                        modifier = fieldModifier,
                    )
                }
                if (tablet) {
                    // Auf dem Tablet stehen die Druckfelder nebeneinander.
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(16.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // Equal weights split the row width evenly between TM and TF.
                        tmField(Modifier.weight(1f))
                        tfField(Modifier.weight(1f))
                    }
                } else {
                    tmField(Modifier.fillMaxWidth())
                    tfField(Modifier.fillMaxWidth())
                }
                // The hint appears together with the red field outlines once a save has found an
                // unparsable field.
                if (showErrors) {
                    Text(
                        stringResource(R.string.atemschutz_stamp_dialog_required),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.error,
                    )
                }
                // The note is only reported as a draft; onConfirm receives the two pressures but
                // not the note.
                NoteField(
                    value = note,
                    onValueChange = {
                        note = it
                        onDraftChange(tm, tf, note)
                    },
                    label = stringResource(R.string.atemschutz_note),
                )
            }
        },
        confirmButton = {
            // Auf dem Tablet ein gefüllter Button, sonst ein TextButton.
            if (tablet) Button(confirmChecked) { Text(stringResource(R.string.atemschutz_save)) }
            else TextButton(confirmChecked) { Text(stringResource(R.string.atemschutz_save)) }
        },
        dismissButton = {
            TextButton(onDismiss) { Text(stringResource(R.string.atemschutz_cancel)) }
        },
        modifier = Modifier.atemschutzDialogWidth(maxWidth = 640.dp),
        properties = atemschutzDialogProperties(),
    )
    // The start-pressure dialog is drawn on top while lowStartPressures holds findings, and
    // emptying the list removes it.
    if (lowStartPressures.isNotEmpty()) {
        // Fix only clears the findings, so the values can be edited and saved again, which reruns
        // every check. Acknowledge re-parses the current fields and continues with confirmStamp,
        // which can still stop at the rise check.
        StartPressureLowDialog(
            lows = lowStartPressures,
            maxBar = maxBar,
            tmName = tmName,
            tfName = tfName,
            onFix = { lowStartPressures = emptyList() },
            // Übernehmen läuft weiter durch die Anstiegsprüfung.
            onAcknowledge = {
                lowStartPressures = emptyList()
                val tmValue = tm.toIntOrNull()
                val tfValue = tf.toIntOrNull()
                if (tmValue != null && tfValue != null)
                    confirmStamp(tmValue, tfValue)
            },
        )
    }
    // The rise dialog is shown while rises is non-empty. Fix returns to editing, and save anyway
    // calls onConfirm with the current field values without asking fetchRises again.
    if (rises.isNotEmpty()) {
        PressureRiseDialog(
            rises = rises,
            onFix = { rises = emptyList() },
            // „Trotzdem eintragen" liest TM und TF frisch aus den Feldern.
            onSaveAnyway = {
                rises = emptyList()
                val tmValue = tm.toIntOrNull()
                val tfValue = tf.toIntOrNull()
                if (tmValue != null && tfValue != null) onConfirm(tmValue, tfValue)
            },
        )
    }
}

/** Ziffernfeld für einen Druck in bar, höchstens drei Stellen. */
@Composable
private fun PressureField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    isError: Boolean,
    large: Boolean,
    modifier: Modifier = Modifier,
) {
    // Every change is filtered to digits and cut to three characters before it reaches the caller.
    // For example, typing "2a105" yields "210", so a parsed value is at most 999.
    OutlinedTextField(
        value = value,
        onValueChange = { input -> onValueChange(input.filter { it.isDigit() }.take(3)) },
        label = { Text(label) },
        singleLine = true,
        isError = isError,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        textStyle = if (large) MaterialTheme.typography.headlineMedium
            else LocalTextStyle.current,
        modifier = modifier,
    )
}

// Meldung zu niedriger Startdrücke beim Beginn, eine Zeile je Geräteträger.
@Composable
private fun StartPressureLowDialog(
    lows: List<StartPressureRule.Low>,
    maxBar: Int,
    tmName: String,
    tfName: String,
    onFix: () -> Unit,
    onAcknowledge: () -> Unit,
) {
    // Outside taps are ignored, so the user must pick fix or acknowledge before the flow can go
    // on.
    AlertDialog(
        onDismissRequest = {}, // Wischen oder Tippen daneben schließt nicht
        title = { Text(stringResource(R.string.atemschutz_start_low_title)) },
        text = {
            Column(
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // Each finding gets one bold line. The name is chosen by role, so any role other
                // than "TM" takes tfName.
                lows.forEach { low ->
                    val given = if (low.role == "TM") tmName else tfName
                    // A blank name falls back to the bare role; otherwise the trimmed name is
                    // appended. For example, role TM with the name " Nord " gives "TM (Nord)".
                    val label = if (given.trim().isEmpty()) low.role else "${low.role} (${given.trim()})"
                    // The line receives, as format arguments, the label, the entered bar value,
                    // the finding's minimum and the device rating maxBar.
                    Text(
                        stringResource(
                            R.string.atemschutz_start_low_line,
                            label,
                            low.bar,
                            low.minBar,
                            maxBar,
                        ),
                        style = MaterialTheme.typography.titleMedium,
                        color = MaterialTheme.colorScheme.onSurface,
                        fontWeight = FontWeight.Bold,
                    )
                }
                // The body switches to the plural text as soon as more than one finding is listed.
                Text(
                    stringResource(
                        if (lows.size > 1) R.string.atemschutz_start_low_body_many
                        else R.string.atemschutz_start_low_body
                    ),
                    color = AtemschutzColors.FeuerwehrRot,
                    fontWeight = FontWeight.Bold,
                )
            }
        },
        confirmButton = {
            Button(onClick = onAcknowledge, modifier = Modifier.height(56.dp)) {
                Text(stringResource(R.string.atemschutz_start_low_ack))
            }
        },
        dismissButton = {
            OutlinedButton(onClick = onFix, modifier = Modifier.height(56.dp)) {
                Text(stringResource(R.string.atemschutz_rise_fix))
            }
        },
        modifier = Modifier.atemschutzDialogWidth(maxWidth = 600.dp),
        properties = atemschutzDialogProperties(),
    )
}

// Meldung von Druckanstiegen gegenüber früheren Werten.
@Composable
private fun PressureRiseDialog(
    rises: List<PressurePlausibility.Rise>,
    onFix: () -> Unit,
    onSaveAnyway: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = {}, // Wischen oder Tippen daneben schließt nicht
        title = { Text(stringResource(R.string.atemschutz_rise_title)) },
        text = {
            Column(
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                Text(stringResource(R.string.atemschutz_rise_body))
                // Each rise lists the role, the new value, the earlier value, where the earlier
                // value came from, and its time as HH:mm in Berlin time.
                rises.forEach { rise ->
                    Text(
                        stringResource(
                            R.string.atemschutz_rise_line,
                            rise.role,
                            rise.value,
                            rise.previous,
                            sourceLabel(rise.source),
                            Hm.format(Instant.ofEpochMilli(rise.previousTimeMillis)),
                        ),
                        style = MaterialTheme.typography.titleMedium,
                        color = MaterialTheme.colorScheme.onSurface,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }
        },
        // Korrigieren ist die Hauptaktion; „Trotzdem eintragen" ist rot umrandet.
        confirmButton = {
            Button(onClick = onFix, modifier = Modifier.height(56.dp)) {
                Text(stringResource(R.string.atemschutz_rise_fix))
            }
        },
        dismissButton = {
            OutlinedButton(
                onClick = onSaveAnyway,
                modifier = Modifier.height(56.dp),
                colors = ButtonDefaults.outlinedButtonColors(
                    contentColor = AtemschutzColors.FeuerwehrRot,
                ),
            ) { Text(stringResource(R.string.atemschutz_rise_save)) }
        },
        modifier = Modifier.atemschutzDialogWidth(maxWidth = 600.dp),
        properties = atemschutzDialogProperties(),
    )
}

/** Beschriftet die Herkunft eines früheren Drucks: Phasenstempel oder Abfragenummer. */
@Composable
internal fun sourceLabel(source: PressurePlausibility.Source): String = when (source) {
    is PressurePlausibility.Source.Stamp -> when (source.milestone) {
        // Stamp sources reuse the milestone labels of the dialog title, so a phase is named the
        // same way in both places. Query sources are labelled by their number instead.
        PressureMilestone.BEGIN -> stringResource(R.string.atemschutz_milestone_begin)
        PressureMilestone.GOAL -> stringResource(R.string.atemschutz_milestone_goal)
        PressureMilestone.RETREAT -> stringResource(R.string.atemschutz_milestone_retreat)
        PressureMilestone.END -> stringResource(R.string.atemschutz_milestone_end)
    }
    is PressurePlausibility.Source.Query ->
        stringResource(R.string.atemschutz_query_number, source.number)
}

/**
 * Notizfeld für Freitext, auf 500 Zeichen begrenzt, mit zwei bis vier Zeilen und
 * Großschreibung am Satzanfang.
 */
@Composable
fun NoteField(value: String, onValueChange: (String) -> Unit, label: String, modifier: Modifier = Modifier) {
    // Longer input is truncated rather than rejected, so pasted text keeps its first 500
    // characters. fillMaxWidth is added on top of the caller's modifier, so the field always spans
    // the width.
    OutlinedTextField(
        value = value,
        onValueChange = { onValueChange(it.take(500)) },
        label = { Text(label) },
        placeholder = { Text(stringResource(R.string.atemschutz_note_hint)) },
        modifier = modifier.fillMaxWidth(),
        minLines = 2,
        maxLines = 4,
        keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Sentences),
    )
}

/**
 * Both formatters carry this zone, so displayed times follow Berlin local time, including daylight
 * saving, whatever zone the device uses.
 */
private val ZoneBerlin: ZoneId = ZoneId.of("Europe/Berlin")
/**
 * HH gives a 24-hour clock, for example 09:05:30.
 */
private val HmSs = DateTimeFormatter.ofPattern("HH:mm:ss").withZone(ZoneBerlin)
// Nur Stunden und Minuten für die Anstiegsmeldung.
private val Hm = DateTimeFormatter.ofPattern("HH:mm").withZone(ZoneBerlin)

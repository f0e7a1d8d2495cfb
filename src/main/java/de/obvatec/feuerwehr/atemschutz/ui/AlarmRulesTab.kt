/*
 * Builds the alarm-rules settings tab: it gathers alarm preferences, the alarm sound URI and the
 * maximum cylinder pressure from the view model as lifecycle-aware state, and sends every change
 * back through view model setters. The sections are built once as composable lambdas, then placed
 * either in two independently scrolling columns on tablets or in one scrolling column. The alarm
 * sound is chosen through the system ringtone picker, and its result comes back through an
 * activity-result launcher. The exact-alarm permission is read again on each resume. Preferences
 * are passed down as a State holder so that click handlers read the current value rather than the
 * one captured at composition.
 */
package de.obvatec.feuerwehr.atemschutz.ui

import android.app.Activity
import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import de.obvatec.feuerwehr.atemschutz.R
import de.obvatec.feuerwehr.atemschutz.alarm.AlarmSoundPlayer
import de.obvatec.feuerwehr.atemschutz.data.AlarmRulePreferences
import de.obvatec.feuerwehr.atemschutz.domain.AbfrageReferenzZeitpunkt
import de.obvatec.feuerwehr.atemschutz.domain.RueckzugKombinationsLogik
import de.obvatec.feuerwehr.atemschutz.domain.StartPressureRule
import de.obvatec.feuerwehr.atemschutz.ui.theme.AtemschutzDimens
import de.obvatec.feuerwehr.atemschutz.ui.theme.AtemschutzSectionCard
import de.obvatec.feuerwehr.atemschutz.ui.theme.AtemschutzSectionTitle
import de.obvatec.feuerwehr.atemschutz.ui.theme.LocalAtemschutzTablet

/**
 * Einstellungen-Untertab Alarm-Regeln: Alarmton, System-Berechtigungen, Gerätedaten
 * und die Regel-Abschnitte. Auf Tablets zweispaltig, sonst eine scrollbare Spalte.
 */
@Composable
fun AlarmRulesTab(
    vm: AtemschutzViewModel,
    modifier: Modifier = Modifier,
    onRequestExactAlarmPermission: () -> Unit,
) {
    // Kept as the State holder, not delegated, so the rule sections can read prefs.value both
    // during composition and later inside click handlers.
    val prefs = vm.alarmPrefs.collectAsStateWithLifecycle()
    val soundUri by vm.alarmSoundUri.collectAsStateWithLifecycle()
    val maxBar by vm.maxCylinderBar.collectAsStateWithLifecycle()
    val context = LocalContext.current

    // Berechtigung (un)erteilt sich außerhalb der App → beim Zurückkehren neu lesen.
    val exactAllowedState = remember { mutableStateOf(true) }
    // The holder itself goes to NotificationSectionContent, and this delegate lets the resume
    // handler write it. Until the first ON_RESUME runs, the value is true.
    var exactAllowed by exactAllowedState
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) {
        val am = context.getSystemService(AlarmManager::class.java)
        // A missing AlarmManager is treated as allowed. Otherwise the flag follows
        // canScheduleExactAlarms(), which the user can change in system settings while the app is
        // in the background.
        exactAllowed = am == null || am.canScheduleExactAlarms()
    }

    // The title lookup is keyed on soundUri, so it only runs again when the stored sound changes,
    // not on every recomposition.
    val soundTitle = remember(soundUri) {
        AlarmSoundPlayer.titleOf(context, soundUri)
    }
    val pickSound = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
    ) { res ->
        if (res.resultCode == Activity.RESULT_OK) {
            // Only an OK result is handled, so cancelling the picker leaves the stored sound
            // unchanged.
            val uri = res.data?.getParcelableExtra<Uri>(
                RingtoneManager.EXTRA_RINGTONE_PICKED_URI,
            )
            // An OK result without a picked URI extra passes null to setAlarmSound, as the string
            // form of an absent URI.
            vm.setAlarmSound(uri?.toString())
        }
    }

    // Each section is a composable lambda so the tablet and phone layouts below can place the same
    // content without writing it twice.
    val soundSection: @Composable () -> Unit = {
        AtemschutzSectionTitle(stringResource(R.string.atemschutz_sound_title))
        AtemschutzSectionCard {
            SoundSectionContent(soundTitle, context, soundUri, pickSound, vm)
        }
    }
    // The order within the left column is fixed: the sound card, then the system permission card,
    // then the device pressure section.
    val notificationSection: @Composable () -> Unit = {
        soundSection()
        AtemschutzSectionTitle(stringResource(R.string.atemschutz_system_title))
        AtemschutzSectionCard {
            NotificationSectionContent(exactAllowedState, vm, onRequestExactAlarmPermission)
        }
        DeviceSection(
            maxBar = maxBar,
            onSave = vm::setMaxCylinderBar,
        )
    }
    // Both rule cards get the same prefs State holder, so a stored change redraws the selected
    // radio marks in both.
    val ruleSections: @Composable () -> Unit = {
        AtemschutzSectionTitle(stringResource(R.string.atemschutz_settings_ref_anchor))
        AtemschutzSectionCard {
            RefAnchorRuleContent(prefs, vm)
        }
        AtemschutzSectionTitle(stringResource(R.string.atemschutz_settings_ruck))
        AtemschutzSectionCard {
            RuckRuleContent(vm, prefs)
        }
    }
    val header: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.atemschutz_alarms_screen_hint),
            style = MaterialTheme.typography.bodySmall,
        )
    }

    // The tablet flag comes from a composition local, so the layout switches without any parameter
    // passed into this tab.
    if (LocalAtemschutzTablet.current) {
        Column(
            modifier = modifier
                .fillMaxSize()
                .padding(AtemschutzDimens.contentPadding),
            verticalArrangement = Arrangement.spacedBy(14.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            header()
            // weight(1f) gives the row the height left below the header. Each column inside then
            // has a bounded height, which verticalScroll needs to scroll its own content on its
            // own.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f),
                horizontalArrangement = Arrangement.spacedBy(AtemschutzDimens.squadGap),
            ) {
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.spacedBy(14.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    notificationSection()
                }
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.spacedBy(14.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    ruleSections()
                }
            }
        }
    } else {
        // verticalScroll is applied before padding, so the content padding scrolls along with the
        // sections instead of staying fixed at the edges.
        Column(
            modifier = modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(AtemschutzDimens.contentPadding),
            verticalArrangement = Arrangement.spacedBy(14.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            header()
            notificationSection()
            ruleSections()
        }
    }
}

/**
 * Alarmton: aktueller Klang, Auswahl über den System-Klangwähler und kurze Vorschau. Der Wähler
 * startet mit dem aktuell wirksamen Klang; das Ergebnis verarbeitet [pickSound].
 */
@Composable
private fun SoundSectionContent(
    soundTitle: String,
    context: Context,
    soundUri: String?,
    pickSound: ManagedActivityResultLauncher<Intent, ActivityResult>,
    vm: AtemschutzViewModel,
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start) {
        Text(stringResource(R.string.atemschutz_sound_hint), style = MaterialTheme.typography.bodySmall)
        Text(stringResource(R.string.atemschutz_sound_current, soundTitle), style = MaterialTheme.typography.bodyMedium)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The picker is limited to alarm sounds and starts with the resolved current sound
            // marked, so confirming without a change returns the same sound.
            Button(
                onClick = {
                    pickSound.launch(
                        Intent(RingtoneManager.ACTION_RINGTONE_PICKER)
                            .putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALARM)
                            .putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, AlarmSoundPlayer.resolveUri(context, soundUri)),
                    )
                },
                modifier = Modifier.weight(1f).height(AtemschutzDimens.touchMin),
            ) { Text(stringResource(R.string.atemschutz_sound_pick)) }
            // Plays the currently stored sound through the view model, with no need to open the
            // picker.
            OutlinedButton(
                onClick = { vm.previewAlarmSound() },
                modifier = Modifier.weight(1f).height(AtemschutzDimens.touchMin),
            ) { Text(stringResource(R.string.atemschutz_sound_test)) }
        }
    }
}

/** Eingabe des maximalen Flaschendrucks des Geräts; gespeichert wird erst per Button. */
@Composable
private fun DeviceSection(maxBar: Int, onSave: (Int) -> Unit) {
    // Keyed on maxBar, so a newly stored maximum resets the field to that value. Otherwise the
    // typed text survives recomposition and configuration changes.
    var text by rememberSaveable(maxBar) { mutableStateOf(maxBar.toString()) }
    // Empty text parses to null, and so do digit strings that are not valid numbers.
    val parsed = text.toIntOrNull()
    val valid = StartPressureRule.isValidMax(parsed)
    AtemschutzSectionTitle(
        title = stringResource(R.string.atemschutz_section_device),
        caption = stringResource(R.string.atemschutz_section_device_hint),
    )

    AtemschutzSectionCard {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(
                    value = text,
                    onValueChange = { v -> text = v.filter { ch -> ch.isDigit() }.take(3) },
                    modifier = Modifier.weight(1f),
                    label = { Text(stringResource(R.string.atemschutz_max_bar)) },
                    isError = !valid,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    singleLine = true,
                )
                // The button only works when the input passes validation and differs from the
                // stored maximum. A click saves only a non-null parsed value.
                Button(
                    onClick = { parsed?.let(onSave) },
                    modifier = Modifier.height(AtemschutzDimens.touchMin),
                    enabled = valid && (parsed == null || parsed != maxBar),
                ) { Text(stringResource(R.string.atemschutz_save)) }
            }
            // The error line names the allowed range from StartPressureRule, so the message stays
            // in step with the check used for isError.
            if (!valid) {
                Text(
                    stringResource(
                        R.string.atemschutz_max_bar_invalid,
                        StartPressureRule.MIN_MAX_BAR,
                        StartPressureRule.MAX_MAX_BAR,
                    ),
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // Hinweis: die aus dem gespeicherten Maximaldruck folgende Mindest-Einfüllung.
            Text(
                stringResource(R.string.atemschutz_max_bar_min, StartPressureRule.minStartBar(maxBar)),
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

/** Ein Auswahl-Element einer Radio-Liste. */
@Composable
private fun RadioChoiceRow(selected: Boolean, label: String, onClick: () -> Unit) {
    // The whole surface is one selectable target with the radio-button role. The selected row is
    // set apart by a slight tonal elevation.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .selectable(selected = selected, role = Role.RadioButton, onClick = onClick),
        tonalElevation = if (selected) 2.dp else 0.dp,
    ) {
        Row(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp, vertical = 4.dp)
                .height(AtemschutzDimens.touchMin),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            // onClick is null so the radio does not take its own clicks. Taps anywhere on the row
            // go to the selectable surface, which gives one touch target and one accessibility
            // node.
            RadioButton(selected = selected, onClick = null)
            Text(label, modifier = Modifier.padding(start = 8.dp))
        }
    }
}

/**
 * Referenzzeitpunkt für die Alarmierung.
 */
@Composable
private fun RefAnchorRuleContent(
    prefsState: State<AlarmRulePreferences>,
    vm: AtemschutzViewModel,
) {
    // Shows one radio row for each reference-time value, followed by an explanatory note.
    Column(
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Iterating the enum entries with an exhaustive when means a new reference-time value will
        // not compile until it has a label here.
        for (zeitpunkt in AbfrageReferenzZeitpunkt.entries) {
            val label = when (zeitpunkt) {
                AbfrageReferenzZeitpunkt.AB_ANSCHLUSS -> stringResource(R.string.atemschutz_ref_start)
                AbfrageReferenzZeitpunkt.AB_ZIEL -> stringResource(R.string.atemschutz_ref_goal)
            }
            // Reading prefsState.value during composition makes this content recompose when the
            // stored anchor changes.
            val selected = prefsState.value.anchor == zeitpunkt
            // The click copies the preferences current at click time and replaces only the anchor,
            // so the retreat rule and the other fields are kept.
            RadioChoiceRow(
                selected = selected,
                label = label,
                onClick = { vm.setAlarmRules(prefsState.value.copy(anchor = zeitpunkt)) },
            )
        }
        // The note is placed after all options, so it appears once and not for each row.
        Text(
            stringResource(R.string.atemschutz_settings_ref_goal_detail),
            style = MaterialTheme.typography.bodySmall,
            modifier = Modifier.padding(top = 4.dp),
        )
    }
}

/**
 * A radio list for choosing how time and pressure are combined into the retreat alarm: either one,
 * both, time only or pressure only. Each choice is written back through setAlarmRules, and every
 * other preference field is left unchanged.
 */
@Composable
private fun RuckRuleContent(
    vm: AtemschutzViewModel,
    prefsState: State<AlarmRulePreferences>,
) {
    // Reading prefsState.value here makes this content recompose when the preferences change, so
    // the selected mark follows the stored rule.
    val p = prefsState.value
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        // The label mapping is an exhaustive when over all four entries, so adding an entry forces
        // a new label string here.
        RueckzugKombinationsLogik.entries.forEach { logik ->
            RadioChoiceRow(
                selected = p.rueckzugRule == logik,
                label = when (logik) {
                    RueckzugKombinationsLogik.ENTWEDER_ZEIT_ODER_DRUCK ->
                        stringResource(R.string.atemschutz_ruck_enter)
                    RueckzugKombinationsLogik.UND_ZEIT_UND_DRUCK ->
                        stringResource(R.string.atemschutz_ruck_and)
                    RueckzugKombinationsLogik.NUR_ZEIT ->
                        stringResource(R.string.atemschutz_ruck_time_only)
                    RueckzugKombinationsLogik.NUR_DRUCK ->
                        stringResource(R.string.atemschutz_ruck_pressure_only)
                },
                // Read the current preferences at click time, not the ones from composition.
                onClick = { vm.setAlarmRules(prefsState.value.copy(rueckzugRule = logik)) },
            )
        }
    }
}

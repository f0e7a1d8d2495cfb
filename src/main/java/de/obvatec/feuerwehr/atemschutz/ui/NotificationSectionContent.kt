/*
 * Shows the notification settings as one vertical column: a note, an exact-alarm status line, two
 * full-width buttons and an auto-restart permission row. The status line's text and colour come
 * from the caller's exactAllowedState, so they update when the caller changes it. The first button
 * only calls back to the caller, and the second asks the view model to reschedule alarms.
 */
package de.obvatec.feuerwehr.atemschutz.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import de.obvatec.feuerwehr.atemschutz.R
import de.obvatec.feuerwehr.atemschutz.ui.theme.AtemschutzColors
import de.obvatec.feuerwehr.atemschutz.ui.theme.AtemschutzDimens

/**
 * Benachrichtigungen: Hinweise zu geplanten Alarmen, exakter Alarm und Boot-Neustart.
 */
@Composable
fun NotificationSectionContent(
    exactAllowedState: MutableState<Boolean>,
    vm: AtemschutzViewModel,
    onRequestExactAlarmPermission: () -> Unit,
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            stringResource(R.string.atemschutz_alarm_in_app_only),
            style = MaterialTheme.typography.bodyMedium,
        )
        // Reading exactAllowedState.value during composition redraws this section when the flag
        // changes; true selects the "on" string and false the "off" string.
        val exactText =
            stringResource(
                if (exactAllowedState.value) {
                    R.string.atemschutz_exact_on
                } else {
                    R.string.atemschutz_exact_off
                },
            )
        // Colour follows the same flag: squadActive when exact alarms are allowed, FeuerwehrRot
        // when they are not.
        Text(
            exactText,
            style = MaterialTheme.typography.bodyMedium,
            fontWeight = FontWeight.SemiBold,
            color = if (exactAllowedState.value) AtemschutzColors.squadActive else AtemschutzColors.FeuerwehrRot,
        )
        // Calls only the caller's callback; this section never changes exactAllowedState itself.
        Button(
            onClick = onRequestExactAlarmPermission,
            modifier = Modifier
                .fillMaxWidth()
                .height(AtemschutzDimens.touchMin),
        ) {
            Text(stringResource(R.string.atemschutz_open_exact_alarm))
        }
        // The lambda delays the view-model call until a click, so it does not run during
        // composition.
        Button(
            onClick = { vm.rescheduleAlarmsForActiveSession() },
            modifier = Modifier
                .fillMaxWidth()
                .height(AtemschutzDimens.touchMin),
        ) {
            Text(stringResource(R.string.atemschutz_reload_alarms))
        }
        AutoRestartPermissionRow()
    }
}

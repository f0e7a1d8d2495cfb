/*
 * Shows a pending in-app alert as a Material 3 dialog with the alert's title and scrollable body
 * text. The caller chooses the button set by passing onEnterPressure or leaving it null. The
 * dialog keeps no state beyond its scroll position and hides nothing on its own: it disappears
 * only when the caller stops composing it, in reaction to onDismiss or onEnterPressure.
 */
package de.obvatec.feuerwehr.atemschutz.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import de.obvatec.feuerwehr.atemschutz.R
import de.obvatec.feuerwehr.atemschutz.alarm.PendingInAppAlert
import de.obvatec.feuerwehr.atemschutz.ui.theme.AtemschutzColors
import de.obvatec.feuerwehr.atemschutz.ui.theme.atemschutzDialogProperties
import de.obvatec.feuerwehr.atemschutz.ui.theme.atemschutzDialogWidth

/**
 * Interner Meldungs-Dialog (siehe [PendingInAppAlert]).
 *
 * Mit [onEnterPressure] != null bietet der Dialog "Druck eingeben" und
 * "Schließen" an, ohne ([onEnterPressure] == null) nur eine
 * Empfangsbestätigung ("OK").
 * Buttons haben eine feste Höhe von 56dp, der Text ist bei Bedarf
 * scrollbar ([verticalScroll]), die Breite ist auf 600dp begrenzt.
 */
@Composable
fun InAppAlertDialog(
    alert: PendingInAppAlert,
    onDismiss: () -> Unit,
    onEnterPressure: (() -> Unit)? = null,
) {
    // The remembered empty lambda keeps the same instance across recompositions. Because it
    // ignores every dismiss request, the only ways out are the buttons' callbacks.
    AlertDialog(
        onDismissRequest = remember { { } }, // bewusst nicht wegtappbar
        title = { Text(alert.title) },
        text = {
            // Längerer Mitteilungs-Text darf scrollen statt abgeschnitten zu werden.
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = alert.body,
                    style = MaterialTheme.typography.bodyMedium,
                )
                // Only RUECK_RULE alerts get the extra explanation, placed 8dp below the body in a
                // smaller, muted style. Every other type shows the body alone.
                if (alert.type == PendingInAppAlert.Type.RUECK_RULE) {
                    Text(
                        text = stringResource(R.string.atemschutz_rueck_rule_explain),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        modifier = Modifier.padding(top = 8.dp),
                    )
                }
            }
        },
        confirmButton = {
            if (onEnterPressure != null) {
                // onEnterPressure is passed straight through and onDismiss is not called here.
                // Unless that callback makes the caller drop the alert, the dialog stays open.
                Button(
                    onClick = onEnterPressure,
                    colors = ButtonDefaults.buttonColors(
                        containerColor = AtemschutzColors.milestoneQuery,
                    ),
                    modifier = Modifier.height(56.dp),
                ) { Text("Druck eingeben") }
            } else {
                // In this variant dismissButton is null, so this single acknowledgement button is
                // the only control. It leads to the same onDismiss as "Close" in the other
                // variant.
                TextButton(onClick = onDismiss, modifier = Modifier.height(56.dp)) {
                    Text(stringResource(R.string.atemschutz_understood))
                }
            }
        },
        dismissButton = if (onEnterPressure != null) {
            {
                // "Close" calls the same onDismiss as the acknowledgement button, so the caller
                // cannot tell the two ways of closing apart.
                OutlinedButton(onClick = onDismiss, modifier = Modifier.height(56.dp)) {
                    Text(stringResource(R.string.atemschutz_close))
                }
            }
        } else null,
        properties = atemschutzDialogProperties(),
        modifier = Modifier.atemschutzDialogWidth(600.dp),
    )
}

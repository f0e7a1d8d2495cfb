/*
 * Shows whether the app may draw over other apps and, while it may not, offers a button that opens
 * the system overlay-permission screen. A manifest lookup decides whether the row appears at all.
 * The grant state is read on first composition and re-read on each resume, and both the label and
 * the button follow that one state value.
 */
package de.obvatec.feuerwehr.atemschutz.ui

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect

import de.obvatec.feuerwehr.atemschutz.R
import de.obvatec.feuerwehr.atemschutz.ui.theme.AtemschutzDimens

// True if the manifest declares SYSTEM_ALERT_WINDOW; false on any lookup failure.
private fun requestsOverlayPermission(ctx: Context): Boolean =
    runCatching {
        // requestedPermissions can be null when the package declares no permissions, so the
        // empty-array fallback below turns that case into false.
        val requested = ctx.packageManager
            .getPackageInfo(ctx.packageName, PackageManager.GET_PERMISSIONS)
            .requestedPermissions
        (requested ?: emptyArray()).contains(Manifest.permission.SYSTEM_ALERT_WINDOW)
    }.getOrDefault(false)

@Composable
fun AutoRestartPermissionRow() {
    val context = LocalContext.current
    // Only offered when the app declares the overlay permission.
    if (!requestsOverlayPermission(context)) return

    // Remembered initial state, refreshed on every ON_RESUME.
    val granted = remember { mutableStateOf(Settings.canDrawOverlays(context)) }
    // The user grants the permission in a separate settings activity, so this screen resumes on
    // the way back; re-reading here updates the row without a restart.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) {
        granted.value = Settings.canDrawOverlays(context)
    }

    Column(
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Text(
            text = stringResource(
                if (granted.value) R.string.atemschutz_autorestart_on
                else R.string.atemschutz_autorestart_off,
            ),
            style = MaterialTheme.typography.bodySmall,
        )
        // Once a resume reports the permission granted, the button disappears and only the "on"
        // label remains.
        if (!granted.value) {
            // The package: URI opens this app's own entry on the settings page.
            // FLAG_ACTIVITY_NEW_TASK lets the launch work even when LocalContext is not an
            // Activity.
            OutlinedButton(
                onClick = {
                    context.startActivity(
                        Intent(
                            Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:${context.packageName}"),
                        ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                    )
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(AtemschutzDimens.touchMin),
            ) {
                Text(stringResource(R.string.atemschutz_autorestart_grant))
            }
        }
    }
}

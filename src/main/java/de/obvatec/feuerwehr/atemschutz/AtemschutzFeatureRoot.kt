/*
 * Builds the root screen of the feature: it decides between a tablet and a compact layout and
 * draws a top bar, a navigation rail and the tab for the current destination inside a Material
 * theme. The view model's destination, board and pending in-app alerts are collected with
 * lifecycle awareness. User actions go back to the view model as calls such as selectDestination,
 * setContrast, persistHeader, archiveAndNewSession and acceptDisclaimer. Dialog visibility flags
 * live in AtemschutzRootContent and are handed to the top bar as MutableState, so the bar opens
 * dialogs that the root draws. On entering composition it checks the disclaimer and the
 * notification permission, and start and stop events report foreground state to the view model.
 */
package de.obvatec.feuerwehr.atemschutz

import android.Manifest
import android.app.AlarmManager
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Archive
import androidx.compose.material.icons.outlined.DarkMode
import androidx.compose.material.icons.outlined.LightMode
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationRail
import androidx.compose.material3.NavigationRailItem
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.surfaceColorAtElevation
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import de.obvatec.feuerwehr.atemschutz.data.MonitoringBoard
import de.obvatec.feuerwehr.atemschutz.data.squadShortLabel
import de.obvatec.feuerwehr.atemschutz.ui.AlarmRulesTab
import de.obvatec.feuerwehr.atemschutz.ui.AtemschutzViewModel
import de.obvatec.feuerwehr.atemschutz.ui.InAppAlertDialog
import de.obvatec.feuerwehr.atemschutz.ui.LegalHintsTab
import de.obvatec.feuerwehr.atemschutz.ui.MonitoringFormTab
import de.obvatec.feuerwehr.atemschutz.ui.PersonnelTab
import de.obvatec.feuerwehr.atemschutz.ui.archive.ArchiveScreen
import de.obvatec.feuerwehr.atemschutz.ui.formatWallClock
import de.obvatec.feuerwehr.atemschutz.ui.monitoring.EinsatzEditDialog
import de.obvatec.feuerwehr.atemschutz.ui.navigation.AtemschutzDestination
import de.obvatec.feuerwehr.atemschutz.ui.rememberEpochClockMs
import de.obvatec.feuerwehr.atemschutz.ui.theme.AtemschutzColors
import de.obvatec.feuerwehr.atemschutz.ui.theme.AtemschutzDimens
import de.obvatec.feuerwehr.atemschutz.ui.theme.AtemschutzDimensSpec
import de.obvatec.feuerwehr.atemschutz.ui.theme.AtemschutzLayout
import de.obvatec.feuerwehr.atemschutz.ui.theme.LocalAtemschutzDimens
import de.obvatec.feuerwehr.atemschutz.ui.theme.LocalAtemschutzTablet
import de.obvatec.feuerwehr.atemschutz.ui.theme.atemschutzDialogProperties
import de.obvatec.feuerwehr.atemschutz.ui.theme.atemschutzDialogWidth

/** Dunkles Kontrast-Farbschema (MD3). */
private val ContrastDarkColors: ColorScheme =
    darkColorScheme(
        primary = Color(0xFFFF8A80),
        onPrimary = Color(0xFF3B0000),
        background = Color(0xFF121212),
        onBackground = Color.White,
        surface = Color(0xFF121212),
        onSurface = Color.White,
        surfaceVariant = Color(0xFF2A2A2A),
        onSurfaceVariant = Color(0xFFE0E0E0),
    )

/**
 * Width threshold used only in Auto mode, compared with >=: a screen 839 dp wide gets the compact
 * layout and one 840 dp wide gets the tablet layout.
 */
private const val TabletMinWidthDp = 840

@Composable
fun AtemschutzFeatureRoot(layout: AtemschutzLayout = AtemschutzLayout.Auto) {
    // Tablet and Compact force a layout whatever the screen size. Auto reads LocalConfiguration,
    // so it is evaluated again when the configuration changes, and a rotation can switch the
    // layout.
    val tablet =
        when (layout) {
            AtemschutzLayout.Tablet -> true
            AtemschutzLayout.Compact -> false
            AtemschutzLayout.Auto -> LocalConfiguration.current.screenWidthDp >= TabletMinWidthDp
        }
    // The dimension spec always follows the resolved tablet flag, so the two composition locals
    // below never disagree.
    val dimens = if (tablet) AtemschutzDimensSpec.Tablet else AtemschutzDimensSpec.Compact

    // Descendants read the tablet flag and the dimensions from these locals instead of from
    // parameters. AtemschutzRootContent also receives the same flag explicitly.
    CompositionLocalProvider(
        LocalAtemschutzTablet provides tablet,
        LocalAtemschutzDimens provides dimens,
    ) {
        AtemschutzRootContent(tablet = tablet)
    }
}

@Composable
private fun AtemschutzRootContent(tablet: Boolean) {
    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so the same view
    // model survives recomposition and configuration changes.
    val vm: AtemschutzViewModel = viewModel()
    val ctx = LocalContext.current
    // Kept as a State object and handed down unread, so the destination is read by the top bar and
    // the content pane rather than by this composable.
    val destinationState = vm.destination.collectAsStateWithLifecycle()
    // Uses plain remember, so an open archive confirmation is closed again after a configuration
    // change. The Einsatz edit flag below uses rememberSaveable and stays open.
    val archiveConfirmOpenState = remember { mutableStateOf(false) }
    var archiveConfirmOpen by archiveConfirmOpenState
    // Starts false on every new composition. The LaunchedEffect below decides whether to set it.
    var disclaimerOpen by remember { mutableStateOf(false) }
    val einsatzEditOpenState = rememberSaveable { mutableStateOf(false) }
    var einsatzEditOpen by einsatzEditOpenState
    val pendingAlerts by vm.pendingInAppAlerts.collectAsStateWithLifecycle()
    val boardState = vm.board.collectAsStateWithLifecycle()
    val board by boardState
    // False when no board or session is loaded. Because the flag comes from the board's session, a
    // contrast toggle takes effect only after vm.setContrast changes the board that flows back
    // here.
    val dark = board?.session?.contrastDark == true

    // Runs once each time this composable enters composition, so the disclaimer comes back after
    // recreation for as long as the view model reports it as not accepted.
    LaunchedEffect(Unit) {
        if (!vm.isDisclaimerAccepted()) {
            disclaimerOpen = true
        }
    }

    // The grant result is ignored. If the permission is still missing, the effect below asks again
    // the next time this composable enters composition.
    val notificationPermissionLauncher =
        rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {}

    LaunchedEffect(Unit) {
        if (
            ContextCompat.checkSelfPermission(ctx, Manifest.permission.POST_NOTIFICATIONS) !=
            PackageManager.PERMISSION_GRANTED
        ) {
            notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }

    // ON_START and ON_STOP bracket visibility, so the view model is told foreground true while the
    // screen can be seen and false once it stops.
    LifecycleEventEffect(Lifecycle.Event.ON_START) { vm.setForeground(true) }
    LifecycleEventEffect(Lifecycle.Event.ON_STOP) { vm.setForeground(false) }

    // Öffnet die Systemeinstellung für exakte Alarme, sonst die Benachrichtigungseinstellungen der App.
    val requestExactAlarm: () -> Unit = {
        val alarmManager = ctx.getSystemService(AlarmManager::class.java)
        val intent =
            if (alarmManager != null && !alarmManager.canScheduleExactAlarms()) {
                // The package: URI points the exact-alarm settings screen at this app's own entry.
                // This branch is chosen only when an AlarmManager exists and exact alarms are not
                // yet allowed.
                Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM).apply {
                    data = Uri.parse("package:${ctx.packageName}")
                }
            } else {
                // Fallback when exact alarms are already allowed or no AlarmManager is available:
                // opens this app's notification settings, named through EXTRA_APP_PACKAGE.
                Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS).apply {
                    putExtra(Settings.EXTRA_APP_PACKAGE, ctx.packageName)
                }
            }
        runCatching { ctx.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
    }

    // When contrast is off, the enclosing theme's scheme is reused, so only the contrast mode
    // swaps colours. Shapes and typography are passed through unchanged.
    val colorScheme =
        if (dark) ContrastDarkColors else MaterialTheme.colorScheme

    MaterialTheme(
        colorScheme = colorScheme,
        shapes = MaterialTheme.shapes,
        typography = MaterialTheme.typography,
    ) {
        // The top bar and the content pane receive State objects, not values, so each reads what
        // it needs on its own.
        Scaffold(
            topBar = {
                AtemschutzTopBar(
                    tablet = tablet,
                    dark = dark,
                    einsatzEditOpen = einsatzEditOpenState,
                    vm = vm,
                    boardState = boardState,
                    destinationState = destinationState,
                    archiveConfirmOpen = archiveConfirmOpenState,
                )
            },
            content = { innerPadding ->
                AtemschutzRootContentPane(
                    tablet = tablet,
                    vm = vm,
                    requestExactAlarm = requestExactAlarm,
                    destinationState = destinationState,
                    pad = innerPadding,
                )
            },
        )

        // board is a delegated property, so Kotlin cannot smart-cast it after the null check,
        // hence board!! below. The dialog takes no date, so dateMillis is always passed as null.
        if (einsatzEditOpen && board != null) {
            EinsatzEditDialog(
                board = board!!,
                onDismiss = { einsatzEditOpen = false },
                onSave = { inc, loc, sec, sup, note ->
                    vm.persistHeader(
                        incident = inc,
                        location = loc,
                        section = sec,
                        supervisor = sup,
                        dateMillis = null,
                        note = note,
                    )
                    einsatzEditOpen = false
                },
            )
        }

        // Only the head of the pending list is shown. The next alert appears only when the list
        // from the view model no longer starts with this one.
        pendingAlerts.firstOrNull()?.let { alert ->
            val canEnter = board != null && vm.canEnterPressureFor(alert)
            // onEnterPressure is null rather than a lambda when no board is loaded or
            // canEnterPressureFor refuses the alert.
            InAppAlertDialog(
                alert = alert,
                onDismiss = { vm.dismissInAppAlert(alert) },
                onEnterPressure =
                    if (canEnter) {
                        { vm.acknowledgeAndEnterPressure(alert) }
                    } else {
                        null
                    },
            )
        }
        // Lists squads that have started but not ended: a squad with millisBegin set and millisEnd
        // null is listed, while a finished or never started one is not. A null board gives an
        // empty list, so only the body text is shown. The warning does not block the confirm
        // button.
        if (archiveConfirmOpen) {
            val activeSquadLabels =
                (board?.squads ?: emptyList())
                    .filter { it.squad.millisBegin != null && it.squad.millisEnd == null }
                    .map { squadShortLabel(it.squad) }
            // Dismissing or pressing back only closes the dialog. Archiving happens only through
            // the confirm button.
            AlertDialog(
                onDismissRequest = { archiveConfirmOpen = false },
                modifier = Modifier.atemschutzDialogWidth(560.dp),
                properties = atemschutzDialogProperties(),
                title = { Text(stringResource(R.string.atemschutz_archive_confirm_title)) },
                text = {
                    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        Text(stringResource(R.string.atemschutz_archive_confirm_body))
                        if (activeSquadLabels.isNotEmpty()) {
                            Text(
                                stringResource(R.string.atemschutz_finish_running),
                                color = MaterialTheme.colorScheme.error,
                            )
                            activeSquadLabels.forEach { label ->
                                Text(
                                    "• $label",
                                    color = MaterialTheme.colorScheme.error,
                                )
                            }
                        }
                    }
                },
                confirmButton = {
                    Button(
                        onClick = {
                            vm.archiveAndNewSession()
                            archiveConfirmOpen = false
                        },
                    ) { Text(stringResource(R.string.atemschutz_archive_confirm_ok)) }
                },
                dismissButton = {
                    OutlinedButton(onClick = { archiveConfirmOpen = false }) {
                        Text(stringResource(R.string.atemschutz_back))
                    }
                },
            )
        }

        // The flag is cleared before acceptDisclaimer is called. Because the dialog ignores
        // dismiss requests, the button is the only way to close it.
        if (disclaimerOpen) {
            DisclaimerDialog(
                onAccept = {
                    disclaimerOpen = false
                    vm.acceptDisclaimer()
                },
            )
        }
    }
}

/**
 * Tablet mode gets the richer bar with Einsatz editing, while compact mode offers contrast and
 * archive only. Each toggle lambda captures the current dark value and requests its inverse.
 */
@Composable
private fun AtemschutzTopBar(
    tablet: Boolean,
    dark: Boolean,
    einsatzEditOpen: MutableState<Boolean>,
    vm: AtemschutzViewModel,
    boardState: State<MonitoringBoard?>,
    destinationState: State<AtemschutzDestination>,
    archiveConfirmOpen: MutableState<Boolean>,
) {
    // The board is read only in the tablet branch, so board changes recompose this bar only in
    // tablet mode.
    if (tablet) {
        val board by boardState
        val destination by destinationState
        TabletTopBar(
            board = board,
            destination = destination,
            dark = dark,
            onEditEinsatz = { einsatzEditOpen.value = true },
            onToggleContrast = { vm.setContrast(!dark) },
            onArchive = { archiveConfirmOpen.value = true },
        )
    } else {
        val destination by destinationState
        CompactTopBar(
            destination = destination,
            dark = dark,
            onToggleContrast = { vm.setContrast(!dark) },
            onArchive = { archiveConfirmOpen.value = true },
        )
    }
}

@Composable
private fun AtemschutzRootContentPane(
    tablet: Boolean,
    vm: AtemschutzViewModel,
    requestExactAlarm: () -> Unit,
    destinationState: State<AtemschutzDestination>,
    pad: PaddingValues,
) {
    // The inner padding from Scaffold keeps the rail and the tab below the top bar. The rail comes
    // first and the tab takes the rest of the row.
    Row(Modifier.padding(pad).fillMaxSize()) {
        val destination by destinationState
        // Selecting in the rail only informs the view model; the tab switches once
        // destinationState changes.
        AtemschutzRail(
            destination = destination,
            tablet = tablet,
            onSelect = { vm.selectDestination(it) },
        )
        // An exhaustive when over the enum: a new AtemschutzDestination entry will not compile
        // until it gets a branch here, although the rail lists it automatically.
        when (destination) {
            AtemschutzDestination.MONITORING -> {
                MonitoringFormTab(vm, Modifier.fillMaxSize())
            }
            AtemschutzDestination.PERSONNEL -> {
                PersonnelTab(vm, Modifier.fillMaxSize())
            }
            // This is the only tab that receives the settings launcher for exact alarms and
            // notifications.
            AtemschutzDestination.ALARMS -> {
                AlarmRulesTab(
                    vm = vm,
                    modifier = Modifier.fillMaxSize(),
                    onRequestExactAlarmPermission = requestExactAlarm,
                )
            }
            AtemschutzDestination.ARCHIVE -> {
                ArchiveScreen(vm, Modifier.fillMaxSize())
            }
            // The help tab takes no view model and shows no session state.
            AtemschutzDestination.HELP -> {
                LegalHintsTab(Modifier.fillMaxSize())
            }
        }
    }
}

/**
 * The bar has a fixed red container and hard-coded white text, so it looks the same in contrast
 * mode. The title is cut with an ellipsis, and the destination label sits below it.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun CompactTopBar(
    destination: AtemschutzDestination,
    dark: Boolean,
    onToggleContrast: () -> Unit,
    onArchive: () -> Unit,
) {
    TopAppBar(
        title = {
            Column {
                Text(
                    stringResource(R.string.atemschutz_feature_title),
                    color = Color.White,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Text(
                    stringResource(destination.labelRes),
                    style = MaterialTheme.typography.labelMedium,
                    color = Color.White.copy(alpha = 0.85f),
                )
            }
        },
        actions = {
            TopBarActions(
                dark = dark,
                onToggleContrast = onToggleContrast,
                onArchive = onArchive,
            )
        },
        colors =
            TopAppBarDefaults.topAppBarColors(
                containerColor = AtemschutzColors.FeuerwehrRot,
            ),
    )
}

/**
 * Fixed 72 dp row below the status bar: a fixed-width title column, a weighted incident summary,
 * buttons shown only with a loaded board, a monospace clock and the contrast icon. clockMs is read
 * here, so each change in it recomposes this bar.
 */
@Composable
private fun TabletTopBar(
    board: MonitoringBoard?,
    destination: AtemschutzDestination,
    dark: Boolean,
    onEditEinsatz: () -> Unit,
    onToggleContrast: () -> Unit,
    onArchive: () -> Unit,
) {
    val clockMs = rememberEpochClockMs()
    Surface(
        color = AtemschutzColors.FeuerwehrRot,
        contentColor = Color.White,
    ) {
        Row(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .statusBarsPadding()
                    .height(72.dp)
                    .padding(horizontal = 20.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(24.dp),
        ) {
            Column(modifier = Modifier.width(260.dp)) {
                Text(
                    stringResource(R.string.atemschutz_feature_title),
                    style = MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                )
                Text(
                    stringResource(destination.labelRes),
                    style = MaterialTheme.typography.labelLarge,
                    color = Color.White.copy(alpha = 0.85f),
                    maxLines = 1,
                )
            }
            // The summary is clickable only when a board exists, matching the guard on the edit
            // button below.
            val session = board?.session
            val supervisorLabel = stringResource(R.string.atemschutz_supervisor)
            Column(
                modifier =
                    Modifier
                        .weight(1f)
                        .clickable(
                            enabled = board != null,
                            onClick = onEditEinsatz,
                        ),
            ) {
                // A blank incident number counts as missing: "" or "  " shows the placeholder
                // text.
                Text(
                    session?.incidentNumber?.takeIf { it.isNotBlank() }
                        ?: stringResource(R.string.atemschutz_incident_empty),
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // Blank parts are dropped before joining. Location "A", a blank section and
                // supervisor "B" give "A · <supervisor label>: B". If all three are blank, the
                // result is empty and the placeholder below is shown.
                val meta =
                    listOfNotNull(
                        session?.locationText?.takeIf { it.isNotBlank() },
                        session?.sectionText?.takeIf { it.isNotBlank() },
                        session?.supervisorText?.takeIf { it.isNotBlank() }?.let {
                            "$supervisorLabel: $it"
                        },
                    ).joinToString(" · ")
                Text(
                    text = meta.ifBlank { stringResource(R.string.atemschutz_location_empty) },
                    style = MaterialTheme.typography.bodyMedium,
                    color = Color.White.copy(alpha = 0.85f),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            // Archiving is reached through this text button in tablet mode, so TopBarActions below
            // gets onArchive = null and no duplicate icon appears.
            if (board != null) {
                OutlinedButton(
                    onClick = onEditEinsatz,
                    colors =
                        ButtonDefaults.outlinedButtonColors(
                            contentColor = Color.White,
                        ),
                    border =
                        BorderStroke(
                            1.dp,
                            Color.White.copy(alpha = 0.7f),
                        ),
                ) {
                    Text(stringResource(R.string.atemschutz_edit_einsatz))
                }
                OutlinedButton(
                    onClick = onArchive,
                    colors =
                        ButtonDefaults.outlinedButtonColors(
                            contentColor = Color.White,
                        ),
                    border =
                        BorderStroke(
                            1.dp,
                            Color.White.copy(alpha = 0.7f),
                        ),
                ) {
                    Text(stringResource(R.string.atemschutz_session_archive))
                }
            }
            // Formats the epoch milliseconds from rememberEpochClockMs as wall-clock time in a
            // large monospace style.
            Text(
                text = formatWallClock(clockMs),
                style = MaterialTheme.typography.headlineLarge,
                fontFamily = FontFamily.Monospace,
                fontWeight = FontWeight.Bold,
            )
            Row(verticalAlignment = Alignment.Top) {
                TopBarActions(
                    dark = dark,
                    onToggleContrast = onToggleContrast,
                    onArchive = null,
                )
            }
        }
    }
}

/**
 * The contrast icon shows the mode it will switch to: the light icon while dark is on, the dark
 * icon otherwise. Its content description stays the same in both states.
 */
@Composable
private fun TopBarActions(
    dark: Boolean,
    onToggleContrast: () -> Unit,
    onArchive: (() -> Unit)?,
) {
    IconButton(onClick = onToggleContrast) {
        Icon(
            imageVector =
                if (dark) Icons.Outlined.LightMode else Icons.Outlined.DarkMode,
            contentDescription = stringResource(R.string.atemschutz_contrast_dark),
            tint = Color.White,
        )
    }
    // A null callback hides the archive icon entirely instead of showing a disabled one.
    if (onArchive != null) {
        IconButton(onClick = onArchive) {
            Icon(
                imageVector = Icons.Outlined.Archive,
                contentDescription = stringResource(R.string.atemschutz_session_archive),
                tint = Color.White,
            )
        }
    }
}

/**
 * In tablet mode the rail has a fixed width from AtemschutzDimens and its items are centred
 * vertically between two spacers of equal weight. In compact mode the rail keeps its default width
 * and its items start at the top.
 */
@Composable
private fun AtemschutzRail(
    destination: AtemschutzDestination,
    tablet: Boolean,
    onSelect: (AtemschutzDestination) -> Unit,
) {
    NavigationRail(
        modifier =
            Modifier
                .fillMaxHeight()
                .then(
                    if (tablet) {
                        Modifier.width(AtemschutzDimens.railWidth)
                    } else {
                        Modifier
                    },
                ),
        containerColor = if (tablet) MaterialTheme.colorScheme.surfaceColorAtElevation(3.dp) else MaterialTheme.colorScheme.surfaceVariant,
    ) {
        // Together with the matching spacer after the items, this splits the free height equally
        // above and below them.
        if (tablet) Spacer(Modifier.weight(1f))
        // One item per enum entry, in declaration order. A new destination appears here
        // automatically with the icon it carries.
        AtemschutzDestination.entries.forEach { entry ->
            NavigationRailItem(
                selected = destination == entry,
                onClick = { onSelect(entry) },
                icon = { AtemschutzRailIcon(entry) },
                label = { AtemschutzRailLabel(entry, tablet) },
                alwaysShowLabel = true,
                modifier = if (tablet) Modifier.padding(vertical = 8.dp) else Modifier,
            )
        }
        if (tablet) Spacer(Modifier.weight(1f))
    }
}

/**
 * contentDescription is null because alwaysShowLabel keeps the text label visible beside every
 * icon.
 */
@Composable
private fun AtemschutzRailIcon(dest: AtemschutzDestination) {
    Icon(
        imageVector = dest.icon,
        contentDescription = null,
    )
}

/**
 * Uses shortLabelRes, while the top bars show the longer labelRes of the same destination.
 */
@Composable
private fun AtemschutzRailLabel(dest: AtemschutzDestination, tablet: Boolean) {
    Text(
        text = stringResource(dest.shortLabelRes),
        style = if (tablet) MaterialTheme.typography.labelLarge else MaterialTheme.typography.labelMedium,
    )
}

/**
 * The empty onDismissRequest means that a tap outside the dialog or the back button leaves it
 * open. Only the button calls onAccept.
 */
@Composable
private fun DisclaimerDialog(onAccept: () -> Unit) {
    AlertDialog(
        onDismissRequest = {},
        modifier = Modifier.atemschutzDialogWidth(640.dp),
        properties = atemschutzDialogProperties(),
        title = { Text(stringResource(R.string.atemschutz_disclaimer_title)) },
        text = {
            Text(
                stringResource(R.string.atemschutz_disclaimer_body),
                style = MaterialTheme.typography.bodyMedium,
            )
        },
        confirmButton = {
            TextButton(onClick = onAccept) {
                Text(stringResource(R.string.atemschutz_understood))
            }
        },
    )
}

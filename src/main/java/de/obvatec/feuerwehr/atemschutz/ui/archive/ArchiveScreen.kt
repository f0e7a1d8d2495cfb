/*
 * Shows the incident archive: a list of archived sessions or, once one is opened, its detail view
 * with header, squad cards and editing dialogs. The view model drives everything:
 * `archivedSessions` fills the list, `openArchivedSession` sets `openArchiveId`, and `openArchive`
 * delivers the loaded board. Edits, deletion and PDF export are sent back to the view model as
 * calls keyed by session id, squad index, round index or query id. Which dialog is visible is held
 * in local Compose state, and the delete confirmation is shared by the list and the detail view.
 * PDF export is a separate state flow (`pdfExport`) that a dialog watches while the detail view is
 * shown.
 */
package de.obvatec.feuerwehr.atemschutz.ui.archive

import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilledTonalIconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import de.obvatec.feuerwehr.atemschutz.R
import de.obvatec.feuerwehr.atemschutz.data.ArchivedSessionSummary
import de.obvatec.feuerwehr.atemschutz.data.MonitoringBoard
import de.obvatec.feuerwehr.atemschutz.data.SquadWithRounds
import de.obvatec.feuerwehr.atemschutz.data.local.SquadEntity
import de.obvatec.feuerwehr.atemschutz.data.squadShortLabel
import de.obvatec.feuerwehr.atemschutz.data.squadTitle
import de.obvatec.feuerwehr.atemschutz.export.EinsatzPdfExporter
import de.obvatec.feuerwehr.atemschutz.ui.AtemschutzViewModel
import de.obvatec.feuerwehr.atemschutz.ui.NoteField
import de.obvatec.feuerwehr.atemschutz.ui.monitoring.EinsatzEditDialog
import de.obvatec.feuerwehr.atemschutz.ui.monitoring.NoteEditDialog
import de.obvatec.feuerwehr.atemschutz.ui.monitoring.NoteTarget
import de.obvatec.feuerwehr.atemschutz.ui.monitoring.PressureTimelineTable
import de.obvatec.feuerwehr.atemschutz.ui.monitoring.SquadNameField
import de.obvatec.feuerwehr.atemschutz.ui.monitoring.SquadSummaryBlock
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

/**
 * The zone is fixed to Europe/Berlin, so times read the same whatever the device zone is. The
 * pattern puts two spaces between date and time. For example, epoch millisecond 0 formats as
 * "01.01.1970  01:00", because Berlin is UTC+1 in winter.
 */
private val DateTime: DateTimeFormatter =
    DateTimeFormatter.ofPattern("dd.MM.yyyy  HH:mm").withZone(ZoneId.of("Europe/Berlin"))

/**
 * Takes epoch milliseconds. It is internal, so other code in the module can reuse the same format.
 */
internal fun fmtDateTime(ms: Long): String = DateTime.format(Instant.ofEpochMilli(ms))

/** Einsatz-Archiv: Liste der archivierten Einsätze oder Detailansicht des geöffneten Einsatzes. */
@Composable
fun ArchiveScreen(vm: AtemschutzViewModel, modifier: Modifier = Modifier) {
    // Collection follows the lifecycle, so these flows are not collected while the screen is below
    // the started state.
    val sessions by vm.archivedSessions.collectAsStateWithLifecycle()
    val openId by vm.openArchiveId.collectAsStateWithLifecycle()
    val board by vm.openArchive.collectAsStateWithLifecycle()
    // Holds the id of the session waiting for delete confirmation, and null while no confirmation
    // is shown. It is saveable, so a pending confirmation survives recreation of the activity.
    var toDelete by rememberSaveable { mutableStateOf<Long?>(null) }

    // `board` is a delegated property and cannot be smart-cast, so it is copied into a local value
    // before the null check.
    val openBoard = board
    // The detail view needs both an open id and a loaded board. While the id is set but the board
    // has not arrived yet, the list stays on screen.
    if (openId != null && openBoard != null) {
        // The handler exists only while the detail view is composed, so system back closes the
        // detail view instead of leaving the screen.
        BackHandler { vm.openArchivedSession(null) }
        ArchiveDetail(
            board = openBoard,
            vm = vm,
            onBack = { vm.openArchivedSession(null) },
            onDelete = { toDelete = openBoard.session.id },
            modifier = modifier,
        )
    } else {
        ArchiveList(
            sessions = sessions,
            onOpen = { vm.openArchivedSession(it) },
            onDelete = { toDelete = it },
            modifier = modifier,
        )
    }

    // The confirmation is composed after either branch, so it lays over both the list and the
    // detail view. The confirm button clears the pending id before it asks the view model to
    // delete.
    toDelete?.let { id ->
        AlertDialog(
            onDismissRequest = { toDelete = null },
            title = { Text(stringResource(R.string.atemschutz_archive_delete_title)) },
            text = { Text(stringResource(R.string.atemschutz_archive_delete_body)) },
            confirmButton = {
                Button(
                    onClick = {
                        toDelete = null
                        vm.deleteArchivedSession(id)
                    },
                    colors = ButtonDefaults.buttonColors(containerColor = AtemschutzColors.FeuerwehrRot),
                ) { Text(stringResource(R.string.atemschutz_archive_delete_ok)) }
            },
            dismissButton = { TextButton(onClick = { toDelete = null }) { Text(stringResource(R.string.atemschutz_cancel)) } },
            modifier = Modifier.atemschutzDialogWidth(520.dp),
            properties = atemschutzDialogProperties(),
        )
    }
}

/**
 * Stateless list that only reports session ids through its callbacks and never touches the view
 * model.
 */
@Composable
private fun ArchiveList(
    sessions: List<ArchivedSessionSummary>,
    onOpen: (Long) -> Unit,
    onDelete: (Long) -> Unit,
    modifier: Modifier,
) {
    Column(
        modifier.padding(AtemschutzDimens.contentPadding),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        AtemschutzSectionTitle(
            stringResource(R.string.atemschutz_nav_archive),
            stringResource(R.string.atemschutz_archive_hint),
        )
        // With no sessions, a centred hint fills the remaining space in place of the lazy list.
        when {
            sessions.isEmpty() -> Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text(
                    text = stringResource(R.string.atemschutz_archive_empty),
                    style = MaterialTheme.typography.bodyLarge,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            else -> LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Rows are keyed by session id, so each row keeps its identity when the list
                // changes. Lazy lists require unique keys, so two summaries with the same id would
                // fail at runtime.
                items(sessions, key = { it.session.id }) { summary ->
                    ArchiveItem(summary, onOpen, onDelete)
                }
            }
        }
    }
}

@Composable
private fun ArchiveItem(
    summary: ArchivedSessionSummary,
    onOpen: (Long) -> Unit,
    onDelete: (Long) -> Unit,
) {
    val session = summary.session
    Surface(
        modifier = Modifier.fillMaxWidth().clickable { onOpen(session.id) },
        shape = MaterialTheme.shapes.medium,
        tonalElevation = 2.dp,
    ) {
      Row(
          modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
          verticalAlignment = Alignment.CenterVertically,
          horizontalArrangement = Arrangement.spacedBy(16.dp),
      ) {
          val incidentText = if (session.incidentNumber.isBlank()) stringResource(R.string.atemschutz_incident_empty) else session.incidentNumber
          // Joins only the non-blank parts with " · ", so "Hauptstraße" plus a blank section
          // gives "Hauptstraße". If both are blank, the empty-location string is shown instead.
          val locationText = listOf(session.locationText, session.sectionText)
          .filter { it.isNotBlank() }.joinToString(" · ")
          .ifBlank { stringResource(R.string.atemschutz_location_empty) }
          val created = fmtDateTime(session.createdAtMillis)
          // A session that was never archived shows "–" as its finish time.
          val finished = session.archivedAtMillis?.let(::fmtDateTime) ?: "–"
          // The format arguments are, in order: created time, finish time, used squads.
          val meta = stringResource(R.string.atemschutz_archive_item_meta, created, finished, summary.usedSquads)

          // weight(1f) gives the text the leftover width, so the two buttons keep their size.
          // The first two lines cut off with an ellipsis.
          Column(modifier = Modifier.weight(1f)) {
              Text(text = incidentText, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
              Text(text = locationText, style = MaterialTheme.typography.bodyMedium, maxLines = 1, overflow = TextOverflow.Ellipsis)
              Text(text = meta, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
          }

          // Does the same as tapping the card itself.
          OutlinedButton(onClick = { onOpen(session.id) }) { Text(stringResource(R.string.atemschutz_archive_open)) }
          IconButton(onClick = { onDelete(session.id) }) { Icon(Icons.Filled.Delete, contentDescription = stringResource(R.string.atemschutz_archive_delete_ok)) }
      }
    }
}

/**
 * Owns the state of the detail view's dialogs and passes every change straight to the view model,
 * using the open session's id.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun ArchiveDetail(
    board: MonitoringBoard,
    vm: AtemschutzViewModel,
    onBack: () -> Unit,
    onDelete: () -> Unit,
    modifier: Modifier,
) {
    val session = board.session
    val accent = MaterialTheme.colorScheme.onSurface
    // The header-edit flag and the squad index of the names dialog are saveable, so these dialogs
    // survive recreation.
    var editHeader by rememberSaveable { mutableStateOf(false) }
    var namesSquad by rememberSaveable { mutableStateOf<Int?>(null) }
    // Only remembered, not saved, so an open note dialog is lost when the activity is recreated.
    var noteDialog by remember { mutableStateOf<Pair<Int, NoteTarget>?>(null) }
    // Trupps ohne Beginn und ohne Namen bleiben ausgeblendet.
    val squads = board.squads.filter {
        // Only the begin time and the two name fields count here. A squad whose only data is a
        // call group or a squad name, with no begin time and blank TM and TF, is still hidden.
        it.squad.millisBegin != null || it.squad.tmDisplay.isNotBlank() || it.squad.tfDisplay.isNotBlank()
    }
    // Tablets show three squad columns and other devices show one.
    val squadColumns = if (LocalAtemschutzTablet.current) 3 else 1

    Column(
        modifier.padding(AtemschutzDimens.contentPadding),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Wraps on a phone, where the three buttons beside the title do not fit in one line.
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null) }
            Column(Modifier.weight(1f)) {
                Text(
                    session.incidentNumber.takeIf { it.isNotBlank() } ?: stringResource(R.string.atemschutz_incident_empty),
                    style = MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.Bold,
                )
                // Blank header parts are dropped, and the period is always present. For example,
                // location "A", a blank section and supervisor "B" give "A · <supervisor label>: B
                // · <period>".
                val lines = listOfNotNull(
                    session.locationText.takeIf { it.isNotBlank() },
                    session.sectionText.takeIf { it.isNotBlank() },
                    session.supervisorText.takeIf { it.isNotBlank() }?.let { stringResource(R.string.atemschutz_supervisor) + ": " + it },
                    stringResource(R.string.atemschutz_archive_period, fmtDateTime(session.createdAtMillis),
                        session.archivedAtMillis?.let(::fmtDateTime) ?: "–"),
                )
                Text(lines.joinToString(" · "), style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
                if (session.noteText.isNotBlank()) {
                    Text(stringResource(R.string.atemschutz_note) + ": " + session.noteText, style = MaterialTheme.typography.bodyMedium, fontStyle = FontStyle.Italic)
                }
            }
            // Starts the export for this session. The progress and the result appear through
            // `PdfExportDialog`, which watches `vm.pdfExport`.
            Button(onClick = { vm.exportPdf(session.id) }) { Text(stringResource(R.string.atemschutz_pdf_title)) }
            OutlinedButton(onClick = { editHeader = true }) { Text(stringResource(R.string.atemschutz_edit_einsatz)) }
            OutlinedButton(onClick = onDelete) { Text(stringResource(R.string.atemschutz_delete_session_only)) }
        }

        // The hint appears above the grid, and the grid is still composed even when it is empty.
        if (squads.isEmpty()) {
            Text(
                text = stringResource(R.string.atemschutz_archive_no_squads),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        LazyVerticalGrid(
            columns = GridCells.Fixed(squadColumns),
            verticalArrangement = Arrangement.spacedBy(AtemschutzDimens.squadGap),
            horizontalArrangement = Arrangement.spacedBy(AtemschutzDimens.squadGap),
        ) {
            // Cards are keyed by squad index, which must be unique within the board for the lazy
            // grid.
            items(squads, key = { it.squad.squadIndex }) { squad ->
                ArchivedSquadCard(
                    sw = squad,
                    fg = accent,
                    onEditNames = { namesSquad = squad.squad.squadIndex },
                    onNoteClick = { target -> noteDialog = squad.squad.squadIndex to target },
                )
            }
        }
    }

    // Always composed while the detail view is shown, but it draws nothing while the export state
    // is null.
    PdfExportDialog(vm = vm)

    // A stamp note is stored by session, squad index and round index. A query note is addressed
    // only by the query's own id.
    noteDialog?.let { (squadIndex, target) ->
        NoteEditDialog(
            target,
            { noteDialog = null },
            { text ->
                when (target) {
                    is NoteTarget.Stamp -> vm.updateRoundNote(session.id, squadIndex, target.milestone.roundIndex, text)
                    is NoteTarget.Query -> vm.updateQueryNote(target.id, text)
                }
                // The dialog closes after the update has been dispatched. No result from the view
                // model is awaited.
                noteDialog = null
            },
        )
    }
    if (editHeader) {
        // The dialog gets the whole board as its starting values, and saving writes all five
        // header fields at once through `updateArchivedHeader`.
        EinsatzEditDialog(
            board,
            { editHeader = false },
            { incident, location, section, supervisor, note ->
                vm.updateArchivedHeader(session.id, incident, location, section, supervisor, note)
                editHeader = false
            },
        )
    }
    // The squad is looked up in the unfiltered `board.squads`. If no squad has that index, nothing
    // is drawn for this dialog.
    namesSquad?.let { squadIndex ->
        val squad = board.squads.firstOrNull { it.squad.squadIndex == squadIndex }?.squad
        if (squad != null) {
            SquadNamesDialog(
                squad = squad,
                onDismiss = { namesSquad = null },
                onSave = { name, ruf, tm, tf, note ->
                    vm.updateSquadNames(squad.sessionId, squad.squadIndex, ruf, tm, tf, note, name)
                    namesSquad = null
                },
            )
        }
    }
}

/**
 * Mostly read-only. Only the edit button and note clicks leave the card, through the two
 * callbacks.
 */
@Composable
private fun ArchivedSquadCard(
    sw: SquadWithRounds,
    fg: Color,
    onEditNames: () -> Unit,
    onNoteClick: (NoteTarget) -> Unit,
) {
    val squad = sw.squad
    // Used as a placeholder for each blank call group, TM or TF value.
    val empty = stringResource(R.string.atemschutz_name_empty)
    Surface(shape = MaterialTheme.shapes.medium, tonalElevation = 2.dp) {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    squadTitle(squad),
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold,
                )
                FilledTonalIconButton(onClick = onEditNames) { Icon(Icons.Default.Edit, contentDescription = null) }
            }
            // Builds a single line such as "<call group label> 2  ·  <TM label> <empty>  ·  <TF
            // label> X" when TM is blank.
            Text(
                stringResource(R.string.atemschutz_rufgruppe) + " " + squad.rufgruppe.ifBlank { empty } +
                    "  ·  " + stringResource(R.string.atemschutz_tm_short) + " " + squad.tmDisplay.ifBlank { empty } +
                    "  ·  " + stringResource(R.string.atemschutz_tf_short) + " " + squad.tfDisplay.ifBlank { empty },
                style = MaterialTheme.typography.bodyMedium,
            )
            if (squad.noteText.isNotBlank()) {
                Text(stringResource(R.string.atemschutz_note) + ": " + squad.noteText, style = MaterialTheme.typography.bodyMedium, fontStyle = FontStyle.Italic)
            }
            // Both sections use the same foreground colour. Only the timeline gets the note-click
            // callback.
            AtemschutzSectionCard { ArchivedSquadSummary(sw, fg) }
            AtemschutzSectionCard { ArchivedSquadTimeline(sw, fg, onNoteClick) }
        }
    }
}

// Section content showing the summary block of an archived squad.
@Composable
private fun ArchivedSquadSummary(
    sw: SquadWithRounds,
    fg: Color,
) {
    SquadSummaryBlock(sw, fg)
}

// Section content showing the pressure timeline of an archived squad.
@Composable
private fun ArchivedSquadTimeline(
    sw: SquadWithRounds,
    fg: Color,
    onNoteClick: (NoteTarget) -> Unit,
) {
    PressureTimelineTable(
        sw.rounds,
        fg,
        queries = sw.queries,
        onOpenPressureNote = onNoteClick,
    )
}

/**
 * Mirrors the view model's export state as a dialog: progress while running, an error text on
 * failure, and save and share buttons once the PDF is ready.
 */
@Composable
private fun PdfExportDialog(vm: AtemschutzViewModel) {
    val state by vm.pdfExport.collectAsStateWithLifecycle()
    val context = LocalContext.current
    // The cast and the launcher registration come before the early return, because the launcher
    // has to be registered on every composition in the same order.
    val ready = state as? AtemschutzViewModel.PdfExportState.Ready
    val save = rememberLauncherForActivityResult(
        ActivityResultContracts.CreateDocument("application/pdf"),
    ) { uri -> if (uri != null) vm.savePdfTo(uri) }
    // A null state means no export is active, so no dialog is drawn.
    val exportState = state ?: return
    // While the export is running, neither an outside tap nor a close button can dismiss the
    // dialog; the close button is not shown at all.
    val running = exportState == AtemschutzViewModel.PdfExportState.Running
    AlertDialog(
        onDismissRequest = { if (!running) vm.closePdfExport() },
        confirmButton = {
            if (ready != null) Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                // Opens the system "create document" picker with the PDF's file name as the
                // suggestion. The chosen URI goes to `savePdfTo`.
                OutlinedButton(onClick = { save.launch(ready.pdf.fileName) }) {
                    Text(stringResource(R.string.atemschutz_pdf_save))
                }
                // Starts the share intent built by the exporter for the ready PDF, using the
                // composition's context.
                Button(onClick = { context.startActivity(EinsatzPdfExporter.shareIntent(ready.pdf)) }) {
                    Text(stringResource(R.string.atemschutz_pdf_share))
                }
            }
        },
        dismissButton = { if (!running) TextButton(onClick = vm::closePdfExport) { Text(stringResource(R.string.atemschutz_pdf_close)) } },
        title = { Text(stringResource(R.string.atemschutz_pdf_title)) },
        text = {
            when (exportState) {
                // While running, the dialog shows a spinner and no confirm buttons, because
                // `ready` is null.
                AtemschutzViewModel.PdfExportState.Running -> Row(horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.CenterVertically) {
                    CircularProgressIndicator()
                    Text(stringResource(R.string.atemschutz_pdf_running))
                }
                // On failure, only the error text and the close button are shown.
                AtemschutzViewModel.PdfExportState.Failed -> Text(stringResource(R.string.atemschutz_pdf_failed))
                is AtemschutzViewModel.PdfExportState.Ready -> Text(stringResource(R.string.atemschutz_pdf_ready, exportState.pdf.fileName))
            }
        },
        modifier = Modifier.atemschutzDialogWidth(560.dp),
        properties = atemschutzDialogProperties(),
    )
}

/** Dialog zum Bearbeiten von Name, Rufgruppe, TM, TF und Notiz eines archivierten Trupps. */
@Composable
private fun SquadNamesDialog(
    squad: SquadEntity,
    onDismiss: () -> Unit,
    onSave: (squadName: String, rufgruppe: String, tmDisplay: String, tfDisplay: String, noteText: String) -> Unit,
) {
    // All five fields are keyed by squad index, so opening the dialog for another squad starts
    // again from that squad's stored values instead of the previous edits.
    var name by rememberSaveable(squad.squadIndex) { mutableStateOf(squad.squadName) }
    var ruf by rememberSaveable(squad.squadIndex) { mutableStateOf(squad.rufgruppe) }
    var tm by rememberSaveable(squad.squadIndex) { mutableStateOf(squad.tmDisplay) }
    var tf by rememberSaveable(squad.squadIndex) { mutableStateOf(squad.tfDisplay) }
    var note by rememberSaveable(squad.squadIndex) { mutableStateOf(squad.noteText) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.atemschutz_edit_trupp, squadShortLabel(squad))) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // The squad index is passed to the shared name field together with the current
                // text.
                SquadNameField(name, { name = it }, squad.squadIndex)
                OutlinedTextField(
                    value = ruf,
                    onValueChange = { ruf = it },
                    label = { Text(stringResource(R.string.atemschutz_rufgruppe)) },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                OutlinedTextField(
                    value = tm,
                    onValueChange = { tm = it },
                    label = { Text(stringResource(R.string.atemschutz_tm)) },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                OutlinedTextField(
                    value = tf,
                    onValueChange = { tf = it },
                    label = { Text(stringResource(R.string.atemschutz_tf)) },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                // The squad note uses the shared note field with a squad-specific label.
                NoteField(note, { note = it }, stringResource(R.string.atemschutz_note_squad))
                // A fixed hint under the fields. The entries are not checked before saving.
                Text(
                    text = stringResource(R.string.atemschutz_archive_names_hint),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        },
        // Confirm button of the squad names dialog; saves the trimmed inputs.
        confirmButton = {
            Button(onClick = { onSave(name.trim(), ruf.trim(), tm.trim(), tf.trim(), note.trim()) }) {
                // Saving works even with blank fields: whitespace-only input reaches onSave as an empty
                // string, and no field is checked or rejected here.
                Text(stringResource(R.string.atemschutz_save))
            }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.atemschutz_cancel)) } },
        modifier = Modifier.atemschutzDialogWidth(560.dp),
        properties = atemschutzDialogProperties(),
    )
}

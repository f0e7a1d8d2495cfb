package de.obvatec.feuerwehr.atemschutz.ui

import android.app.Application
import android.net.Uri
import android.util.Log
import android.widget.Toast
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import de.obvatec.feuerwehr.atemschutz.R
import de.obvatec.feuerwehr.atemschutz.alarm.AlarmSoundPlayer
import de.obvatec.feuerwehr.atemschutz.alarm.AtemschutzNotifications
import de.obvatec.feuerwehr.atemschutz.alarm.PendingInAppAlert
import de.obvatec.feuerwehr.atemschutz.data.AlarmRulePreferences
import de.obvatec.feuerwehr.atemschutz.data.ArchivedSessionSummary
import de.obvatec.feuerwehr.atemschutz.data.AtemschutzRepository
import de.obvatec.feuerwehr.atemschutz.data.EventType
import de.obvatec.feuerwehr.atemschutz.data.MonitoringBoard
import de.obvatec.feuerwehr.atemschutz.data.isRunning
import de.obvatec.feuerwehr.atemschutz.data.local.PersonnelEntity
import de.obvatec.feuerwehr.atemschutz.data.local.SquadEntity
import de.obvatec.feuerwehr.atemschutz.domain.AlarmPolicyDefaults
import de.obvatec.feuerwehr.atemschutz.domain.PressureMilestone
import de.obvatec.feuerwehr.atemschutz.domain.PressurePlausibility
import de.obvatec.feuerwehr.atemschutz.domain.StartPressureRule
import de.obvatec.feuerwehr.atemschutz.export.EinsatzPdfExporter
import de.obvatec.feuerwehr.atemschutz.export.ExportedPdf
import de.obvatec.feuerwehr.atemschutz.ui.navigation.AtemschutzDestination
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Was den Alarmton steuert: offene Alarme und ob die App im Vordergrund ist. */
private data class AlarmAudible(val alerts: List<PendingInAppAlert>, val foreground: Boolean)

class AtemschutzViewModel(app: Application) : AndroidViewModel(app) {

    private val repo = AtemschutzRepository(app)

    /**
     * Eagerly started so board.value is current for non-UI callers like squadOf, even with no
     * collector.
     */
    val board: StateFlow<MonitoringBoard?> =
        repo.observeActiveBoard().stateIn(viewModelScope, SharingStarted.Eagerly, null)

    val personnel: StateFlow<List<PersonnelEntity>> =
        repo.personnelFlow().stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    val alarmPrefs: StateFlow<AlarmRulePreferences> =
        repo.preferences.alarmRulesFlow()
            .stateIn(
                viewModelScope, SharingStarted.Eagerly,
                AlarmRulePreferences(
                    AlarmPolicyDefaults.defaultReferenz,
                    AlarmPolicyDefaults.defaultRueckzugModus,
                ),
            )

    /** Offene manuelle Eingabe-Erinnerung; wird zur Wiederaufnahme im UI-Resume-Speicher abgelegt. */
    private val _pendingMilestonePrompt = MutableStateFlow<MilestonePrompt?>(null)
    val pendingMilestonePrompt: StateFlow<MilestonePrompt?> =
        _pendingMilestonePrompt.asStateFlow()

    /** Offene ausgelöste In-App-Alarme. */
    val pendingInAppAlerts: StateFlow<List<PendingInAppAlert>> =
        repo.pendingAlertsFlow().stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /** Der angezeigte Hauptbereich. */
    private val _destination = MutableStateFlow(AtemschutzDestination.MONITORING)
    val destination: StateFlow<AtemschutzDestination> = _destination.asStateFlow()

    val alarmSoundUri: StateFlow<String?> =
        repo.preferences.alarmSoundFlow().stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /** Maximaler Flaschendruck in bar (Vorgabe 300). */
    val maxCylinderBar: StateFlow<Int> =
        repo.preferences.maxCylinderBarFlow().stateIn(viewModelScope, SharingStarted.Eagerly, StartPressureRule.DEFAULT_MAX_BAR)

    private val _foreground = MutableStateFlow(false)

    /** Liste der archivierten Sitzungen. */
    val archivedSessions: StateFlow<List<ArchivedSessionSummary>> =
        repo.archivedSessionsFlow()
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /** Die aktuell vollständig geöffnete archivierte Sitzung (null = keine). */
    private val _openArchiveId = MutableStateFlow<Long?>(null)
    val openArchiveId: StateFlow<Long?> = _openArchiveId.asStateFlow()
    /**
     * flatMapLatest drops the previous session's observation when the id changes. A null id yields
     * a null board.
     */
    val openArchive: StateFlow<MonitoringBoard?> =
        _openArchiveId.flatMapLatest { id ->
            if (id == null) flowOf(null) else repo.observeClosedBoard(id)
        }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    /** Zustand des PDF-Exports. */
    sealed interface PdfExportState {
        data object Running : PdfExportState
        data class Ready(val pdf: ExportedPdf) : PdfExportState
        data object Failed : PdfExportState
    }

    private val _pdfExport = MutableStateFlow<PdfExportState?>(null)
    val pdfExport: StateFlow<PdfExportState?> = _pdfExport.asStateFlow()
    /**
     * The exporter is created on first use only.
     */
    private val pdfExporter by lazy { EinsatzPdfExporter(getApplication(), repo) }

    /** Meldet dem Alarmton-Player und dem ViewModel, ob die App im Vordergrund ist. */
    fun setForeground(visible: Boolean) {
        // The player's static foreground flag is set before the flow, so playback decisions inside
        // the player see the new state.
        AlarmSoundPlayer.setAppInForeground(visible)
        _foreground.value = visible
    }

    init {
        // Alarmton abhängig von offenen Alarmen, Vordergrundzustand und gewähltem Ton steuern.
        viewModelScope.launch {
            // Only the alert list and the foreground flag reach the collector. The tone URI only
            // triggers a recompute, and distinctUntilChanged drops it unless alerts or foreground
            // also changed, so choosing a new tone alone does not restart playback.
            combine(pendingInAppAlerts, _foreground, alarmSoundUri) { alerts, fg, _ ->
                AlarmAudible(alerts, fg)
            }.distinctUntilChanged().collect { audible ->
                if (audible.alerts.isNotEmpty() && audible.foreground) {
                    // The alarm sounds only while at least one alert is open and the app is in the
                    // foreground. Every other combination stops it, including an empty list after
                    // the last acknowledgement.
                    AlarmSoundPlayer.playAlarm(getApplication())
                } else {
                    AlarmSoundPlayer.stop()
                }
            }
        }
        // Start: Crash-Datei importieren, ggf. initialisieren, Start protokollieren,
        // verpasste Alarme nachholen, Alarme neu planen und die UI wiederherstellen.
        viewModelScope.launch(Dispatchers.IO) {
            AtemschutzNotifications.cancelResumeNotification(getApplication())
            repo.eventLog.importCrashFileAndPrune()
            repo.bootstrapIfNeeded()
            // This is null when no session is active, and APP_START is then logged without a
            // session.
            val sessionId = repo.dao.requireActiveSession()?.id
            repo.eventLog.log(EventType.APP_START, sessionId)
            repo.catchUpMissedAlarms()
            // The session is queried again here instead of reusing sessionId, so the steps above
            // can change the result. Without an active session nothing is rescheduled.
            repo.dao.requireActiveSession()?.let { repo.alarms.reschedule(it.id) }
            restoreUiState()
        }
    }

    fun setMaxCylinderBar(bar: Int) {
        viewModelScope.launch(Dispatchers.IO) { repo.preferences.setMaxCylinderBar(bar) }
    }

    /** Zu niedrige Startdrücke; nur beim Einsatzbeginn geprüft, sonst leer. */
    fun startPressureLow(prompt: MilestonePrompt, tmBar: Int, tfBar: Int): List<StartPressureRule.Low> {
        // Start pressures are checked only at BEGIN. maxCylinderBar.value is 300 until the stored
        // preference has loaded.
        if (prompt.milestone == PressureMilestone.BEGIN) {
            return StartPressureRule.check(tmBar, tfBar, maxCylinderBar.value)
        }
        return emptyList()
    }

    /**
     * Stellt nach einem App-Neustart die zuletzt gespeicherte Ansicht und einen noch nicht
     * abgeschlossenen manuellen Eintrag wieder her. Läuft ein Trupp, öffnet der Start das Monitoring.
     * Ist eine gespeicherte Erinnerung nicht mehr durchführbar, wird sie verworfen.
     */
    private suspend fun restoreUiState() {
        // board starts as null from stateIn, so this suspends until the repository delivers the
        // first active board. Everything below can then rely on a real session and squad list.
        val board = board.filterNotNull().first()
        val somethingRunning = board.squads.any { it.squad.isRunning }
        val stored = repo.uiResume.loadDestination()
            ?.let { name -> AtemschutzDestination.entries.firstOrNull { it.name == name } }
        // A running squad always wins over the stored view. A stored name that matches no current
        // enum entry becomes null and also falls back to MONITORING.
        _destination.value = when {
            somethingRunning -> AtemschutzDestination.MONITORING
            stored != null -> stored
            else -> AtemschutzDestination.MONITORING
        }

        val prompt = repo.uiResume.loadPrompt() ?: return
        val squad = board.squads.firstOrNull { it.squad.squadIndex == prompt.squadIndex }?.squad
        val sameSession = prompt.sessionId == board.session.id
        val matchingSquad = squad?.takeIf { sameSession }
        // A restored prompt survives only if it belongs to the current session, its squad still
        // exists, and the step is still possible. For a query this means the squad can still
        // record one. For a milestone it means the milestone can be stamped and is not stamped
        // yet.
        val stillSensible = matchingSquad != null && when (val milestone = prompt.milestone) {
            null -> PressureMilestone.canRecordQuery(matchingSquad)
            else -> milestone.canStamp(matchingSquad) && !milestone.isStamped(matchingSquad)
        }
        // A stale prompt is also removed from storage, so it is not offered again on the next
        // start.
        if (!stillSensible) {
            repo.uiResume.savePrompt(null)
            return
        }
        // This runs after the board has loaded. If the user opened a prompt in the meantime, that
        // one is kept and the stored one is not shown.
        if (_pendingMilestonePrompt.value == null) {
            _pendingMilestonePrompt.value = prompt
        }
        // Die Erinnerung gehört ins Monitoring — dorthin zurückspringen, damit sie wirklich erscheint.
        _destination.value = AtemschutzDestination.MONITORING
        // A query prompt has no milestone and is logged as "QUERY".
        repo.eventLog.log(
            EventType.RESTORED_PROMPT, prompt.sessionId, prompt.squadIndex, prompt.milestone?.name ?: "QUERY",
        )
    }

    /** Merkt sich die geöffnete Hauptansicht. */
    fun selectDestination(dest: AtemschutzDestination) {
        _destination.value = dest
        // The view switches in memory at once. Persisting runs asynchronously and only matters for
        // the next start.
        viewModelScope.launch(Dispatchers.IO) { repo.uiResume.saveDestination(dest.name) }
    }

    /**
     * Manuelle Eingabe-Erinnerung für [milestone] öffnen. Nur zulässige und noch nicht erledigte
     * Meilensteine öffnen sie. Eine bereits offene Erinnerung wird nicht überschrieben.
     */
    fun requestMilestone(sessionId: Long, squadIndex: Int, milestone: PressureMilestone) {
        // If the squad is not on the current board, nothing opens. A milestone that is not allowed
        // yet, or is already stamped, is ignored as well.
        val squad = squadOf(squadIndex) ?: return
        if (!milestone.canStamp(squad) || milestone.isStamped(squad)) return
        openPrompt(MilestonePrompt(
            sessionId = sessionId,
            squadIndex = squadIndex,
            milestone = milestone,
            stampTimeMillis = System.currentTimeMillis(),
        ))
    }

    /** Die Zwischenabfrage für [squadIndex] öffnen (Meilenstein-Feld bleibt leer). */
    fun requestQuery(sessionId: Long, squadIndex: Int) {
        val squad = squadOf(squadIndex) ?: return
        if (!PressureMilestone.canRecordQuery(squad)) return
        openPrompt(MilestonePrompt(
            sessionId = sessionId,
            squadIndex = squadIndex,
            milestone = null,
            stampTimeMillis = System.currentTimeMillis(),
        ))
    }

    /** Der Trupp mit [squadIndex] aus dem aktuellen Board, oder null. */
    private fun squadOf(squadIndex: Int): SquadEntity? =
        board.value?.squads?.firstOrNull { it.squad.squadIndex == squadIndex }?.squad

    /** Gemeinsamer Weg zum Öffnen einer Erinnerung (QUERY UND Meilenstein). */
    private fun openPrompt(prompt: MilestonePrompt) {
        // Eine bereits offene Erinnerung NICHT überschreiben.
        if (_pendingMilestonePrompt.value != null) return
        _pendingMilestonePrompt.value = prompt
        // Persistieren, damit die Erinnerung nach einem Neustart wiederhergestellt werden kann.
        viewModelScope.launch(Dispatchers.IO) { repo.uiResume.savePrompt(prompt) }
    }

    /** Die noch nicht bestätigten Feld-Entwürfe der offenen Erinnerung fortschreiben. */
    fun updatePromptDraft(tm: String, tf: String, note: String) {
        val cur = _pendingMilestonePrompt.value ?: return
        // Identical drafts return early, so repeated updates with the same text cause no write.
        if (cur.tmDraft == tm && cur.tfDraft == tf && cur.noteDraft == note) return
        val updated = cur.copy(tmDraft = tm, tfDraft = tf, noteDraft = note)
        _pendingMilestonePrompt.value = updated
        viewModelScope.launch(Dispatchers.IO) { repo.uiResume.savePrompt(updated) }
    }

    /** Erinnerung verwerfen und den gespeicherten Stand löschen. */
    fun dismissMilestonePrompt() {
        _pendingMilestonePrompt.value = null
        viewModelScope.launch(Dispatchers.IO) { repo.uiResume.savePrompt(null) }
    }

    /**
     * Nicht plausible Druckanstiege zur Uhrzeit der offenen manuellen Erinnerung
     * (Regeln in [PressurePlausibility]). Liefert beim Einsatzbeginn oder ohne passenden Trupp
     * eine LEERE Liste.
     */
    fun pressureRises(
        prompt: MilestonePrompt,
        tmBar: Int,
        tfBar: Int,
    ): List<PressurePlausibility.Rise> {
        // Beim Beginn gibt es keinen Vorgänger, gegen den geprüft werden könnte.
        if (prompt.milestone == PressureMilestone.BEGIN) return emptyList()
        // No matching squad on the current board means nothing to compare against, so the result
        // is empty.
        val squad = board.value?.squads?.firstOrNull { it.squad.squadIndex == prompt.squadIndex }
            ?: return emptyList()
        return PressurePlausibility.check(squad.rounds, squad.queries, prompt.stampTimeMillis, tmBar, tfBar)
    }

    /** Notiz einer Runde fortschreiben. */
    fun updateRoundNote(sessionId: Long, squadIndex: Int, roundIndex: Int, note: String) {
        viewModelScope.launch(Dispatchers.IO) {
            repo.updateRoundNote(sessionId, squadIndex, roundIndex, note)
        }
    }

    /** Freitext einer Zwischenabfrage fortschreiben. */
    fun updateQueryNote(id: Long, note: String) {
        viewModelScope.launch(Dispatchers.IO) { repo.updateQueryNote(id, note) }
    }

    /** Schreibt den Eintrag der offenen Erinnerung mit beiden Drücken. */
    fun confirmMilestonePressure(tmBar: Int, tfBar: Int) {
        // The prompt is read before the coroutine starts, so the entry is written for the prompt
        // open at confirmation time. It is cleared only after the repository call returns.
        val prompt = _pendingMilestonePrompt.value ?: return
        viewModelScope.launch(Dispatchers.IO) { confirmMilestonePressure(prompt, tmBar, tfBar) }
    }

    /**
     * Commits the pending prompt with the confirmed pressures: a prompt with a
     * milestone records that milestone, otherwise a pressure query is
     * recorded. Afterwards the resume marker and the pending prompt are cleared.
     */
    private suspend fun confirmMilestonePressure(
        prompt: MilestonePrompt,
        tmBar: Int,
        tfBar: Int,
    ) {
        // Inside this branch the milestone is known to be non-null and is passed on directly.
        if (prompt.milestone != null) {
            repo.recordMilestone(
                prompt.sessionId,
                prompt.squadIndex,
                prompt.milestone,
                tmBar,
                tfBar,
                prompt.stampTimeMillis,
                prompt.noteDraft,
            )
        } else {
            // A null milestone marks an interim query. That path also hands over the raw draft
            // texts.
            repo.logQueryFromMilestone(
                prompt.sessionId, prompt.squadIndex, prompt.stampTimeMillis, tmBar, tfBar,
                prompt.noteDraft, prompt.tmDraft, prompt.tfDraft,
            )
        }
        // Clearing runs only after the record call returns; if recording throws, the saved resume
        // prompt and the pending prompt both stay set.
        repo.uiResume.savePrompt(null)
        _pendingMilestonePrompt.value = null
    }

    /** Quittiert einen ausgelösten Alarm. */
    fun dismissInAppAlert(alert: PendingInAppAlert) {
        viewModelScope.launch(Dispatchers.IO) { repo.acknowledgeAlert(alert) }
    }

    /**
     * `true` nur für einen Zwischenabfrage-Alarm der aktiven Sitzung, dessen Trupp noch
     * eine Zwischenabfrage erfassen kann.
     */
    fun canEnterPressureFor(alert: PendingInAppAlert): Boolean {
        if (alert.type != PendingInAppAlert.Type.QUERY) return false
        val currentBoard = board.value ?: return false
        if (currentBoard.session.id != alert.sessionId) return false
        val squad = squadOf(alert.squadIndex) ?: return false
        return PressureMilestone.canRecordQuery(squad)
    }

    /** Alarm quittieren UND die Druckerfassung im Monitoring öffnen. */
    fun acknowledgeAndEnterPressure(alert: PendingInAppAlert) {
        // Acknowledgement runs asynchronously. requestQuery does nothing if another prompt is
        // already open, so the user then lands in Monitoring without a new prompt.
        dismissInAppAlert(alert)
        _destination.value = AtemschutzDestination.MONITORING
        requestQuery(alert.sessionId, alert.squadIndex)
    }

    fun setAlarmSound(uri: String?) {
        viewModelScope.launch(Dispatchers.IO) { repo.preferences.setAlarmSound(uri) }
    }

    /** Spielt den aktuell ausgewählten (oder vorbelegten) Alarmton zur Vorschau ab. */
    fun previewAlarmSound() {
        val app = getApplication<Application>()
        AlarmSoundPlayer.preview(app, AlarmSoundPlayer.resolveUri(app, alarmSoundUri.value))
    }

    /** Ersetzt einen ausgeschiedenen Trupp und meldet den Erfolg. */
    fun replaceEndedSquad(sessionId: Long, squadIndex: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            val ok = repo.replaceEndedSquad(sessionId, squadIndex)
            if (ok) {
                toast(getApplication<Application>().getString(R.string.atemschutz_replace_done))
            }
        }
    }

    /** Öffnet eine archivierte Sitzung vollständig und setzt den PDF-Export zurück. */
    fun openArchivedSession(id: Long?) {
        // Resetting the export state means a finished PDF of the previously opened session cannot
        // be saved under another one.
        _openArchiveId.value = id
        _pdfExport.value = null
    }

    /** Erzeugt das PDF einer Sitzung; ein bereits laufender Export wird nicht erneut gestartet. */
    fun exportPdf(sessionId: Long) {
        // The check and the set both run on the caller's thread before the coroutine starts. A
        // second call during a running export returns here.
        if (_pdfExport.value == PdfExportState.Running) return
        _pdfExport.value = PdfExportState.Running
        viewModelScope.launch {
            // Any exception from the export is logged and turned into null, which the next step
            // reports as Failed.
            val pdf = runCatching { pdfExporter.export(sessionId) }
                .onFailure { Log.e("AtemschutzPdf", "Export fehlgeschlagen", it) }
                .getOrNull()
            // The user left this session meanwhile; its PDF is not offered under another one.
            if (_openArchiveId.value != sessionId) return@launch
            _pdfExport.value = pdf
                ?.let { PdfExportState.Ready(it) }
                ?: PdfExportState.Failed
        }
    }

    /** Kopiert das erzeugte PDF an das vom Nutzer gewählte Ziel. */
    fun savePdfTo(target: Uri) {
        // Calls are ignored unless an export is Ready.
        val ready = _pdfExport.value as? PdfExportState.Ready ?: return
        viewModelScope.launch {
            val saved = pdfExporter.copyTo(ready.pdf, target)
            toast(getApplication<Application>().getString(
                if (saved) R.string.atemschutz_pdf_saved else R.string.atemschutz_pdf_save_failed,
            ))
        }
    }

    fun closePdfExport() { _pdfExport.value = null }

    /** Löscht eine archivierte Sitzung unwiderruflich. */
    fun deleteArchivedSession(id: Long) {
        // Closing the view first means openArchive does not keep observing a session that is being
        // deleted.
        if (_openArchiveId.value == id) _openArchiveId.value = null
        viewModelScope.launch(Dispatchers.IO) {
            repo.deleteArchivedSession(id)
            toast(getApplication<Application>().getString(R.string.atemschutz_archive_deleted))
        }
    }

    /**
     * Bearbeitet die Kopfdaten einer archivierten Sitzung nachträglich. Das Datum wird nicht
     * übergeben; die Änderung läuft über [AtemschutzRepository.updateSessionHeader].
     */
    fun updateArchivedHeader(
        sessionId: Long,
        incident: String,
        location: String,
        section: String,
        supervisor: String,
        note: String,
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            // Passing null for the date keeps the date out of this edit. The session id goes in
            // positionally after the supervisor.
            repo.updateSessionHeader(incident, location, section, supervisor, null, sessionId, note)
        }
    }

    /**
     * Ändert Rufgruppe, Truppmann, Truppführer, Notiz und Bezeichnung eines Trupps nachträglich
     * über das Repository.
     */
    fun updateSquadNames(
        sessionId: Long,
        squadIndex: Int,
        rufgruppe: String,
        tm: String,
        tf: String,
        note: String,
        squadName: String,
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            repo.updateSquadNames(sessionId, squadIndex, rufgruppe, tm, tf, note, squadName)
        }
    }

    /**
     * Callers run on Dispatchers.IO, but a Toast must be shown on the main thread.
     */
    private suspend fun toast(message: String) {
        withContext(Dispatchers.Main) {
            Toast.makeText(getApplication(), message, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * AlarmSoundPlayer is called statically, so playback would continue after this ViewModel goes
     * away without this stop.
     */
    override fun onCleared() {
        AlarmSoundPlayer.stop()
        super.onCleared()
    }

    fun persistHeader(
        incident: String,
        location: String,
        section: String,
        supervisor: String,
        dateMillis: Long?,
        note: String? = null,
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            repo.updateSessionHeader(incident, location, section, supervisor, dateMillis, note = note)
        }
    }

    fun setContrast(dark: Boolean) {
        viewModelScope.launch(Dispatchers.IO) { repo.setContrast(dark) }
    }

    fun updateSquad(squad: SquadEntity) {
        viewModelScope.launch(Dispatchers.IO) { repo.updateSquadRow(squad) }
    }

    fun addPerson(name: String, loeschgruppe: String = "") {
        viewModelScope.launch(Dispatchers.IO) { repo.addPerson(name, loeschgruppe) }
    }

    fun updatePerson(p: PersonnelEntity) {
        viewModelScope.launch(Dispatchers.IO) { repo.updatePerson(p) }
    }

    fun removePerson(p: PersonnelEntity) {
        viewModelScope.launch(Dispatchers.IO) { repo.removePerson(p) }
    }

    fun clearAllPersonnel() {
        viewModelScope.launch(Dispatchers.IO) { repo.deleteAllPersonnel() }
    }

    /**
     * Persistiert die Auslöseregeln UND plant die Alarme der laufenden Sitzung neu, damit die
     * neuen Regeln sofort gelten.
     */
    fun setAlarmRules(prefs: AlarmRulePreferences) {
        viewModelScope.launch(Dispatchers.IO) {
            repo.preferences.setAlarmRules(prefs)
            // Saving the rules happens first so the reschedule uses them. Without an active
            // session only the rules are saved.
            repo.dao.requireActiveSession()?.let { repo.alarms.reschedule(it.id) }
        }
    }

    fun rescheduleAlarmsForActiveSession() {
        viewModelScope.launch(Dispatchers.IO) {
            // The scheduler returns (alarms set, squads with an alarm). Zero squads selects the
            // "none" message. Otherwise both counts are formatted into the confirmation.
            val (schedulable, trupps) = repo.rescheduleActive()
            val app = getApplication<Application>()
            toast(
                if (trupps == 0) app.getString(R.string.atemschutz_reschedule_none)
                else app.getString(R.string.atemschutz_reschedule_done, trupps, schedulable)
            )
        }
    }

    fun archiveAndNewSession() {
        // Nicht abgeschlossene manuelle Eingabe sofort verwerfen.
        _pendingMilestonePrompt.value = null
        // The sound stops immediately instead of waiting for the pending-alert flow to empty after
        // archiving.
        AlarmSoundPlayer.stop()
        viewModelScope.launch(Dispatchers.IO) {
            repo.archiveAndStartNewMonitoring()
            toast(getApplication<Application>().getString(R.string.atemschutz_finish_done))
        }
    }
    // ── Haftungshinweis ──────────────────────

    /** Nutzer bestätigt den Hinweis → Bestätigung speichern. */
    fun acceptDisclaimer() {
        viewModelScope.launch(Dispatchers.IO) { repo.preferences.setDisclaimerAccepted() }
    }

    /** Bereits bestätigt? */
    suspend fun isDisclaimerAccepted(): Boolean = repo.preferences.isDisclaimerAccepted()

}

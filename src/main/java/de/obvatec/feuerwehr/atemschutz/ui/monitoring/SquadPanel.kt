package de.obvatec.feuerwehr.atemschutz.ui.monitoring

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Save
import androidx.compose.material3.Button
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import de.obvatec.feuerwehr.atemschutz.R
import de.obvatec.feuerwehr.atemschutz.data.SquadWithRounds
import de.obvatec.feuerwehr.atemschutz.data.local.PersonnelEntity
import de.obvatec.feuerwehr.atemschutz.data.squadShortLabel
import de.obvatec.feuerwehr.atemschutz.data.squadTitle
import de.obvatec.feuerwehr.atemschutz.domain.AbfrageReferenzZeitpunkt
import de.obvatec.feuerwehr.atemschutz.ui.AtemschutzViewModel
import de.obvatec.feuerwehr.atemschutz.ui.theme.AtemschutzColors
import de.obvatec.feuerwehr.atemschutz.ui.theme.AtemschutzDimens
import de.obvatec.feuerwehr.atemschutz.ui.theme.AtemschutzSectionCard
import de.obvatec.feuerwehr.atemschutz.ui.theme.AtemschutzSectionTitle
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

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
    val squad = sw.squad
    // A squad counts as ended as soon as an end time is stored.
    val ended = squad.millisEnd != null
    val squadIndex = squad.squadIndex
    // Each field is keyed by session and squad, so edits survive recreation but start fresh from
    // the stored squad when another squad is shown. Edits stay local until saved.
    val name = rememberSaveable(sessionId, squadIndex) { mutableStateOf(squad.squadName) }
    val ruf = rememberSaveable(sessionId, squadIndex) { mutableStateOf(squad.rufgruppe) }
    val tm = rememberSaveable(sessionId, squadIndex) { mutableStateOf(squad.tmDisplay) }
    val tf = rememberSaveable(sessionId, squadIndex) { mutableStateOf(squad.tfDisplay) }
    // A null limit is shown as an empty field.
    val zb = rememberSaveable(sessionId, squadIndex) { mutableStateOf(squad.zielBar?.toString().orEmpty()) }
    val rb = rememberSaveable(sessionId, squadIndex) { mutableStateOf(squad.rueckBar?.toString().orEmpty()) }
    val rm = rememberSaveable(sessionId, squadIndex) { mutableStateOf(squad.rueckNachMin?.toString().orEmpty()) }
    val am = rememberSaveable(sessionId, squadIndex) { mutableStateOf(squad.abfrageMin?.toString().orEmpty()) }
    // Eingabefelder an geänderte Werte des Trupps angleichen.
    LaunchedEffect(
        squad.squadName, squad.rufgruppe, squad.tmDisplay, squad.tfDisplay,
        squad.zielBar, squad.rueckBar, squad.rueckNachMin, squad.abfrageMin,
    ) {
        // Any change to one of the keyed squad values overwrites all fields, so unsaved edits in
        // the others are lost too.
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
    // An ended squad gets its own border color. Active ones keep a faint red so the state is
    // visible at a glance.
    val panelBorder = if (ended) AtemschutzColors.squadEnded else AtemschutzColors.feuerwehrRot.copy(alpha = 0.35f)
    Surface(
        modifier = modifier,
        shape = panelShape,
        tonalElevation = 2.dp,
        border = BorderStroke(2.dp, panelBorder),
    ) {
        // The column fills the panel height and scrolls once the sections are taller than it.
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
                // This gets the same am state as the limits section, so it sees unsaved edits of
                // that field.
                SquadPanelLiveSection(
                    rounds = sw,
                    zeitpunkt = abfragenReferenz,
                    clockEpochMs = clockEpochMs,
                    foregroundColor = fg,
                    am = am,
                )
            }

            // An ended squad is offered a replacement instead of time stamps.
            if (ended) {
                val squadLabel = squadShortLabel(squad)
                // Remembered per session and squad, so the button keeps the same lambda across
                // recompositions.
                val onReplace = remember(vm, sessionId, squadIndex) {
                    { vm.replaceEndedSquad(sessionId, squadIndex) }
                }
                ReplaceSquadButton(text = squadLabel, onClick = onReplace)
            } else {
                AtemschutzSectionTitle(
                    title = stringResource(R.string.atemschutz_section_stamps),
                    caption = stringResource(R.string.atemschutz_section_stamps_hint),
                )
                AtemschutzSectionCard {
                    SquadPanelStampsSection(
                        sessionId = sessionId,
                        squadIndex = squadIndex,
                        squad = squad,
                        model = vm,
                        rounds = sw,
                    )
                }
            }

            AtemschutzSectionTitle(title = stringResource(R.string.atemschutz_section_crew))
            AtemschutzSectionCard {
                SquadPanelCrewSection(
                    name = name,
                    squadIndex = squadIndex,
                    ruf = ruf,
                    tf = tf,
                    personnel = personnel,
                    excludedNames = excludedNames,
                    tm = tm,
                )
            }

            AtemschutzSectionTitle(title = stringResource(R.string.atemschutz_section_limits))
            AtemschutzSectionCard {
                SquadPanelLimitsSection(zb = zb, rb = rb, rm = rm, am = am)
            }

            AtemschutzSectionTitle(title = stringResource(R.string.atemschutz_pressure_time_cols))
            AtemschutzSectionCard {
                SquadPanelTimesSection(rounds = sw, foregroundColor = fg)
            }
            // The field states are read when the button is clicked, not when the lambda is
            // created. Keying on squad makes copy start from the current stored record.
            val onSave = remember(vm, squad, name, ruf, tm, tf, zb, rb, rm, am) {
                {
                    // Text is trimmed. Numbers that are blank or don't parse become null, so
                    // clearing a field removes that limit.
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
    androidx.compose.foundation.layout.Row(
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // No content description, since the text next to it already names the action.
        androidx.compose.material3.Icon(
            imageVector = Icons.Default.Save,
            contentDescription = null,
        )
        Text(
            text = stringResource(R.string.atemschutz_save),
            fontWeight = FontWeight.SemiBold,
        )
    }
}

private const val LabelWeight = 1.15f

private const val TimeWeight = 0.75f

/**
 * Times always use this zone, whatever the device zone is. Summer and winter time follow from the
 * zone rules.
 */
private val ZoneBerlin: ZoneId = ZoneId.of("Europe/Berlin")

/**
 * The zone is needed because an Instant carries none. Without it, formatting an Instant throws.
 */
private val HmSs = DateTimeFormatter.ofPattern("HH:mm:ss").withZone(ZoneBerlin)

/** Breite der Zettel-Slots. */
internal val NoteSlotWidth: Dp = 20.dp

private val Hm = DateTimeFormatter.ofPattern("HH:mm").withZone(ZoneBerlin)

/**
 * A null time gives an empty string. For example, 0 ms formats as 01:00:00, because Berlin was at
 * UTC+1 then.
 */
internal fun fmtClock(ms: Long?): String =
    ms?.let { HmSs.format(Instant.ofEpochMilli(it)) }.orEmpty()

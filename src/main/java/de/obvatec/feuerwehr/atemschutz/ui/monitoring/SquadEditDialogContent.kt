package de.obvatec.feuerwehr.atemschutz.ui.monitoring

import androidx.compose.material3.Button
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import de.obvatec.feuerwehr.atemschutz.data.local.SquadEntity

import kotlin.Unit
import kotlin.jvm.functions.Function2
import kotlin.text.trim
import kotlin.text.toIntOrNull

private class SquadEditDialogContent(
    private val onSave: (SquadEntity) -> Unit,
    private val nameState: MutableState<String>,
    private val rufState: MutableState<String>,
    private val tmState: MutableState<String>,
    private val tfState: MutableState<String>,
    private val zbState: MutableState<String>,
    private val rbState: MutableState<String>,
    private val rmState: MutableState<String>,
    private val amState: MutableState<String>,
    private val noteState: MutableState<String>,
    private val squad: SquadEntity,
) : Function2<Composer?, Int, Unit> {
    override fun invoke(
        composer: Composer?,
        changed: Int,
    ) {
        // Keyed on every captured value, so the handler is rebuilt only when a state holder,
        // onSave or squad changes. It reads each .value at click time, so typing needs no new
        // lambda.
        val onClick: () -> Unit =
            remember(
                onSave,
                nameState,
                rufState,
                tmState,
                tfState,
                zbState,
                rbState,
                rmState,
                amState,
                noteState,
                squad,
            ) {
                {
                    // Text fields are trimmed. Counts use toIntOrNull without trimming, so blank,
                    // non-numeric or space-padded input saves null. Fields not listed keep squad's
                    // values.
                    onSave(
                        squad.copy(
                            name = nameState.value.trim(),
                            rufzeichen = rufState.value.trim(),
                            technischerMelder = tmState.value.trim(),
                            telefon = tfState.value.trim(),
                            zusatzBeatmung = zbState.value.toIntOrNull(),
                            rauchbringer = rbState.value.toIntOrNull(),
                            rauchmelder = rmState.value.toIntOrNull(),
                            ausatemmasken = amState.value.toIntOrNull(),
                            notes = noteState.value.trim(),
                        ),
                    )
                }
            }
        Button(
            onClick = onClick,
            content = ComposableSingletons.TabletSquadColumnKt.lambda1FeatureAtemschutzRelease,
        )
    }
}

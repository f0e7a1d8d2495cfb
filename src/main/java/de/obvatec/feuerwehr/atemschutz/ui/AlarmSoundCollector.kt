package de.obvatec.feuerwehr.atemschutz.ui

import android.app.Application

import de.obvatec.feuerwehr.atemschutz.alarm.AlarmSoundPlayer

import kotlinx.coroutines.flow.FlowCollector

/**
 * Drives the in-app alarm sound off a collected triple: the alarm loop runs
 * only while an alert is pending AND the full-screen alarm is enabled,
 * otherwise the sound is stopped.
 */
internal class AlarmSoundCollector(private val model: AtemschutzViewModel) :
    FlowCollector<Triple<Boolean, Boolean, String>> {
    /**
     * Each emission is judged afresh, so a tone change while an alert is pending reaches startLoop
     * with the newly resolved URI.
     */
    override suspend fun emit(value: Triple<Boolean, Boolean, String>) {
        val (hasAlert, fullScreenAlarm, tone) = value
        if (hasAlert && fullScreenAlarm) {
            AlarmSoundPlayer.startLoop(
                model.getApplication<Application>(),
                AlarmSoundPlayer.resolveUri(model.getApplication<Application>(), tone),
            )
        } else {
            // Clearing the last alert or turning off the full-screen alarm both end up here and
            // silence a running loop.
            AlarmSoundPlayer.stop()
        }
    }
}

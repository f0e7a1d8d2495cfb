package de.obvatec.feuerwehr.atemschutz.alarm

import android.content.Context

import de.obvatec.feuerwehr.atemschutz.data.AtemschutzRepository

/**
 * Nach einem Geräte-Neustart: Wecker sind nicht persistent ⇒ die Alarme der aktiven Sitzung
 * neu planen.
 */
suspend fun rescheduleActiveSessionAlarmsAfterBoot(applicationContext: Context) {
    val repo = AtemschutzRepository(applicationContext)
    // Without an active session there is nothing to reschedule.
    val s = repo.dao.requireActiveSession() ?: return
    repo.alarms.reschedule(s.id)
}

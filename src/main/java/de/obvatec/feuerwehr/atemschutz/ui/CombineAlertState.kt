package de.obvatec.feuerwehr.atemschutz.ui

import de.obvatec.feuerwehr.atemschutz.alarm.PendingInAppAlert

/**
 * Combines the pending in-app alerts, the full-screen alarm setting and the
 * alarm tone into one `(hasAlert, fullScreenAlarm, alarmTone)` triple.
 */
internal fun combineAlertState(
    inApp: List<PendingInAppAlert>,
    fullScreenAlarm: Boolean,
    alarmTone: String,
): Triple<Boolean, Boolean, String> = Triple(inApp.isNotEmpty(), fullScreenAlarm, alarmTone)

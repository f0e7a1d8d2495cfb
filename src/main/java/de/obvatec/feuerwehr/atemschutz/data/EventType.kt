/*
 * Lists the event kinds; EventLog stores each constant's name as the event type text.
 */
package de.obvatec.feuerwehr.atemschutz.data

/** Typen der protokollierten Ereignisse. */
enum class EventType {
    APP_START,
    STAMP,
    QUERY,
    ALARM_FIRED,
    ALARM_MISSED,
    ALERT_ACK,
    SQUAD_EDIT,
    SESSION_ARCHIVE,
    CRASH,
    BOOT,
    RESTORED_PROMPT,
    START_PRESSURE_ACK
}

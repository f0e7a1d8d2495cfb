package de.obvatec.feuerwehr.atemschutz.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.produceState
import kotlinx.coroutines.delay
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/**
 * Wall clock in epoch millis that ticks on each full second, so every caller on screen shows the
 * same second.
 */
@Composable
fun rememberEpochClockMs(): Long =
    produceState(System.currentTimeMillis()) {
        while (true) {
            delay(1000L - System.currentTimeMillis() % 1000L)
            value = System.currentTimeMillis()
        }
    }.value

/**
 * First query slot strictly after [nowEpochMs]: base + n × interval, the same slots the alarm
 * scheduler sets. The base comes from queryBaseMillis(queryAnchorEpochMillis(...), lastQuery).
 */
fun computeNextAbfrageFireEpochMs(nowEpochMs: Long, queryBaseMillis: Long, intervalMinutes: Int): Long {
    val periodMs = intervalMinutes.toLong() * 60L * 1000L
    if (queryBaseMillis > nowEpochMs) return queryBaseMillis
    return queryBaseMillis + ((nowEpochMs - queryBaseMillis) / periodMs + 1) * periodMs
}

/** Duration as HH:MM:SS; negative durations show as 00:00:00. */
fun formatHhMmSs(millis: Long): String {
    val s = millis.coerceAtLeast(0L) / 1000L
    return "%02d:%02d:%02d".format(s / 3600, s / 60 % 60, s % 60)
}

/** Countdown as MM:SS, or H:MM:SS from one hour on; seconds are rounded up. */
fun formatCountdownMmSsOrHms(millis: Long): String {
    val s = (millis.coerceAtLeast(0L) + 999L) / 1000L
    return if (s < 3600) {
        "%02d:%02d".format(s / 60, s % 60)
    } else {
        "%d:%02d:%02d".format(s / 3600, s / 60 % 60, s % 60)
    }
}

private val WallClock = DateTimeFormatter.ofPattern("HH:mm:ss").withZone(ZoneId.of("Europe/Berlin"))

/** Time of day as HH:mm:ss in Berlin time, like the other clock times of the app. */
fun formatWallClock(epochMs: Long): String = WallClock.format(Instant.ofEpochMilli(epochMs))

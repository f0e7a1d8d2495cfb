/*
 * Pairs a session id with an integer count n, without Room annotations.
 */
package de.obvatec.feuerwehr.atemschutz.data.local

data class SessionSquadCount(val sessionId: Long, val n: Int)

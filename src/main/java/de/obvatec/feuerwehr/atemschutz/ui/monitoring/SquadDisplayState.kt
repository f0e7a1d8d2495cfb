package de.obvatec.feuerwehr.atemschutz.ui.monitoring

/** Anzeigezustand eines Trupps. */
private enum class SquadDisplayState { READY, ACTIVE, RETREAT, ENDED }

@file:JvmName("RuntimeStateKt")

package de.obvatec.feuerwehr.atemschutz.data

import de.obvatec.feuerwehr.atemschutz.data.local.SquadEntity

/** Ob ein Trupp gerade laeuft (Start gesetzt, noch kein Ende). */
val SquadEntity.isRunning: Boolean get() = millisBegin != null && millisEnd == null

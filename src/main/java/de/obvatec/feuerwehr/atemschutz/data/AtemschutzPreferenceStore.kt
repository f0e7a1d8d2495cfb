package de.obvatec.feuerwehr.atemschutz.data

import android.content.Context
import androidx.datastore.preferences.preferencesDataStore

/**
 * Top-level delegate keeps one DataStore for this file per process; a second instance on the same
 * file fails.
 */
private val Context.dataStoreAtemschutz by preferencesDataStore(name = "atemschutz_prefs")

package de.obvatec.feuerwehr.atemschutz.export

import androidx.core.content.FileProvider

/**
 * Eigene `FileProvider`-Unterklasse für Atemschutz-PDF-Exporte; erbt das Verhalten von
 * `androidx.core.content.FileProvider` unverändert.
 */
class AtemschutzFileProvider : FileProvider()

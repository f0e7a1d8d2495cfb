package de.obvatec.feuerwehr.atemschutz.export

import android.net.Uri
import java.io.File

/** Ein für Sharing/Export bereitgestellter Report: Cache-Datei + Anzeigename + FileProvider-URI. */
data class ExportedPdf(val file: File, val fileName: String, val uri: Uri)

package de.obvatec.feuerwehr.atemschutz.ui.archive

import de.obvatec.feuerwehr.atemschutz.data.ArchivedSessionSummary

internal class ArchiveItemContentType(
    private val contentType: (ArchivedSessionSummary) -> Any?,
    private val items: List<ArchivedSessionSummary>,
) : (Int) -> Any? {
    /**
     * Looks up the content type of the item at index. The index must be within items.
     */
    override fun invoke(index: Int) = contentType(items[index])
  }

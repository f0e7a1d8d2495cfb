package de.obvatec.feuerwehr.atemschutz.ui.archive

import de.obvatec.feuerwehr.atemschutz.data.ArchivedSessionSummary

internal class ArchiveItemKey(
    private val key: (ArchivedSessionSummary) -> Any,
    private val items: List<ArchivedSessionSummary>,
) : (Int) -> Any {
    /**
     * Looks up the key of the item at index. The index must be within items.
     */
    override fun invoke(index: Int) = key(items[index])
  }

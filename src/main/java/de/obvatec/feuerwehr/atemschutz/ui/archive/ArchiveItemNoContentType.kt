package de.obvatec.feuerwehr.atemschutz.ui.archive

// Default content type for archive list items: none.
internal object ArchiveItemNoContentType : (Any?) -> Nothing? {
    /**
     * Returns null for every item, so no item gets its own content type.
     */
    override fun invoke(item: Any?): Nothing? = null
  }

package de.obvatec.feuerwehr.atemschutz.ui.archive

/**
 * Looks up the item at index and returns its content type; out-of-range indices throw.
 */
internal class ArchiveDetailItemsContentType(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}

package de.obvatec.feuerwehr.atemschutz.ui.archive

/**
 * Turns a per-item key into an index-based one; index must lie within items.
 */
internal class ArchiveDetailItemsKey(private val key: (Any?) -> Any, private val items: List<Any?>) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}

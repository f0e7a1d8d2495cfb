package de.obvatec.feuerwehr.atemschutz.ui.archive

/**
 * Maps every item to null, whatever its value or type.
 */
internal object ArchiveDetailItemsDefault : (Any?) -> Nothing? {
    override fun invoke(it: Any?) = null
}

package de.obvatec.feuerwehr.atemschutz.ui

// Default content type for list items: none for every item.
object PersonnelListDefaultKey : (Any?) -> Any? {
    /**
     * A single shared instance, so passing it gives an equal lambda on every call.
     */
    override fun invoke(item: Any?): Any? = null
}

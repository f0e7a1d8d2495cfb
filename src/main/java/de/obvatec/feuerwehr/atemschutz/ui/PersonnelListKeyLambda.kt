package de.obvatec.feuerwehr.atemschutz.ui

import de.obvatec.feuerwehr.atemschutz.data.local.PersonnelEntity

/**
 * Looks up the key of the item at a list index; the index must lie within items, or the lookup
 * throws.
 */
class PersonnelListKeyLambda(
    private val key: (PersonnelEntity) -> Any,
    private val items: List<PersonnelEntity>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}

package de.obvatec.feuerwehr.atemschutz.ui

import de.obvatec.feuerwehr.atemschutz.data.local.PersonnelEntity

/**
 * Same index lookup as the key lambda; a null result means the item has no content type.
 */
class PersonnelListContentTypeLambda(
    private val contentType: (PersonnelEntity) -> Any?,
    private val items: List<PersonnelEntity>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}

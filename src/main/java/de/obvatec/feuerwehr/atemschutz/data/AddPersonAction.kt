/*
 * Adds one person to the personnel list. It trims the name and Löschgruppe, skips blank names, and
 * sorts the new row after the current highest sort order.
 */
package de.obvatec.feuerwehr.atemschutz.data

import de.obvatec.feuerwehr.atemschutz.data.local.PersonnelEntity

internal class AddPersonAction(
    private val repository: AtemschutzRepository,
    private val displayNameRaw: String,
    private val loeschgruppeRaw: String,
) {
    suspend operator fun invoke() {
        val name = displayNameRaw.trim()
        if (name.isBlank()) return
        // Example: if the highest sortOrder is 4, the new person gets 5.
        val nextSort = repository.dao.maxPersonnelSort() + 1
        repository.dao.insertPerson(
            PersonnelEntity(
                displayName = name,
                sortOrder = nextSort,
                loeschgruppe = loeschgruppeRaw.trim(),
            ),
        )
    }
}

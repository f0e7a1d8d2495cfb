/*
 * Searches, groups and suggests personnel entries, folding case with the German locale. A query is
 * split on whitespace, and an entry matches only when every term occurs in its display name joined
 * with its group. apply adds an optional group filter and a sort, and nameSuggestions first
 * removes excluded names.
 */
package de.obvatec.feuerwehr.atemschutz.domain

import de.obvatec.feuerwehr.atemschutz.data.local.PersonnelEntity
import java.util.Locale

object PersonnelFilter {
    data class NameSuggestions(
        val matches: List<PersonnelEntity>,
        val exactMatch: Boolean
    )

    /**
     * Keeps the first spelling of each group ignoring case, so " Nord" then "nord" gives only
     * "Nord"; blank groups are dropped.
     */
    fun groups(personnel: List<PersonnelEntity>): List<String> =
        personnel.map { it.loeschgruppe.trim() }
            .filter { it.isNotEmpty() }
            .distinctBy { it.lowercase(Locale.GERMANY) }
            .sortedBy { it.lowercase(Locale.GERMANY) }

    fun nameSuggestions(
        personnel: List<PersonnelEntity>,
        excludedNames: Set<String>,
        value: String
    ): NameSuggestions {
        // Excluded names are compared after trimming, but an entry whose name equals value exactly
        // always stays available.
        val available = personnel.filter { it.displayName == value || it.displayName.trim() !in excludedNames }
        val exactMatch = available.any { it.displayName == value }
        // An exact match disables term filtering, so all available entries are suggested.
        val terms = if (exactMatch) {
            emptyList()
        } else {
            value.trim().lowercase(Locale.GERMANY).split(Regex("\\s+")).filter(String::isNotEmpty)
        }
        val matches = available.filter { person ->
            terms.all { term ->
                "${person.displayName} ${person.loeschgruppe}".lowercase(Locale.GERMANY).contains(term)
            }
        }
        return NameSuggestions(matches, exactMatch)
    }

    fun apply(
        personnel: List<PersonnelEntity>,
        query: String,
        group: String?
    ): List<PersonnelEntity> {
        val terms = query.trim().lowercase(Locale.GERMANY)
            .split(Regex("\\s+")).filter(String::isNotEmpty)
        // Groups are compared trimmed and ignoring case; a blank query yields no terms, so every
        // entry in the group passes. Blank groups sort last.
        return personnel
            .filter { group == null || it.loeschgruppe.trim().equals(group, ignoreCase = true) }
            .filter { person ->
                terms.isEmpty() || terms.all { term ->
                    "${person.displayName} ${person.loeschgruppe}".lowercase(Locale.GERMANY).contains(term)
                }
            }
            .sortedWith(
                compareBy<PersonnelEntity> { it.loeschgruppe.isBlank() }
                    .thenBy { it.loeschgruppe.lowercase(Locale.GERMANY) }
                    .thenBy { it.displayName.lowercase(Locale.GERMANY) }
            )
    }
}

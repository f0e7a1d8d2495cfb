/*
 * Tests PersonnelFilter on PersonnelEntity values built by p, all with sort order 0 and with
 * groups differing in case and trailing spaces. groups trims groups, folds case and drops
 * duplicates. apply needs every search term in the name or group and takes an optional group
 * filter. nameSuggestions leaves out names used elsewhere unless the typed text matches one
 * exactly.
 */
package de.obvatec.feuerwehr.atemschutz.domain

import de.obvatec.feuerwehr.atemschutz.data.local.PersonnelEntity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Personnel search, group filter and the name suggestions of the squad fields. */
class DomainPersonnelFilterTest {
    private fun p(name: String, group: String = "") = PersonnelEntity(displayName = name, sortOrder = 0, loeschgruppe = group)
    /**
     * "LG Süd " and "lg süd" count as one group; Anna has none.
     */
    private val people = listOf(p("Max Muster", "LG Süd "), p("Anna Ohne"), p("Bernd Berg", "lg süd"), p("Carla Muster", "LG Nord"))

    @Test
    fun groupsAreTrimmedDistinctIgnoringCaseAndSorted() {
        assertEquals(listOf("LG Nord", "LG Süd"), PersonnelFilter.groups(people))
    }

    @Test
    fun searchNeedsEveryTermInNameOrGroupAndSortsUngroupedLast() {
        // A blank search keeps everyone: grouped people sorted by group, Nord before Süd, and
        // ungrouped Anna last.
        assertEquals(listOf("Carla Muster", "Bernd Berg", "Max Muster", "Anna Ohne"), PersonnelFilter.apply(people, "  ", null).map { it.displayName })
        assertEquals(listOf("Max Muster"), PersonnelFilter.apply(people, "muster SÜD", null).map { it.displayName })
        assertEquals(listOf("Bernd Berg", "Max Muster"), PersonnelFilter.apply(people, "", "LG SÜD").map { it.displayName })
    }

    @Test
    fun suggestionsLeaveOutNamesUsedElsewhereButKeepTheCurrentOne() {
        val list = people + p(" Dora Dach ")
        // Max is in use elsewhere, so only Carla matches "muster"; Dora's padded name still
        // matches the used set.
        val typed = PersonnelFilter.nameSuggestions(list, setOf("Max Muster", "Dora Dach"), "muster")
        assertEquals(listOf("Carla Muster"), typed.matches.map { it.displayName })
        assertFalse(typed.exactMatch)
        // The field's own value is an exact match: it stays, and all other free names are offered.
        val exact = PersonnelFilter.nameSuggestions(list, setOf("Max Muster", "Dora Dach"), "Max Muster")
        assertTrue(exact.exactMatch)
        assertEquals(listOf("Max Muster", "Anna Ohne", "Bernd Berg", "Carla Muster"), exact.matches.map { it.displayName })
    }
}

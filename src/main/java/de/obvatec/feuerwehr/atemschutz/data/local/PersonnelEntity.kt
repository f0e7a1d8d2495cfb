/*
 * Maps each row of the Room table personnel; an id of 0 lets Room generate the key on insert.
 */
package de.obvatec.feuerwehr.atemschutz.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "personnel")
data class PersonnelEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val displayName: String,
    val sortOrder: Int,
    val loeschgruppe: String = "",
)

/*
 * Identifies a practice by drill_pk. Equality, hash and ordering all use only drill_pk, so date,
 * delete and new never make two instances differ.
 */
package com.qualelia.footballsession.model

import java.util.Date

data class PracticeId(
    var drill_pk: Int = -1,
    var date: Date = Date(1L),
    var delete: Boolean = false,
    var new: Boolean = true
) : Comparable<PracticeId> {
    override fun compareTo(other: PracticeId): Int {
        // Swapped operands give descending drill_pk order, so 7 sorts before 3.
        return other.drill_pk.compareTo(drill_pk)
    }

    override fun equals(other: Any?): Boolean {
        return (other as PracticeId).drill_pk == drill_pk
    }

    override fun hashCode(): Int {
        // Returns the key itself, which keeps it consistent with equals.
        return drill_pk
    }

    override fun toString(): String {
        val builder = StringBuilder("PracticeId(pk=")
        builder.append(drill_pk)
            .append(", date=")
            .append(date)
            .append(", delete=")
            .append(delete)
            .append(')')
        return builder.toString()
    }
}

/*
 * A phase of play with a title and short and long hints. Equality and hashing use pk, but sorting
 * uses title, so phases with different pk and the same title compare as 0.
 */
package com.qualelia.footballsession.model

import java.util.Objects

class Phase: Comparable<Phase> {
    var pk: Int = 0
    var title: String? = null
    var short_hint: String? = null
    var long_hint: String? = null

    /**
     * Shows the title, or an empty string when it is null.
     */
    override fun toString(): String {
        return title ?: ""
    }

    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true
        else if (other is Phase) {
            return pk == other.pk
        }
        return false
    }

    override fun hashCode(): Int {
        return Objects.hash(pk)
    }

    /**
     * Sorts by title, ignoring case; a null title comes first.
     */
    override fun compareTo(other: Phase): Int {
        return nullsFirst(String.CASE_INSENSITIVE_ORDER).compare(title, other.title)
    }
}

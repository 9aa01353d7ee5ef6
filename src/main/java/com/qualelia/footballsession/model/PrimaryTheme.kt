/*
 * Holds a primary theme whose equality and hash follow pk but whose natural order follows title.
 * Two themes with the same title therefore compare as 0, yet stay unequal when their pk values
 * differ.
 */
package com.qualelia.footballsession.model

import java.util.Objects

class PrimaryTheme : Comparable<PrimaryTheme> {
    var pk: Int = 0
    var title: String? = null

    override fun toString(): String {
        return title ?: ""
    }

    /**
     * Sorts alphabetically by title; a null title comes first.
     */
    override fun compareTo(other: PrimaryTheme): Int {
        return compareValues(title, other.title)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as PrimaryTheme
        if (pk != other.pk) return false
        return true
    }

    override fun hashCode(): Int {
        return Objects.hash(pk)
    }
}

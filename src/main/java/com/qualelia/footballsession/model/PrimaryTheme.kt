package com.qualelia.footballsession.model

import java.util.Objects

class PrimaryTheme : Comparable<PrimaryTheme> {
    var pk: Int = 0
    var title: String? = null

    override fun toString(): String {
        return title ?: ""
    }

    /**
     * Sorts alphabetically by title. If either title is null the result is -1, whichever side is
     * null.
     */
    override fun compareTo(other: PrimaryTheme): Int {
        return if (title != null && other.title != null) {
            title!!.compareTo(other.title!!)
        } else -1
    }

    /**
     * Equality uses only pk, while ordering uses title.
     */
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

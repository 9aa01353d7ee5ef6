/*
 * Holds a position as a key and a display title. Identity rests on pk alone, so equals and
 * hashCode both use it and ignore title.
 */
package com.qualelia.footballsession.model

import java.util.Objects

data class Position (
    var pk : Int = 0,
    var title : String? = null
) {
    /**
     * A null title shows as an empty string.
     */
    override fun toString(): String {
        return title ?: ""
    }
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Position
        if (pk != other.pk) return false
        return true
    }

    override fun hashCode(): Int {
        return Objects.hash(pk)
    }
}

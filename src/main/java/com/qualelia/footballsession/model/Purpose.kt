/*
 * Holds a purpose as a key and a title. equals and hashCode use only pk, and toString shows the
 * title or an empty string.
 */
package com.qualelia.footballsession.model

import java.util.Objects

class Purpose {
    var pk = 0
    var title: String? = null
    override fun toString(): String {
        return title ?: ""
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Purpose
        if (pk != other.pk) return false
        return true
    }

    override fun hashCode(): Int {
        return Objects.hash(pk)
    }
}

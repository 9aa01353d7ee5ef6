/*
 * A focus area linked to a primary theme by id and by object; equality and hashing use only pk, so
 * sets treat any two entries with the same pk as duplicates.
 */
package com.qualelia.footballsession.model

import java.util.Objects

class FocusArea {
    var pk: Int = 0
    var title: String? = null
    var primary_theme: Int? = null
    var primary_theme_: PrimaryTheme? = null

    override fun toString(): String {
        return title ?: ""
    }

    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true
        else if (other is FocusArea) {
            return pk == other.pk
        }
        return false
    }

    override fun hashCode(): Int {
        return Objects.hash(pk)
    }
}

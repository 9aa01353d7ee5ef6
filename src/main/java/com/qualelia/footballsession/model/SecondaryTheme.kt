/*
 * Secondary theme model that names its parent primary theme by id in primary_theme and can also
 * hold that theme object. Equality and hashing use only pk.
 */
package com.qualelia.footballsession.model

import java.util.Objects

class SecondaryTheme {
    var pk: Int = 0
    var primary_theme: Int = 0
    var title: String? = null
    var primary_theme_: PrimaryTheme? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        val that = other as SecondaryTheme
        return pk == that.pk
    }

    override fun hashCode(): Int {
        return Objects.hash(pk)
    }

    override fun toString(): String {
        return if (title == null) "" else title!!
    }
}

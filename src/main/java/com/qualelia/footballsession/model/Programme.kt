/*
 * Holds a programme with its title, code, hints and age levels. Equality and hash rest only on pk,
 * and toString gives the title for display, or an empty string when it is null.
 */
package com.qualelia.footballsession.model

import java.util.ArrayList
import java.util.Objects

class Programme {
    var pk: Int = 0
    var title: String? = null
    var code: String? = null
    var long_hint: String? = null
    var short_hint: String? = null
    var age_levels: IntArray? = null
    var ageLevels_: MutableList<AgeLevel> = ArrayList()

    override fun toString(): String {
        return title ?: ""
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Programme
        if (pk != other.pk) return false
        return true
    }

    override fun hashCode(): Int {
        return Objects.hash(pk)
    }

    companion object {
        /**
         * These are plain vals in a companion object, so Java code reads them through getters
         * rather than as compile-time constants.
         */
        val ADVANCED_PROFESSIONAL_PATHWAY = "ADVANCED_PROFESSIONAL_PATHWAY"
        val COMMUNITY_DEVELOPMENT_PROGRAMME = "COMMUNITY_DEVELOPMENT_PROGRAMME"
    }
}

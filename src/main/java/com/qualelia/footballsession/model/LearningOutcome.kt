/*
 * A learning outcome tied to a primary theme by id and by object. Unlike the others, its theme id
 * is a non-null Int that defaults to 0; equality uses only pk.
 */
package com.qualelia.footballsession.model

import java.util.Objects

class LearningOutcome {
    var pk: Int = 0
    var title: String? = null
    var primary_theme: Int = 0
    var primary_theme_: PrimaryTheme? = null

    override fun toString(): String {
        return title ?: ""
    }

    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true
        else if (other is LearningOutcome) {
            return pk == other.pk
        }
        return false
    }

    override fun hashCode(): Int {
        return Objects.hash(pk)
    }
}

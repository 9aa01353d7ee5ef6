/*
 * Session key whose equality and hash come from pk alone, ignoring date and delete. Sorting is
 * descending by pk, so pk 9 comes before pk 3.
 */
package com.qualelia.footballsession.model

import java.util.Date

data class SessionId(
        var pk: Int = -1,
        var date: Date = Date(1),
        var delete: Boolean = false): Comparable<SessionId> {

    override fun equals(other: Any?): Boolean {
        if (other !is SessionId) return false
        return other.pk == pk
    }

    override fun hashCode(): Int {
        return pk
    }

    override fun compareTo(other: SessionId): Int {
        return other.pk.compareTo(pk)
    }
}

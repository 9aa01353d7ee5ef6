/*
 * A coloured, scored category. Equality and hashing use pk, while sorting uses order, so two
 * corners with different pk but equal order compare as 0.
 */
package com.qualelia.footballsession.model

import java.util.Objects

class FourCorner: Comparable<FourCorner> {
    var pk: Int = 0
    var title: String? = null
    var color: String? = null
    var score: Float = 0.0f
    var order: Int = 0
    var definition: String? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        } else if (other is FourCorner) {
            return pk == other.pk
        }
        return false
    }

    override fun hashCode(): Int {
        return Objects.hash(pk)
    }

    override fun compareTo(other: FourCorner): Int {
        return order.compareTo(other.order)
    }
}

/*
 * Model for an age group whose identity is its pk alone, while sorting uses order and display uses
 * title.
 */
package com.qualelia.footballsession.model

import java.util.Objects

class AgeGroup : Comparable<AgeGroup> {
    var pk = 0
    var title: String? = null
    var order = 0

    override fun equals(other: Any?): Boolean {
        return if (this === other) {
            true
        } else if (null == other || AgeGroup::class.java != other.javaClass){
            false
        } else{
            pk == (other as AgeGroup).pk
        }
    }

    override fun hashCode(): Int {
        return Objects.hash(pk)
    }

    override fun toString(): String {
        return title?:""
    }

    /**
     * Sorting goes by order, not pk, so two groups can compare as zero yet be unequal.
     */
    override fun compareTo(other: AgeGroup): Int {
        return order.compareTo(other.order)
    }
}

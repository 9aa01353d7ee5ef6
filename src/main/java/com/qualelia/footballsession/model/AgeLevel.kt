/*
 * Model for an age level tied to an age group both by id (age_group, -1 until set) and by object
 * (ageGroup_); equality and hash use pk, ordering uses order.
 */
package com.qualelia.footballsession.model

import java.util.Objects

class AgeLevel : Comparable<AgeGroup> {
    var pk = 0
    var title: String? = null
    var order = 0
    var age_group = -1
    var ageGroup_: AgeGroup? = null

    override fun equals(other: Any?): Boolean {
        return if (this === other) {
            true
        } else if (null == other || AgeLevel::class.java != other.javaClass) {
            false
        } else {
            pk == (other as AgeLevel).pk
        }
    }

    override fun hashCode(): Int {
        return Objects.hash(pk)
    }

    override fun toString(): String {
        // Throws NullPointerException when ageGroup_ is unset; with titles U9 and Youth this gives
        // "U9  /  Youth".
        return "${title.toString()}  /  ${ageGroup_!!.title}"
    }

    override fun compareTo(other: AgeGroup): Int {
        return order.compareTo(other.order)
    }

    /**
     * Plain title and order pair, sorted by order.
     */
    class Item(var title: String, var order: Int) : Comparable<Item> {
        override fun toString(): String {
            return title
        }

        override fun compareTo(other: Item): Int {
            return order.compareTo(other.order)
        }
    }
}

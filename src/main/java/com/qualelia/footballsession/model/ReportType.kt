/*
 * Report type model read from JSON through Gson, where the age_groups key maps to ageGroups;
 * identity rests on pk alone, while sorting follows order.
 */
package com.qualelia.footballsession.model

import com.google.gson.annotations.SerializedName

import java.util.Objects

class ReportType: Comparable<ReportType> {
    var pk = 0
    var title: String? = null
    var code: String? = null
    var description: String? = null
    var short_hint: String? = null
    @SerializedName("age_groups")
    var ageGroups: Array<Int?>? = null
    var positions: Array<Int?>? = null
    /**
     * These object lists start empty and sit beside the id arrays; nothing in this class copies
     * ids into them.
     */
    var ageGroups_: MutableList<AgeGroup?> = ArrayList()
    var positions_: MutableList<Position?> = ArrayList()
    var order = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        val that = other as ReportType
        return pk == that.pk
    }

    override fun hashCode(): Int {
        return Objects.hash(pk)
    }

    override fun toString(): String {
        return if (title == null) "" else title!!
    }

    /**
     * Sorts ascending by order, so two types with different pk but the same order compare as 0 and
     * still are not equal.
     */
    override fun compareTo(other: ReportType): Int {
        return order.compareTo(other.order)
    }

    companion object {
        val CODE_INITIAL = "INITIAL"
        val CODE_COMPREHENSIVE = "COMPREHENSIVE"
        val CODE_OPTIMUM = "OPTIMUM"
    }
}

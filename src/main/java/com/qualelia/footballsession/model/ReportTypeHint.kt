/*
 * Hint text for one report type, linked to it by the report_type id (-1 when unset) and to age
 * groups and positions by id arrays.
 */
package com.qualelia.footballsession.model

import com.google.gson.annotations.SerializedName

import java.util.Objects

class ReportTypeHint {
    var pk = 0
    var positions: Array<Int?>? = null
    @SerializedName("age_groups")
    var ageGroups: Array<Int?>? = null
    var ageGroups_: MutableList<AgeGroup> = ArrayList()
    var positions_: MutableList<Position> = ArrayList()
    var report_type = -1
    var short_hint: String = "-"
    var description = "-"
    var reportType: ReportType? = null

    override fun hashCode(): Int {
        return Objects.hash(pk)
    }

    /**
     * Builds the label from the linked reportType's title.
     */
    override fun toString(): String {
        return "${reportType?.title} hint"
    }
}

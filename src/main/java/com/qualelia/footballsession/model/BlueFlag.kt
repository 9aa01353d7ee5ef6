/*
 * Gson-mapped model keeping id references (ageGroup, positions, reportTypes, segment) beside
 * underscore fields for the resolved objects, which start empty or null.
 */
package com.qualelia.footballsession.model

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class BlueFlag {
    var pk = 0
    @SerializedName("age_group")
    var ageGroup: Int? = null
    var ageGroup_: AgeGroup? = null
    var hint: String? = null
    var positions: Array<Int?>? = null
    var positions_: MutableList<Position?> = ArrayList()
    @SerializedName("report_type")
    var reportTypes: Array<Int?>? = null
    var reportTypes_: MutableList<ReportType?> = ArrayList()
    var segment: Int? = null
    var segment_: Segment? = null
}

/*
 * Holds a red-flag hint. Numeric key fields sit beside underscore-suffixed fields typed as
 * AgeGroup, FourCorner, ReportType and Position.
 */
package com.qualelia.footballsession.model

import com.google.gson.annotations.SerializedName
import java.util.ArrayList

class RedFlag {
    var pk = 0
    var hint: String? = null
    @SerializedName("age_group")
    var ageGroup: Int? = null
    var ageGroup_: AgeGroup? = null
    var four_corner: Int? = null
    var fourCorner_: FourCorner? = null
    /**
     * Gson reads the report_type JSON key into this array.
     */
    @SerializedName("report_type")
    var reportTypes: Array<Int?>? = null
    var reportTypes_: MutableList<ReportType?> = ArrayList()
    var positions: Array<Int?>? = null
    var positions_: MutableList<Position?> = ArrayList()
}

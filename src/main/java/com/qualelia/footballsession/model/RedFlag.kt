package com.qualelia.footballsession.model

import com.google.gson.annotations.SerializedName as b_2
import java.util.ArrayList

class RedFlag {
    var pk = 0
    var hint: String? = null
    @b_2("age_group")
    var ageGroup: Int? = null
    var ageGroup_: AgeGroup? = null
    var four_corner: Int? = null
    var fourCorner_: FourCorner? = null
    @b_2("report_type")
    var reportTypes: Array<Int?>? = null
    var reportTypes_: MutableList<ReportType?> = ArrayList()
    var positions: Array<Int?>? = null
    var positions_: MutableList<Position?> = ArrayList()
}

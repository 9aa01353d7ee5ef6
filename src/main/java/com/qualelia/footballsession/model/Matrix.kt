/*
 * A weight entry keyed by position, report type and age group ids. Gson reads report_type and
 * age_group into the camelCase id fields, and each underscore-suffixed field holds the matching
 * object.
 */
package com.qualelia.footballsession.model

import com.google.gson.annotations.SerializedName

class Matrix {
    var pk: Int = 0
    var weight: Float = 0.0f

    var position: Int? = null
    var position_: Position? = null
    @SerializedName("report_type")
    var reportType: Int? = null
    var reportType_: ReportType? = null
    @SerializedName("age_group")
    var ageGroup: Int? = null
    var ageGroup_: AgeGroup? = null
}

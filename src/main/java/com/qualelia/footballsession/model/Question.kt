/*
 * Holds a question with hints, a score and linked segment, report type and matrix data. Questions
 * sort by four-corner, then by segment, then by pk. clone makes a shallow copy, so arrays and
 * lists stay shared.
 */
package com.qualelia.footballsession.model

import com.google.gson.annotations.SerializedName
import java.util.ArrayList

class Question : Comparable<Question>, Cloneable {
    var pk = 0
    var title: String? = null
    var type: String? = null
    var hint1: String? = null
    var hint2: String? = null
    var hint3: String? = null
    var hint4: String? = null
    /**
     * Gson maps the JSON key report_type onto this field.
     */
    @SerializedName("report_type")
    var reportType: Int? = null
    var reportType_: ReportType? = null
    var segment: Int? = null
    var segment_: Segment? = null
    var matrix: Array<Int?>? = null
    /**
     * Starts at SCORE_INVALID (-1). The other score constants step by 25, from 0 to 75.
     */
    var score: Int = SCORE_INVALID
    var matrixs_: MutableList<Matrix> = ArrayList()
    override fun compareTo(other: Question): Int {
        // Needs segment_ and its fourCorner_ on both questions, or a NullPointerException is
        // thrown.
        val fcCompare = segment_!!.fourCorner_!!.compareTo(other.segment_!!.fourCorner_!!)
        return if (fcCompare == 0) {
            val sCompare = segment_!!.compareTo(other.segment_!!)
            // A tie on both four-corner and segment falls back to pk, so pk 4 sorts before pk 9.
            if (sCompare == 0) pk.compareTo(other.pk) else sCompare
        } else fcCompare
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Question {
        return super.clone() as Question
    }

    companion object {
        private const val TAG = "--Question"
        val TYPE_SLIDE = "A"
        val TYPE_YESNO = "B"
        val SCORE_INVALID = -1
        val SCORE_0 = 0
        val SCORE_25 = 25
        val SCORE_50 = 50
        val SCORE_75 = 75
    }
}

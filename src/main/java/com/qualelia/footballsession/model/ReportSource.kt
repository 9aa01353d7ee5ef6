/*
 * Holds one player's report while it is being filled in: the chosen age group, position, report
 * type, club and player, plus the questions and their scores. Scores roll up in three steps: each
 * segment's score is a weighted average of its questions, each four-corner score averages its
 * distinct segments, and the total averages the four corners. Assigning questions sorts them and,
 * if fourCorners is still null, derives the corner list from the questions' segments, so questions
 * must be set before getTotalScore is called. Sources compare by creation date, newest first.
 */
package com.qualelia.footballsession.model

import android.os.Bundle
import app.media.FieldAnnotation
import java.util.Date
import java.util.TreeMap
import java.util.TreeSet

class ReportSource : Comparable<ReportSource> {

    var ageGroup:AgeGroup? = null
    var position:Position? = null
    var club:Club? = null
    var player:Player? = null
    var reportType:ReportType? = null
    var createdDate: Date? = null
    var result_uuid: String? = null

    var submitted = false
    var submittedDate: Date? = null

    // Weighted score of the segment's questions, using the first matrix that matches this report's age group, position and report type
    private fun getElementScore(segment :Segment): Float {
        var scoreSum = 0f
        var scoreWeightSum = 0f

        for (q in questions) {
            // Stays 0 when no matrix matches, including every question outside the given segment,
            // so such questions add nothing to either sum.
            var weight = 0f
            for (m in q.matrixs_) {
                if (q.segment_ == segment&&
                    m.ageGroup_ == ageGroup&&
                    m.position_ == position&&
                    m.reportType_==reportType) {
                    weight = m.weight
                    break
                }
            }
            scoreWeightSum += weight
            // Scores 4 and 2 with weights 1 and 3: scoreSum 10, weight sum 4, result 2.5.
            scoreSum += q.score * weight
        }
        // The factors of 100 cancel, leaving a plain weighted average; with no matching weights
        // this is 0/0 and gives NaN.
        return scoreSum * 100 / (100 * scoreWeightSum)
    }

    fun getFourCornerScore(fourCorner:FourCorner): Float {
        // Collects each segment of this corner once, in question order.
        val segmentList = mutableListOf<Segment>()
        questions.forEach { q->
            val se = q.segment_!!
           if (se.fourCorner_==fourCorner&&!segmentList.contains(se)){
               segmentList.add(se)
           }
        }
        var score = 0f
        segmentList.forEach {
            if (it.fourCorner_==fourCorner){
                score +=getElementScore(it)
            }
        }
        // Mean of the segment scores; a corner with no segments divides by zero and gives NaN.
        return score/segmentList.size
    }
    data class SimpleQuestion(var pk:Int,var title:String?,var score:Float,var weight:Float,var segment_: Segment?)
    /**
     * Unlike getElementScore this matches by pk, and adds one entry per matching matrix, so a
     * question with two matching matrices appears twice.
     */
    fun getSimpleQuestions(): MutableList<SimpleQuestion> {
        val simpleQuestions = mutableListOf<SimpleQuestion>()
        questions.forEach { q->
            run {
                q.matrixs_.forEach { m ->
                    run {
                        val isAgeGroupEq = ageGroup?.pk == m.ageGroup
                        val isPositionEq = position?.pk == m.position
                        val isReportTypeEq = reportType?.pk == m.reportType
                        if (isAgeGroupEq && isPositionEq && isReportTypeEq) {
                            simpleQuestions.add(SimpleQuestion(q.pk,q.title,q.score.toFloat(),m.weight,q.segment_))
                        }
                    }
                }
            }
        }
        return simpleQuestions
    }
    var fourCorners: Array<FourCorner>? = null
    @FieldAnnotation
    var questions: MutableList<Question> = ArrayList()
        set(value) {
            // Sorts the caller's list in place before storing it.
            value.sort()
            field = value
            // Corners are derived only once; a TreeSet drops duplicates and keeps them in
            // FourCorner's own order. Every question must have a segment with a corner here.
            if (fourCorners == null) {
                val fours = TreeSet<FourCorner>()
                questions.forEach {
                    val four = it.segment_!!.fourCorner_
                    fours.add(four!!)
                }
                fourCorners = fours.toTypedArray()
            }
        }

    fun getTotalScore(): Float {
        // Equal-weight mean of the corner scores; fourCorners must already be set.
        var total = 0f
        fourCorners!!.forEach{
            total += getFourCornerScore(it)
        }
        return total/fourCorners!!.size
    }
    var question_records: List<SimpleQuestion> = ArrayList()
    var playerPhysio: Map<String, String> = TreeMap<String, String>()

    var comment = Note()

    val isCompleted: Boolean
        get() {
            val answered = ArrayList<Question>()
            var allCompleted = true
            for (question in questions) {
                // A negative score marks an unanswered question: ten questions with one at -1 give
                // 9 answered, so the report is incomplete.
                if (question.score >= 0) {
                    answered.add(question)
                }
            }
            allCompleted = answered.size == questions.size && comment.text != null && comment.text!!.isNotEmpty()

            return allCompleted
        }
    /**
     * Questions in the given corner scoring at least minimumScore, in stored order.
     */
    fun getQuestions(fourCorner: FourCorner,minimumScore:Int):List<Question>{
        val list = mutableListOf<Question>()
        questions.forEach {
            val segment_ = it.segment_!!
            if (segment_.fourCorner_==fourCorner && it.score>=minimumScore){
                list.add(it)
            }
        }
        return list
    }
    fun getQuestions(minimumScore:Int): List<Question> {
        val list = mutableListOf<Question>()
        questions.forEach {
            if (it.score>=minimumScore){
                list.add(it)
            }

        }
        return list
    }
    var language: String = "en"

    fun onCreateAnalyticsBundle(): Bundle {
        // Missing values go into the bundle as null strings.
        val bundle = Bundle()
        bundle.putString("report_player_name",this.player?.name)
        bundle.putString("report_player_height",this.playerPhysio[Physio.BODY_HEIGHT])
        bundle.putString("report_player_shape",this.playerPhysio[Physio.BODY_SHAPE])
        bundle.putString("report_type",this.reportType?.title)
        bundle.putString("report_age_group",this.ageGroup?.title)
        bundle.putString("report_position",this.position?.title)
        bundle.putString("report_club",this.club?.title)
        return bundle
    }
    @FieldAnnotation
    var diskUUID = ""
    @FieldAnnotation
    var fileDate = Date(1)
    @FieldAnnotation
    var updatedDate = Date(1)
    @FieldAnnotation
    var delete = false
    override fun compareTo(other: ReportSource): Int {
        // Reversed so newer sources come first; both createdDate values must be set.
        return other.createdDate!!.compareTo(createdDate)
    }

    companion object {
        private const val TAG = "--ReportSource"
    }
}

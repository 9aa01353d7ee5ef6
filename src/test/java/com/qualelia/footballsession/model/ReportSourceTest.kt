/*
 * Tests how ReportSource scores a four corner and the whole report, and when it counts a report as
 * completed. The fields give every question the same age group, position, report type and segment,
 * and each question's Matrix entry names that same combination. The source helper sets that
 * combination on the report, so the report finds each question's weight.
 */
package com.qualelia.footballsession.model

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ReportSourceTest {

    private val group = AgeGroup().apply { pk = 1 }
    private val place = Position().apply { pk = 2 }
    private val kind = ReportType().apply { pk = 3 }
    private val corner = FourCorner().apply { pk = 1; order = 1 }
    private val part = Segment().apply { pk = 1; fourCorner_ = corner }

    private fun question(pk: Int, score: Int, weight: Float) = Question().apply {
        this.pk = pk
        this.score = score
        segment_ = part
        matrixs_.add(Matrix().apply {
            this.weight = weight
            ageGroup_ = group; position_ = place; reportType_ = kind
        })
    }

    private fun source(vararg questions: Question) = ReportSource().also {
        it.ageGroup = group; it.position = place; it.reportType = kind
        it.questions = questions.toMutableList()
    }

    @Test
    fun cornerScoreIsTheWeightedMeanOfItsQuestions() {
        val report = source(question(1, 75, 1f), question(2, 25, 3f))
        // (75*1 + 25*3) / (1 + 3)
        assertEquals(37.5f, report.getFourCornerScore(corner), 0.001f)
        assertEquals(37.5f, report.getTotalScore(), 0.001f)
        // fractional products are kept: (75*0.5 + 25*1.5) / (0.5 + 1.5)
        assertEquals(37.5f, source(question(1, 75, 0.5f), question(2, 25, 1.5f)).getFourCornerScore(corner), 0.001f)
    }

    @Test
    fun reportIsCompletedOnlyWithEveryAnswerAndAComment() {
        // The second question starts at Question.SCORE_INVALID, so it counts as unanswered.
        // Setting it to 0 below shows that a zero score still counts as an answer.
        val report = source(question(1, 50, 1f), question(2, Question.SCORE_INVALID, 1f))
        report.comment.text = "Good first touch"
        assertFalse(report.isCompleted)
        report.questions[1].score = 0
        assertTrue(report.isCompleted)
        report.comment.text = ""
        assertFalse(report.isCompleted)
    }
}

/*
 * Shows one report question and lets the user answer it either with a 0-100 slider or with yes/no
 * toggles, chosen by the question's type. The Question passed to create is edited in place: input
 * listeners write its score, then updateScoreView redraws the score text, hint and colours and
 * passes the question to the parent fragment's OnScoreChangedListener. Setup in onViewCreated must
 * finish before any input arrives, because the listeners read the lateinit views and the listener
 * that it assigns.
 */
package app.report.question

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView
import android.widget.ToggleButton
import androidx.fragment.app.Fragment
import com.qualelia.footballsession.R
import com.qualelia.footballsession.model.Question

class QuestionFragment : Fragment() {

    /**
     * Set only by create, so the fragment must be built through create before its view is made;
     * its score is the single value that the input handlers write and the display reads.
     */
    lateinit var question: Question
    lateinit var listener: OnScoreChangedListener
    lateinit var tvQuestion: TextView
    lateinit var tvScore: TextView
    lateinit var sbScoreSlide: SeekBar
    lateinit var tbYes: ToggleButton
    lateinit var tbNo: ToggleButton
    lateinit var tvScoreComment: TextView

    interface OnScoreChangedListener {
        fun onScoreChanged(question: Question)
    }

    companion object {
        /**
         * Assigns the question on the new instance before it is attached, so onViewCreated can
         * read it.
         */
        fun create(question: Question) = QuestionFragment().apply {
            this.question = question
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.f_slide_question, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The slides' pager creates this fragment, so its parent editor hears the scores.
        listener = parentFragment as OnScoreChangedListener
        tvQuestion = view.findViewById(R.id.tv_question)
        val llScore = view.findViewById<LinearLayout>(R.id.ll_score)
        tvScore = view.findViewById(R.id.tv_score)
        tvScoreComment = view.findViewById(R.id.tv_score_comment)
        val llAnswerMode = view.findViewById<LinearLayout>(R.id.ll_answer_mode)
        sbScoreSlide = view.findViewById(R.id.sb_score_slider)
        // An unanswered question starts the slider at the midpoint 50 without storing a score; the
        // seek listener is attached only afterwards, so this assignment does not write to the
        // question.
        sbScoreSlide.progress =
            if (question.score == Question.SCORE_INVALID) 50 else question.score
        val rgYesNo = view.findViewById<RadioGroup>(R.id.rg_yesno)
        tbYes = view.findViewById(R.id.tb_yes)
        tbNo = view.findViewById(R.id.tb_no)
        tvQuestion.text = question.title
        // Each control gets its own ScoreInputListener; the instances keep no state of their own
        // and all write to the same question.
        sbScoreSlide.setOnSeekBarChangeListener(ScoreInputListener())
        tbYes.setOnClickListener(ScoreInputListener())
        tbNo.setOnClickListener(ScoreInputListener())
        // Runs once before any input, so a question that already has a valid score is reported to
        // the listener again as soon as the view is built.
        updateScoreView()
        if (question.type == Question.TYPE_SLIDE) {
            tbYes.visibility = View.GONE
            tbNo.visibility = View.GONE
            sbScoreSlide.visibility = View.VISIBLE
        }
        if (question.type == Question.TYPE_YESNO) {
            tbYes.visibility = View.VISIBLE
            tbNo.visibility = View.VISIBLE
            sbScoreSlide.visibility = View.GONE
        }
    }

    inner class ScoreInputListener : SeekBar.OnSeekBarChangeListener, View.OnClickListener {
        /**
         * Fires for every progress change; only slide questions take the progress as their score,
         * but the view is refreshed either way.
         */
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, b: Boolean) {
            if (question.type == Question.TYPE_SLIDE) {
                question.score = progress
            }
            updateScoreView()
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {}

        override fun onStopTrackingTouch(seekBar: SeekBar) {}

        override fun onClick(view: View) {
            // Checking one toggle unchecks the other, so they act as a pair; the score is written
            // only for yes/no questions.
            if (view === tbYes) {
                tbYes.isChecked = true
                tbNo.isChecked = false
                if (question.type == Question.TYPE_YESNO) {
                    // 76 is the only score that updateScoreView shows as the yes label; every
                    // other valid score, such as the 24 set below, shows as no.
                    question.score = 76
                }
            } else if (view === tbNo) {
                tbYes.isChecked = false
                tbNo.isChecked = true
                if (question.type == Question.TYPE_YESNO) {
                    question.score = 24
                }
            }
            updateScoreView()
        }
    }

    /**
     * Derives everything from question.score alone: the text, hint, colour band and track tints,
     * then notifies the listener. For a slide score of 60, the text reads "60" and the colour
     * comes from the first threshold that 60 is below, or from the top band at SCORE_75 and over.
     */
    fun updateScoreView() {

        // Score Text and Slide background foreground color
        var score = "-"
        var hintText = ""
        var color = 0
        if (question.score != Question.SCORE_INVALID) {
            score = question.score.toString()
        }
        if (question.type == Question.TYPE_YESNO) {
            if (question.score != Question.SCORE_INVALID) {
                score =
                    if (question.score == 76) getString(R.string.yes) else getString(R.string.no)
            }
        }
        tvScore.text = score
        // Bands are tested in rising order, so each score lands in the first band whose limit it
        // is below; at or below SCORE_INVALID the colour stays light grey and the hint stays
        // empty.
        if (question.score <= Question.SCORE_INVALID) {
            color = context!!.getColor(R.color.light_grey)
        } else if (question.score < Question.SCORE_25) {
            // The hint for the band reached must be non-null, or the !! throws.
            hintText = question.hint1!!
            color = resources.getColor(R.color.score_25_less, null)
            // Only the lowest and top bands recolour the toggles; the middle bands leave whatever
            // backgrounds were set last.
            tbYes.setBackgroundColor(resources.getColor(android.R.color.darker_gray, null))
            tbNo.setBackgroundColor(color)
        } else if (question.score < Question.SCORE_50) {
            hintText = question.hint2!!
            color = resources.getColor(R.color.score_50_less, null)
        } else if (question.score < Question.SCORE_75) {
            hintText = question.hint3!!
            color = resources.getColor(R.color.score_75_less, null)
        } else if (question.score >= Question.SCORE_75) {
            hintText = question.hint4!!
            color = resources.getColor(R.color.score_100_less, null)
            tbYes.setBackgroundColor(color)
            tbNo.setBackgroundColor(resources.getColor(android.R.color.darker_gray, null))
        }
        tvScoreComment.text = hintText
        tvScore.setTextColor(
            if (question.score > Question.SCORE_INVALID) color else resources.getColor(
                R.color.colorText,
                null,
            ),
        )
        sbScoreSlide.progressTintList = ColorStateList.valueOf(color)
        val scoreHsv = FloatArray(3)
        Color.colorToHSV(color, scoreHsv)
        // For example, a colour with HSV value 1.0 gets a track of value 0.6, with the same hue
        // and saturation.
        scoreHsv[2] *= 0.6f // Darken the value component for the track background
        sbScoreSlide.progressBackgroundTintList =
            ColorStateList.valueOf(Color.HSVToColor(scoreHsv))
        // An unanswered question is never reported, so the parent only hears real answers.
        if (question.score > Question.SCORE_INVALID) {
            listener.onScoreChanged(question)
        }
    }

}

/*
 * Hosts a swipeable editor that walks through a report's questions one slide at a time.
 * onViewCreated turns the sorted questions of ReportManager.currentSource into a flat slide list,
 * inserting a corner slide and a segment slide whenever those keys change and ending with one note
 * slide for the report comment. It picks the opening slide from the companion's pendingSlide,
 * which create sets just before the fragment is shown. A ViewPager adapter maps each slide to a
 * question, note or information fragment, and the page listener recolours the header, help icon
 * and cursor row on every page change through showSlide and buildDecor.
 */
package app.report.ui

import android.app.Activity
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Build.VERSION.SDK_INT
import android.os.Build.VERSION_CODES
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.qualelia.footballsession.R
import com.qualelia.footballsession.model.FourCorner
import com.qualelia.footballsession.model.Note
import com.qualelia.footballsession.model.Question
import com.qualelia.footballsession.model.ReportSource
import com.qualelia.footballsession.model.Segment
import com.qualelia.footballsession.view.MainActivity
import com.qualelia.footballsession.view.custom_view.AnimatedTextView
import app.common.updateHeader
import app.football.data.FootballManager
import app.football.data.ReportManager
import app.media.FragmentNavigator
import app.media.contrastTextColorFromHex
import app.media.createDialog
import app.form.HelpFragment
import app.form.NoteFragment
import app.report.question.QuestionFragment

class ReportEditorFragment: Fragment(), QuestionFragment.OnScoreChangedListener {
  companion object ReportEditorFactory {

    /**
     * Shared by every instance: create writes it, and onViewCreated reads it later to choose the
     * opening slide, so create must run before the fragment's view is built.
     */
    var pendingSlide= Slide()

    /**
     * The returned fragment carries no arguments; the corner or note only reaches it through
     * pendingSlide.
     */
    fun create(corner: FourCorner? = null, note: Note? = null): ReportEditorFragment {
      val frag=ReportEditorFragment()
      pendingSlide= Slide(fourCorner = corner, note = note)
      return frag
    }
  }

  /**
   * Slides built in onViewCreated set exactly one of these four fields, and that field decides
   * which page fragment and which decoration the slide gets.
   */
  data class Slide(var fourCorner: FourCorner? = null, var segment: Segment? = null,
                   var question: Question? = null, var note: Note? = null)

  private var helpItem: MenuItem?=null
  /**
   * Index into llCursor of the question cell currently highlighted, so resetCurrent can clear it
   * before the next one is marked.
   */
  private var currentIndex=0
  /**
   * -1 means no opening slide has been chosen yet. After that it holds the last slide shown,
   * because showSlide overwrites it.
   */
  private var startPosition=-1

  /**
   * Cleared in onViewCreated when the report is already completed, so the completion dialog only
   * appears for a report that is completed while this screen is open.
   */
  var showCompletedPrompt=true

  private fun resetCurrent() {
    //revert current
    llCursor.getChildAt(currentIndex).setBackgroundColor(Color.TRANSPARENT)
  }

  lateinit var vpSlides: ViewPager

  internal lateinit var atvSlideable: AnimatedTextView

  private data class Decor(val header: String, val content: String,
                           val fourCornerColor: String, val contentColor: String)

  /**
   * Checks the fields in a fixed order: corner, then segment, then the question's segment, then
   * note. For a question slide the header colour comes from the corner, falling back to black, and
   * the content colour is the light primary colour.
   */
  private fun buildDecor(slide: Slide): Decor {
    val fourCorner=slide.fourCorner
    if (fourCorner!=null) {
      val title=fourCorner.title ?: "Not available"
      val redFlag=FootballManager.findRedFlag(fourCorner, reportSource)
      val desc=redFlag?.hint ?: "-"
      val color=fourCorner.color ?: "#ffffff"
      return Decor(title, desc, color, color)
    }

    val segment=slide.segment
    if (segment!=null) {
      val title=segment.title ?: "Not available"

      val blueFlag=FootballManager.findBlueFlag(segment, reportSource)
      val desc=blueFlag?.hint ?: "-"
      val color=segment.fourCorner_?.color ?: "#ffffff"
      return Decor(title, desc, color, color)
    }

    val questionSegment=slide.question?.segment_
    if (questionSegment!=null) {
      val title=questionSegment.title ?: "Not available"

      val blueFlag=FootballManager.findBlueFlag(questionSegment, reportSource)
      val desc=blueFlag?.hint ?: "-"
      val color=questionSegment.fourCorner_?.color ?: "#000000"
      // Integer.toHexString on the ARGB int gives an eight-digit hex string with alpha, which the
      // callers take as a "#" colour string like the model colours.
      val bg="#${Integer.toHexString(resources.getColor(R.color.colorPrimaryLight, null))}"
      return Decor(title, desc, color, bg)
    }

    if (slide.note==null) {
      //something is not set, so just show blank
      return Decor("-", "-", "#ffffff", "#ffffff")
    }

    /**
     * Only a slide with a note reaches this point, so the note slide shows the comment help text
     * in header colours.
     */
    val title=getString(R.string.comment_help_title)
    val content=getString(R.string.comment_help_text)
    val bg="#${Integer.toHexString(resources.getColor(R.color.colorHeaderBackground, null))}"
    return Decor(title, content, bg, bg)
  }

  /**
   * Recolours the text, header and help icon from the slide's decoration, then moves the white
   * cursor mark when the slide is a question.
   */
  private fun showSlide(position: Int) {
    //show slide colors and header
    val slideData=slides[position]
    val decorData=buildDecor(slideData)

    atvSlideable.setTextColor(contrastTextColorFromHex(decorData.contentColor))

    (activity as MainActivity?)?.updateHeader(decorData.header, decorData.fourCornerColor)

    helpItem?.let {
      if (SDK_INT>=VERSION_CODES.O) {
        it.iconTintList=ColorStateList.valueOf(contrastTextColorFromHex(decorData.fourCornerColor))
      } else {
        it.icon.setTintList(ColorStateList.valueOf(contrastTextColorFromHex(decorData.fourCornerColor)))
      }
    }

    slideData.question?.let {
      // The cursor cells were added in reportSource.questions order, so the question's index in
      // that list is also its cell index.
      val qIndex=reportSource.questions.indexOf(it)

      resetCurrent()

      //mark current
      llCursor.getChildAt(qIndex).setBackgroundColor(Color.WHITE)

      currentIndex=qIndex
    }

    // Remembered so that onCreateOptionsMenu, which may run again after the menu is invalidated,
    // reapplies the slide the user is on.
    startPosition=position
  }

  lateinit var llTracker: LinearLayout
  lateinit var llCursor: LinearLayout

  lateinit var reportSource: ReportSource

  lateinit var slides: List<Slide>
  /**
   * Depends on onViewCreated having filled slides and set startPosition; helpItem is only known
   * here, so the first showSlide call waits for the menu.
   */
  override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
    inflater.inflate(R.menu.help_menu, menu)

    helpItem=menu.findItem(R.id.help)

    //show initial slide
    showSlide(startPosition)
    // The help item stays visible only on question slides.
    setHasOptionsMenu(slides[startPosition].question!=null)
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    return inflater.inflate(R.layout.f_report_question_list, container, false)
  }

  /**
   * Turns the question's tracker cell green as soon as a score is set. onViewCreated does the same
   * for scores that were already valid.
   */
  override fun onScoreChanged(question: Question) {
    llTracker.getChildAt(reportSource.questions.indexOf(question)).setBackgroundColor(Color.GREEN)
  }

  override fun onResume() {
    super.onResume()

    (activity as MainActivity?)?.let {
      var titleColor=resources.getColor(R.color.colorHeaderText, null)
      // Resets the shared header to its default colours with an empty title. The next showSlide,
      // from the menu or a page change, puts the slide colours back.
      it.updateHeader("", "#${Integer.toHexString(resources.getColor(R.color.colorHeaderBackground, null))}")
      //tint help icon with header text color
      if (SDK_INT>=VERSION_CODES.O) {
        helpItem?.iconTintList=ColorStateList.valueOf(titleColor)
      } else {
        helpItem?.icon?.setTintList(ColorStateList.valueOf(titleColor))
      }
    }
  }

  override fun onPause() {
    super.onPause()
    // The shared toolbar leaves the editor in its usual colours, not in the last slide's.
    (activity as MainActivity?)?.toolbar?.apply {
      setBackgroundColor(resources.getColor(R.color.colorHeaderBackground, null))
      setTitleTextColor(resources.getColor(R.color.colorHeaderText, null))
    }
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    when (item.itemId) {
      R.id.help -> {
        val slide=slides[vpSlides.currentItem]
        // Takes only the first three Decor components, so the help page uses the header colour as
        // its background.
        val (header, content, fourCornerColor)=buildDecor(slide)
        val hf=HelpFragment()
        hf.header=header ?: "Not Found"
        hf.content=content ?: "-"
        hf.bgColor=fourCornerColor ?: "#FFF"
        hf.embedded=true
        hf.alignment=Gravity.CENTER_HORIZONTAL
        if (activity!=null) {
          FragmentNavigator.showFragment(activity!!, hf, animations = FragmentNavigator.verticalAnimations)
        }
      }

      else -> return false
    }
    return true
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    setHasOptionsMenu(true)

    reportSource=ReportManager.currentSource

    // The prompt is meant for the moment a report becomes completed during this session.
    if (reportSource.isCompleted) showCompletedPrompt=false

    // Example: sorted questions with corner keys 1, 1, 2 and segment keys 10, 11, 20 give the
    // slides corner1, seg10, q1, seg11, q2, corner2, seg20, q3, note, which is nine pages.
    slides=ArrayList<Slide>().apply {
      var currentFourCornerPk: Int?=null
      var currentSegmentPk: Int?=null
      reportSource.questions.sorted().forEach {
        if (it.segment_?.four_corner!=currentFourCornerPk) {
          currentFourCornerPk = it.segment_?.four_corner

          add(Slide(fourCorner = FootballManager.fourCorners[currentFourCornerPk]))

          // Only the first matching corner sets the start. In the example, a pending corner with
          // key 2 gives startPosition 5, the index of that corner slide once it has been added.
          if (ReportEditorFactory.pendingSlide.fourCorner!=null && startPosition==-1) {
            val pendingPk=ReportEditorFactory.pendingSlide.fourCorner?.pk
            if (currentFourCornerPk!=null&&pendingPk==currentFourCornerPk)
              startPosition=size-1
          }
        }

        if (it.segment!=currentSegmentPk) {
          currentSegmentPk = it.segment

          add(Slide(segment = it.segment_))
        }

        add(Slide(question = it))
      }

      add(Slide(note=reportSource.comment)) //final note slide, editing the report's comment

      // A pending note opens the editor on the last slide, the comment, unless a corner already
      // matched.
      if (startPosition==-1 && ReportEditorFactory.pendingSlide.note!=null) {
        startPosition=size-1 //show for completing comment
      }
      // A corner without questions has no slide of its own: the first slide is shown.
      if (startPosition==-1) startPosition=0
    }

    atvSlideable=view.findViewById(R.id.atv_slideable)

    llCursor=view.findViewById(R.id.ll_question_cursor)
    llTracker=view.findViewById(R.id.ll_question_tracker)

    vpSlides=view.findViewById(R.id.vp_slides)
    vpSlides.adapter=SlidePagerAdapter(childFragmentManager)
    // startPosition was resolved above, so the pager opens on the chosen slide before the page
    // listener is attached.
    vpSlides.currentItem=startPosition
    vpSlides.addOnPageChangeListener(PageChangeListener())

    //one cursor cell and one tracker cell per question
    val params=LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
    val numberOfViews=reportSource.questions.size
    if (numberOfViews>0) {
      reportSource.questions.forEach { question->
        View(context).apply { layoutParams=params }
            .apply {
              setBackgroundColor(Color.TRANSPARENT)
              llCursor.addView(this)
            }
        View(context).apply { layoutParams=params }
            .apply {
              setBackgroundColor(Color.TRANSPARENT)
              llTracker.addView(this)
              // Questions that were scored before the editor opened start out marked green.
              if (question.score!=Question.SCORE_INVALID)
                setBackgroundColor(Color.GREEN)
            }
      }

    }
  }

  private inner class SlidePagerAdapter(fragmentManager: FragmentManager):
      FragmentPagerAdapter(fragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * A question slide takes precedence, then note, then segment, then corner. The else branch is
     * reached only by a slide with no field set.
     */
    override fun getItem(position: Int): Fragment {
      val slide=slides[position]
      return when {
        slide.question!=null -> QuestionFragment.create(slide.question!!)
        slide.note!=null -> NoteFragment.create(slide.note!!)
        slide.segment!=null -> InformationFragment.create(slide.segment!!)
        slide.fourCorner!=null -> InformationFragment.create(slide.fourCorner!!)
        else -> error("unexpected slide state ${slides[position]}") //shouldn't happen
      }
    }

    override fun getCount()=slides.size

  }

  private inner class PageChangeListener: ViewPager.OnPageChangeListener {

    /**
     * While a page is being dragged, the soft keyboard is closed. A throwaway view supplies a
     * window token when nothing has focus.
     */
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
      activity?.let {
        val imm=it.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager?
        val isOpened=imm?.isActive ?: false
        if (isOpened) {
          // Find the currently focused view, so we can grab the correct window token from it.
          var view=it.currentFocus
          //If no view currently has focus, create a new one, just so we can grab
          //a window token from it
          if (view==null) {
            view=View(it)
          }
          (it.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager)
              .hideSoftInputFromWindow(view.windowToken, 0)
        }
      }
    }

    /**
     * The animated text is hidden on every scroll-state change, whether the pager is dragging,
     * settling or idle.
     */
    override fun onPageScrollStateChanged(state: Int) {
      atvSlideable.visibility=View.GONE
    }

    override fun onPageSelected(position: Int) {
      showSlide(position)

      // Shown after every page change until a dialog button handler, judging by its name, clears
      // the flag, as long as the report counts as completed.
      if (showCompletedPrompt&&reportSource.isCompleted) {
        context?.also {
          createDialog(it, getString(R.string.reportsource_completed),
              getString(R.string.continue_browsing)).apply {
            setPositiveButton(R.string.yes, DismissFlagListener(this@ReportEditorFragment))
            setNegativeButton(R.string.no, PopBackStackListener(this@ReportEditorFragment))
          }.create().show()
        }
      }

      // Shows the help menu on question slides and hides it on other slides.
      setHasOptionsMenu(slides[position].question!=null)
    }

  }
}

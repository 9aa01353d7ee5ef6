/*
 * Shows a title and markdown-rendered help text, using fields that Factory.create fills before the
 * view is built. When embedded, the title goes into the host MainActivity toolbar and the text is
 * white. Otherwise the in-page title is shown and the background takes bgColor, with text in a
 * contrasting colour.
 */
package app.form

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.media.contrastTextColorFromHex
import app.media.renderMarkdown
import com.qualelia.footballsession.R
import com.qualelia.footballsession.view.MainActivity

class HelpFragment : Fragment() {

    var embedded: Boolean = false
    lateinit var header: String
    lateinit var content: String
    lateinit var bgColor: String
    var alignment: Int = 0

    lateinit var svHelp: ScrollView
    lateinit var llHelp: LinearLayout
    lateinit var tvHelpTitle: TextView
    lateinit var tvHelpContent: TextView

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.ft_help_text, container, false)
    }

    /**
     * Reads the lateinit fields, so an instance not built through create throws here.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        if (embedded) {

            // The cast fails if the host activity is not MainActivity, so embedded mode needs that
            // host.
            val toolbar = (activity as MainActivity).toolbar
            toolbar.title = header
        }
        svHelp = view.findViewById(R.id.sv_help)
        llHelp = view.findViewById(R.id.ll_help)
        tvHelpTitle = view.findViewById(R.id.tv_help_title)
        tvHelpContent = view.findViewById(R.id.tv_help_content)


        tvHelpTitle.text = header
        tvHelpTitle.setTextColor(contrastTextColorFromHex(bgColor))
        tvHelpTitle.visibility = if (!embedded) View.VISIBLE else View.GONE
        // Skipped when the fragment has no activity, leaving the content view as inflated.
        activity?.let { tvHelpContent.setText(renderMarkdown(it, content)) }
        // Only 0 centres the text; any other value, such as 1, aligns it to the start.
        tvHelpContent.textAlignment =
            if (alignment == 0) View.TEXT_ALIGNMENT_CENTER else View.TEXT_ALIGNMENT_TEXT_START

        if (!embedded) {

            tvHelpContent.setTextColor(contrastTextColorFromHex(bgColor))
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so
            // bgColor must be a valid colour such as "#FFFFFF".
            llHelp.setBackgroundColor(Color.parseColor(bgColor))
            svHelp.setBackgroundColor(Color.parseColor(bgColor))
        } else {
            tvHelpContent.setTextColor(Color.WHITE)
        }
    }

    companion object Factory {

        fun create(header: String?, content: String?, bgColor: String?,
                   embedded: Boolean = false , alignment: Int = 0): HelpFragment {

            return HelpFragment().apply {

                // Null arguments get fallbacks, so every lateinit field is set before
                // onViewCreated reads it.
                this.header = header ?: "Not Found"
                this.content = content ?: "-"
                // Color.parseColor does not accept the short "#RGB" form
                this.bgColor = bgColor ?: "#FFFFFF"
                this.embedded = embedded
                this.alignment = alignment
            }
        }
    }
}

/*
 * A plain fragment that shows an optional help text above a list of options and reports taps
 * through ItemPickClickListener. title, helpText and options are read once in onViewCreated, so
 * they must be set before the view is created. listener and selectedIndex are read each time a row
 * is drawn.
 */
package app.form

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.qualelia.footballsession.R

/**
 * Lists options for one form row. A tap hands the option, tagged with selectedIndex, to listener.
 */
class OptionsDialogFragment : Fragment() {
    var title: String? = null
    var helpText: String = ""
    var options: Collection<*>? = null
    var listener: SelectionCallback? = null
    /**
     * The value -1 means no index was given. Every row's tag carries this value, not the row's own
     * list position.
     */
    var selectedIndex: Int = -1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.ft_options, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        title?.let { activity?.title = it }
        val tvHelp = view.findViewById<TextView>(R.id.tv_help)
        tvHelp.text = helpText
        // Help text that is empty or only whitespace hides the view, so it takes no space.
        tvHelp.visibility = if (helpText.isBlank()) View.GONE else View.VISIBLE
        val lvOptions = view.findViewById<ListView>(R.id.lv_options)
        // A null options collection shows an empty list.
        lvOptions.adapter = OptionAdapter(requireContext(), options.orEmpty().toList())
        lvOptions.onItemClickListener = ItemPickClickListener(this)
    }

    /**
     * Shows the listener's label for an option, or its toString() when the listener gives none.
     */
    inner class OptionAdapter(context: Context, items: List<Any?>) :
        ArrayAdapter<Any?>(context, android.R.layout.simple_list_item_1, items) {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view = super.getView(position, convertView, parent) as TextView
            val option = getItem(position)
            // Every tag carries the same selectedIndex, so the listener can tell rows apart only
            // by value. A null option with no label is shown as the text "null".
            view.text = listener?.getLabel(IndexTag().apply {
                value = option
                this.position = selectedIndex
            }) ?: option.toString()
            return view
        }
    }
}

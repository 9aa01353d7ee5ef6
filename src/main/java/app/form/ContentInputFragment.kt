/*
 * Open base fragment for a single input screen: it inflates one layout with an image block, an
 * email message block, a text input, a list and a floating action button, and binds each to a
 * lateinit field once the view is created. setFabActive reads fab, so it must run after
 * onViewCreated.
 */
package app.form

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.qualelia.footballsession.R

open class ContentInputFragment: Fragment() {

    lateinit var llImage: LinearLayout

    lateinit var image: ImageView

    lateinit var llEmail: LinearLayout

    lateinit var tvEmailMessage: TextView

    lateinit var input: EditText

    lateinit var list: RecyclerView

    lateinit var fab: FloatingActionButton

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.ft_single_view, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        llImage = view.findViewById(R.id.ll_image)
        view.findViewById<TextView>(R.id.tv_image)
        image = view.findViewById(R.id.iv_image)
        llEmail = view.findViewById(R.id.ll_email)
        tvEmailMessage = view.findViewById(R.id.tv_email_message)
        input = view.findViewById(R.id.et_input)
        list = view.findViewById(R.id.rv_listing)
        fab = view.findViewById(R.id.fab)
    }

    /**
     * Accent colour with the button enabled when activate is true, light grey and disabled
     * otherwise, so a greyed button never takes clicks.
     */
    fun setFabActive(activate: Boolean) {
        val color = if(activate) {
            R.color.colorAccent
        }
        else {
            R.color.light_grey
        }
        // getColor with a null theme resolves the resource to a plain colour int, which valueOf
        // turns into a tint for every state.
        fab.backgroundTintList = ColorStateList.valueOf(resources.getColor(color, null))
        fab.isEnabled = activate
    }
}

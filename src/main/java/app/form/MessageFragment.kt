/*
 * Open base fragment that inflates a single-text layout and binds its message view after creation;
 * messageView is lateinit, so it must not be read before onViewCreated.
 */
package app.form

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.qualelia.footballsession.R

open class MessageFragment: Fragment() {

    lateinit var messageView: TextView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.tf_single_text, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        messageView = view.findViewById(R.id.tv_message)
    }
}

/*
 * Base fragment that inflates a confirmation layout and binds its message text and button once the
 * view exists, so subclasses can fill them in.
 */
package app.form

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.qualelia.footballsession.R

open class ConfirmFragment: Fragment() {

    lateinit var tvMessage: TextView

    lateinit var confirmButton: TextView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.tf_confirm, container, false)
    }

    /**
     * Both fields are lateinit and set only here, so reading them before onViewCreated throws.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        tvMessage = view.findViewById(R.id.tv_message)
        confirmButton = view.findViewById(R.id.btn)
    }
}

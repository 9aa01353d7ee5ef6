/*
 * Inflates the auth screen layout and, once its view exists, looks up the logo, email field, error
 * text, login button and relogin text and stores them in public properties so that other code can
 * read and change them.
 */
package app.form

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.qualelia.footballsession.R

open class AuthFragment : Fragment() {

    /**
     * These stay unset until onViewCreated runs, and reading one earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var logoView: ImageView
    lateinit var emailField: EditText
    lateinit var errorText: TextView
    lateinit var loginButton: Button
    lateinit var reloginText: TextView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.ft_auth_screen, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        logoView = view.findViewById(R.id.iv_logo)
        emailField = view.findViewById(R.id.et_email)
        loginButton = view.findViewById(R.id.btn_login)
        errorText = view.findViewById(R.id.tv_error)
        reloginText = view.findViewById(R.id.tv_relogin)
    }
}

/*
 * Shows the outcome of a sign-up request. onViewCreated binds the status views, attaches click
 * handlers to the PIN and relogin texts, then sends the shared profile to LoginService.register
 * with the role "COACH". The call runs asynchronously through enqueue, and PinRequestCallback
 * passes its result to a VerificationListener, which reads the public view fields set here.
 */
package app.auth.screen

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.api.LoginApi
import app.api.PinRequestCallback
import app.football.data.ApiClient
import app.football.data.UserManager
import com.qualelia.footballsession.R

class AuthStatusFragment : Fragment() {
    /**
     * These are public so VerificationListener can change them; reading any of them before
     * onViewCreated binds it throws UninitializedPropertyAccessException.
     */
    lateinit var pbLoading: ProgressBar
    lateinit var ivEmailSent: ImageView
    lateinit var ivEmailError: ImageView
    lateinit var tvStatusMain: TextView
    lateinit var tvStatusSub: TextView
    lateinit var tvPin: TextView
    lateinit var tvRelogin: TextView
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.f_auth_status, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        tvStatusMain = view.findViewById(R.id.tv_status_main)
        tvStatusSub = view.findViewById(R.id.tv_status_sub)
        ivEmailSent = view.findViewById(R.id.iv_email_sent)
        ivEmailError = view.findViewById(R.id.iv_email_error)
        tvPin = view.findViewById(R.id.tv_pin_manual_link)
        pbLoading = view.findViewById(R.id.pb_progress)
        tvRelogin = view.findViewById(R.id.tv_relogin)

        tvPin.setOnClickListener(TermsClickListener(this))
        tvRelogin.setOnClickListener(SignOutClickListener(this))

        // Sends the sign-up request for the stored profile; the listener updates the status views
        val loginApi = ApiClient.loginApi
        val email = UserManager.profile.email.toString()
        val listener = VerificationListener(this)
        val loginService = loginApi.retrofitHeaderless.create(LoginApi.LoginService::class.java)
        // UserManager.appId must already be set, because the !! throws NullPointerException before
        // any request goes out; enqueue returns at once, and the result arrives later.
        loginService.register(
            email,
            UserManager.profile.name,
            UserManager.profile.marketingOptIn,
            UserManager.profile.termsPolicyAgree,
            UserManager.appId!!,
            "COACH"
        ).enqueue(PinRequestCallback(loginApi, listener))
    }
}

package app.auth.screen

import app.form.AuthFragment

/**
 * AuthFragment's views under the names the sign-in screens use.
 */
val AuthFragment.ivLogo get() = logoView
val AuthFragment.tvRelogin get() = reloginText


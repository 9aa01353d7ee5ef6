package app.common

import android.graphics.Color
import app.media.contrastTextColorFromHex
import com.qualelia.footballsession.view.MainActivity

/**
 * Shows title in the toolbar on a background of colorHex, with a text colour readable on it.
 */
fun MainActivity.updateHeader(title: String, colorHex: String) {
    toolbar.title = title
    toolbar.setBackgroundColor(Color.parseColor(colorHex))
    toolbar.setTitleTextColor(contrastTextColorFromHex(colorHex))
}

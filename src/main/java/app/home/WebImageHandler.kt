/*
 * Receives the message that WebView.requestFocusNodeHref fills after an image tap in WebFragment,
 * then shows its "src" URL in a photo dialog.
 */
package app.home

import android.os.Handler
import android.os.Message
import app.media.PhotoDialogHelper

class WebImageHandler(
        val webFragment: WebFragment

) : Handler.Callback {

    override fun handleMessage(message: Message): Boolean {
        val type = "src"
        val url = message.getData().getString(type)

        PhotoDialogHelper.showPhotoDialog (
                webFragment.getMainActivity(),
                url
                )

        return true;

    }

}

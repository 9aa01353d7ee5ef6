package app.home

import android.content.Context
import app.media.PhotoDialogHelper

/**
 * PhotoDialogHelper's showPhotoDialog under the name the guidance page uses.
 */
fun PhotoDialogHelper.loadImageDialog(context: Context, url: String?) = showPhotoDialog(context, url)

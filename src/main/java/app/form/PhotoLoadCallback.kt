/*
 * Receives a bitmap from ImagePicker, keeps it on the adapter so later binds show it, and puts it
 * on the given photo holder; failed loads change nothing.
 */
package app.form

import android.graphics.Bitmap
import androidx.recyclerview.widget.RecyclerView
import app.media.ImagePicker

class PhotoLoadCallback(
    private val adapter: FormAdapter,
    private val holder: RecyclerView.ViewHolder
) : ImagePicker.ImageCallback() {

    override fun onImageLoaded(success: Boolean, bitmap: Bitmap?) {
        if (!success) return
        adapter.photo = bitmap
        (holder as FormAdapter.PhotoViewHolder).photo.background = null
        holder.photo.setImageBitmap(bitmap)
    }
}

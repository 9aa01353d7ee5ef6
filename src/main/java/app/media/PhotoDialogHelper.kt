/*
 * Decodes photos from content URIs at reduced size and shows images in a tappable dialog.
 * loadSampledBitmap reads the image bounds, picks a sample size under a pixel cap, decodes, then
 * passes the result to rotateByExif. rotateByExif reopens the URI to read EXIF orientation and
 * returns a rotated copy. showPhotoDialog loads a URL with Picasso into a zoomable PhotoView.
 */
package app.media

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.View
import com.github.chrisbanes.photoview.PhotoView
import com.qualelia.footballsession.R
import android.support.media.ExifInterface
import androidx.appcompat.app.AlertDialog
import com.squareup.picasso.Picasso
import java.io.FileNotFoundException
import kotlin.math.roundToInt

object PhotoDialogHelper {
    fun loadSampledBitmap(context: Context, uri: Uri?): Bitmap? {
        if (uri == null) return null

        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }

        // Bounds-only pass fills outWidth and outHeight without decoding pixels; use closes the
        // stream.
        context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) }

        val max = 1024
        val height = options.outHeight
        val width = options.outWidth

        // Starts from the smaller rounded side-to-1024 ratio and raises it until the sampled pixel
        // count fits the cap; for 4000x3000 the ratios are 4 and 3, and 12,000,000/9 is under
        // 2,097,152, so the sample size is 3.
        options.inSampleSize = if (height > max || width > max) {
            val halfHeight = (height.toFloat() / max.toFloat()).roundToInt()
            val halfWidth = (width.toFloat() / max.toFloat()).roundToInt()
            val stride = if (halfHeight < halfWidth) halfHeight else halfWidth
            val totalPixels = (width * height).toFloat()
            val totalReqPixelsCap = (max * max * 2).toFloat()

            var calc = stride
            while (totalPixels / (calc * calc).toFloat() > totalReqPixelsCap) {
                calc++
            }
            calc
        } else 1

        options.inJustDecodeBounds = false
        // Opens a new stream because the bounds pass consumed the first one.
        return context.contentResolver.openInputStream(uri).use { rotateByExif(context, BitmapFactory.decodeStream(it, null, options), uri) }
    }

    fun showPhotoDialog(context: Context, photoUrl: String? = null, bitmap: Bitmap? = null) {
        val dialogView = View.inflate(context, R.layout.d_photo, null)
        val photoView = dialogView.findViewById(R.id.pv_photoview) as PhotoView

        photoUrl?.let {
            val request = Picasso.get().load(it)
            request.placeholder(R.mipmap.ic_launcher)
            request.into(photoView, null)
        }

        // Cancelable dialog with a transparent window, so only the photo view shows.
        val builder = AlertDialog.Builder(context, R.style.style_image_dialog)
        builder.setView(dialogView)
        val dialog = builder.create()
        dialog.setCancelable(true)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()

        photoView.setOnClickListener(DismissClickListener(dialog))
    }

    @Throws(FileNotFoundException::class)
    fun rotateByExif(context: Context, bitmap: Bitmap?, uri: Uri): Bitmap? {
        // Orientation comes from a fresh stream of the same URI; if none opens, the bitmap comes
        // back unchanged.
        context.contentResolver.openInputStream(uri)?.use { inputStream ->
            val exif = ExifInterface(inputStream)
            val orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)

            val matrix = Matrix()
            // Only the 90, 180 and 270 degree tags rotate; any other value returns the input as
            // is.
            when (orientation) {
                android.media.ExifInterface.ORIENTATION_ROTATE_90 -> matrix.postRotate(90f)
                android.media.ExifInterface.ORIENTATION_ROTATE_180 -> matrix.postRotate(180f)
                android.media.ExifInterface.ORIENTATION_ROTATE_270 -> matrix.postRotate(270f)
                else -> return bitmap
            }

            // Filtered rotated copy; the source is then recycled, so callers must use only the
            // returned bitmap.
            val rotated = Bitmap.createBitmap(bitmap!!, 0, 0, bitmap.width, bitmap.height, matrix, true)
            bitmap.recycle()
            return rotated
        }
        return bitmap
    }
}

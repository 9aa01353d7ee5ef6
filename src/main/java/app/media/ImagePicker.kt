package app.media

import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.util.Log
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

/**
 * Owns the MediaStore Uri that the camera writes into, so the same instance must receive
 * onActivityResult to load the captured photo.
 */
class ImagePicker(private val activity: Activity, private val fragment: Fragment) {
    private var imageUri: Uri? = null
    var bitmap: Bitmap? = null
    var callback: ImageCallback? = null

    fun launchImagePicker() {
        // Permission requests are asynchronous, so a permission granted here only takes effect on
        // a later call to this method. The missing ones are asked for in one request, since a
        // request made while another is pending is refused.
        val missing = mutableListOf<String>()
        var isReadPermitted = checkPermissions(arrayOf(android.Manifest.permission.READ_EXTERNAL_STORAGE), "Read granted", "Read revoked")
        if(!isReadPermitted) {
            missing.add(android.Manifest.permission.READ_EXTERNAL_STORAGE)
        }

        var isWritePermitted =
            checkPermissions(arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE), "Write granted", "Write revoked") ;
        if (!isWritePermitted) {
            missing.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }

        var isCameraPermitted = checkPermissions(arrayOf(android.Manifest.permission.CAMERA), "CAMERA granted", "CAMERA revoked")
        if(!isCameraPermitted) {
            missing.add(android.Manifest.permission.CAMERA)
        }
        if (missing.isNotEmpty()) ActivityCompat.requestPermissions(activity, missing.toTypedArray(), 1)

        // launch image picking only when the storage and camera permissions are all granted
        if(isReadPermitted && isWritePermitted && isCameraPermitted) {
            val picker = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            val chooser = Intent.createChooser(picker, "Select Image")
            val values = ContentValues()
            values.put(MediaStore.Images.Media.TITLE, "new-photo-name.jpg")
            values.put(MediaStore.Images.Media.DESCRIPTION, "Image capture by camera")
            // Creates an empty MediaStore entry up front so the camera has a content Uri to write
            // the photo into. The entry is read back from imageUri in loadCapturedImage.
            imageUri = activity.contentResolver
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)

            val cameraIntent =
                Intent(MediaStore.ACTION_IMAGE_CAPTURE).apply {
                    putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
                    putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1)
                    putExtra("source", 2)
                }

            // Adds the camera as an extra entry in the chooser next to the gallery picker, so one
            // request code covers both sources.
            chooser.putExtra(
                Intent.EXTRA_INITIAL_INTENTS,
                arrayOf(cameraIntent)
            )
            fragment.startActivityForResult(chooser, 3)

            // the callback must be set before an image is picked
            callback!!
        } else {
            // Throws if no callback has been set, even when the chooser was not launched.
            callback!!
        }
    }

    /**
     * Only RESULT_OK loads an image; a cancelled pick or capture never reaches the callback.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The entry made for the camera is removed when the chooser is cancelled or a gallery
        // image comes back instead.
        if (requestCode == 3 && (resultCode != Activity.RESULT_OK || data?.data != null)) {
            imageUri?.let { activity.contentResolver.delete(it, null, null) }
        }
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                loadImageFromIntent(data!!);
            }

            if (requestCode == 2) {
                loadCapturedImage()
            }

            if (requestCode == 3) {
                // A gallery pick returns the chosen image's Uri in data. A capture with
                // EXTRA_OUTPUT writes to imageUri instead, so a missing Uri is treated as a camera
                // result.
                if (data != null && data.data != null) {
                    // this is from picker
                    loadImageFromIntent(data)
                } else {
                    // this is from camera
                    loadCapturedImage()
                }
            }
        }
    }

    /**
     * Only the first permission and its result are logged; a cancelled request brings none.
     */
    fun onRequestPermissionsResult(permissions: Array<String>, grantResults: IntArray) {
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.v(TAG, "Permission: " + permissions[0] + " was " + grantResults[0])
        } else {
            Log.v(TAG, "Permission: " + permissions.getOrNull(0) + " was not " + grantResults.getOrNull(0))
        }
    }

    /**
     * Returns true for an empty array and stops at the first permission that is not granted.
     */
    private fun checkPermissions(permissions: Array<String>, grantedText: String, revokedText: String): Boolean {
        var isPermitted = true
        for (permission in permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                isPermitted = false
                break
            }
        }
        val msg = if (isPermitted) grantedText else revokedText
        Log.v(TAG, msg)
        return isPermitted
    }

    abstract class ImageCallback {
        abstract fun onImageLoaded(isSuccessful: Boolean, bitmap: Bitmap?)
    }

    private fun loadCapturedImage() {
        // imageUri is set only in launchImagePicker, so this reads the entry created for the most
        // recent launch.
        bitmap = PhotoDialogHelper.loadSampledBitmap(activity, imageUri)
        if (bitmap != null) {
            if (callback != null) {
                callback!!.onImageLoaded(true, bitmap)
            }
        } else if (callback != null) {
            callback!!.onImageLoaded(false, null)
        }
    }

    private fun loadImageFromIntent(data: Intent) {
        Log.d("Kiran", "Loading requested image")
        bitmap = PhotoDialogHelper.loadSampledBitmap(activity, data.data)
        if (bitmap != null) {
            if (callback != null) {
                callback!!.onImageLoaded(true, bitmap)
            }
        } else if (callback != null) {
            callback!!.onImageLoaded(false, null);
        }
    }

    companion object {
        private val TAG = "r"
    }
}

/*
 * Holds a user's profile details. The name is read back through capitalized(), the birth date is
 * exposed as a formatted string, and the photo is kept as Base64 text built from a bitmap.
 */
package com.qualelia.footballsession.model

import android.graphics.Bitmap
import android.util.Base64
import app.util.capitalized
import java.io.ByteArrayOutputStream
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class Profile {
    var name: String? = null
        get() = field?.let { it.capitalized() }
    var telephone: String? = null
    var email: String? = null
    var termsPolicyAgree: Boolean = false
    var dob: Date? = null
    val birthDate: String
        get() = dob?.let { dob ->
            SimpleDateFormat.getDateInstance(DateFormat.FULL, Locale.UK).format(
                dob
            )
        } ?: ""
    var qualification: String? = null
    var marketingOptIn: Boolean = false
    var main_club: String? = null
    var photo: String = ""
    var photo_url: String = ""
    var goal: String? = null
    var fav_team: String = ""
    var cur_club: String = ""
    var preferred_position: String = ""
    var free_user_package: String = ""

    // Stores the bitmap as a Base64-encoded JPEG
    fun setPhoto(photo: Bitmap) {
        this.photo = if (photo == null) "" else {
            val byteArrayOutputStream = ByteArrayOutputStream()
            // Compresses to JPEG at quality 100. Base64.DEFAULT then inserts line breaks into the
            // encoded text.
            photo.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream)
            Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT)
        }
    }
}

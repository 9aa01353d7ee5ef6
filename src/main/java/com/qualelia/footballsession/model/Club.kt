/*
 * Club data class storing color as a hex string and logo as Base64 text; only pk, title and email
 * take part in equals and copy.
 */
package com.qualelia.footballsession.model

import android.graphics.Bitmap
import android.util.Base64
import java.io.ByteArrayOutputStream

data class Club( var pk:Int = 0,  var title:String? = null,  var email:String? = null){
   var color:String? = null
   var logo:String? = null

   fun setColorFromInt(color: Int){
      // Drops alpha: 0xFF336699 becomes "#336699".
      this.color = String.format("#%06X", 0xFFFFFF and color)
   }

   fun setLogoString(logo: Bitmap){
      this.logo = if (logo == null) {
         ""
      } else {
         val stream = ByteArrayOutputStream()
         // Full-quality JPEG; Base64 DEFAULT inserts line breaks.
         logo.compress(Bitmap.CompressFormat.JPEG, 100, stream)
         val byteFormat = stream.toByteArray()
         Base64.encodeToString(byteFormat, Base64.DEFAULT)
      }
   }

   override fun toString(): String {
      return title?:""
   }
}

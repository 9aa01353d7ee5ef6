/*
 * Builds one hidden, colored label for each entry of FootballManager.fourCorners. Each label is
 * added to the given FlexboxLayout and returned keyed by its entry id, so callers can show the
 * ones they need.
 */
package app.progress

import android.content.Context
import android.graphics.Color
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import app.football.data.FootballManager
import com.google.android.flexbox.FlexboxLayout
import com.qualelia.footballsession.R

class FourCornerTagFactory {

    fun createTags(context: Context?, lFourCorner: FlexboxLayout): SparseArray<View> {
        val tags = SparseArray<View>()
        for ((id, corner) in FootballManager.fourCorners) {
            val child: TextView = LayoutInflater.from(context).inflate(R.layout.v_fc_tag, lFourCorner, false) as TextView
            child.text = corner.title
            child.setBackgroundColor(Color.parseColor(corner.color))
            val color = Color.parseColor(corner.color!!)
            // Weighted brightness from 0 to 255; the next line picks black when it exceeds 127.5.
            // Example: yellow #FFFF00 gives 255 × 0.886 = 225.9, so black text; blue #0000FF gives
            // 29.1, so white text.
            val brightness = Color.red(color) * 0.299 + Color.green(color) * 0.587 + (Color.blue(color)) * 0.114
            // Dark text on light backgrounds, light text on dark ones
            val textColor = if (1 - (brightness / 255) < 0.5) Color.BLACK else Color.WHITE
            child.setTextColor(textColor)
            // Every tag starts GONE; callers show tags through the returned array.
            child.visibility = View.GONE
            tags.put(id, child)
            lFourCorner.addView(tags[id])
        }
        return tags
    }
}

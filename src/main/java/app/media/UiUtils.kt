/*
 * Small UI helpers. They pick black or white text for a background colour from its weighted
 * brightness, and render Markdown through Markwon with wider block margins and soft breaks shown
 * as new lines. They also build an unshown dialog with a bold-italic header over body text, and
 * convert dp to pixels with the system display density.
 */
package app.media

import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Typeface
import android.text.Spanned
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.appcompat.app.AlertDialog
import org.commonmark.node.SoftLineBreak
import ru.noties.markwon.AbstractMarkwonPlugin
import ru.noties.markwon.Markwon
import ru.noties.markwon.MarkwonVisitor
import ru.noties.markwon.core.MarkwonTheme
import kotlin.math.roundToInt

/**
 * Color.parseColor accepts forms such as "#RRGGBB" and "#AARRGGBB" and throws
 * IllegalArgumentException on input it cannot read.
 */
@ColorInt fun contrastTextColorFromHex(hexColor: String) = contrastTextColor(Color.parseColor(hexColor))

@ColorInt fun contrastTextColor(@ColorInt color: Int): Int {
    // Weighted brightness from 0 to 1, with alpha ignored. Yellow (255,255,0) gives 0.886, so
    // black text; blue (0,0,255) gives 0.114, so white text.
    val brightness = (Color.red(color) * 0.299 + Color.green(color) * 0.587 + Color.blue(color) * 0.114) / 255
    return when {
        // Same as brightness > 0.5, so a brightness of exactly 0.5 gives white.
        1 - brightness < 0.5 -> Color.BLACK
        else -> Color.WHITE
    }
}

fun renderMarkdown(context: Context, content: String?): Spanned {

    // A null content renders as an empty text.
    val markdownContent = content.orEmpty()

    val markwon = Markwon.builder(context)
        .usePlugin(object : AbstractMarkwonPlugin() {
            override fun configureTheme(builder: MarkwonTheme.Builder) {
                // 50dp converted through dpToPx with the system density, for example 150 px at
                // density 3.
                builder.blockMargin(dpToPx(50f))
            }
        })
        .usePlugin(object : AbstractMarkwonPlugin() {
            // Soft line breaks start a new line instead of being rendered as a space
            override fun configureVisitor(builder: MarkwonVisitor.Builder) {
                builder.on(SoftLineBreak::class.java) { visitor, _ -> visitor.forceNewLine() }
            }
        })
        .build()

    return markwon.toMarkdown(markdownContent)
}

fun createDialog(context: Context, header: String, content: String): AlertDialog.Builder {
    val okText = "OK"
    // 16dp with this context's density, rounded: 44 px at density 2.75.
    val padding = Math.round(context.resources.displayMetrics.density * 16)

    val headerView = TextView(context)
    headerView.text = header
    headerView.textSize = 20f
    headerView.setTypeface(headerView.typeface, Typeface.BOLD_ITALIC)
    headerView.setPadding(padding, padding, padding, padding)

    val contentView = TextView(context)
    contentView.text = content
    contentView.textSize = 16f
    contentView.setPadding(padding, padding, padding, padding)

    val layout = LinearLayout(context)
    layout.orientation = LinearLayout.VERTICAL
    layout.addView(headerView)
    layout.addView(contentView)

    // Returned unbuilt, so the caller still calls create() or show(). The OK button has no
    // listener and only closes the dialog.
    return AlertDialog.Builder(context)
        .setCancelable(true)
        .setView(layout)
        .setPositiveButton(okText, null)
}

fun dpToPx(dp: Float): Int {
    // Resources.getSystem() ignores any density set on an app or activity context.
    return (dp * Resources.getSystem().displayMetrics.density).roundToInt()
}

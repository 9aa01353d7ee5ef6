package app.football.core.util

import android.content.Context

// Drill screens name these helpers here; they are app.media's.
fun dpToPx2(dp: Float) = app.media.dpToPx(dp)

fun renderMarkdown(context: Context, content: String?) = app.media.renderMarkdown(context, content)

/*
 * Works on packed ARGB ints, and alpha is never compared, so two colors that differ only in alpha
 * compare as equal.
 */
package app.colorpicker

import android.graphics.Color

// Orders colors by red, then green, then blue component.

internal object ColorComparator : Comparator<Int> {
    override fun compare(first: Int, second: Int): Int {
        val red1 = Color.red(first)
        val green1 = Color.green(first)
        val blue1 = Color.blue(first)

        val red2 = Color.red(second)
        val green2 = Color.green(second)
        val blue2 = Color.blue(second)

        // For example, rgb(0, 250, 0) sorts before rgb(50, 0, 0), because red decides first and 0
        // < 50.
        if (red1 == red2) {
            if (green1 == green2) {
                if (blue1 == blue2) return 0
                else if (blue1 > blue2) return 1
                else return -1
            } else if (green1 > green2) return 1
            else return -1
        } else if (red1 > red2) {
            return 1
        } else {
            return -1
        }
    }
}

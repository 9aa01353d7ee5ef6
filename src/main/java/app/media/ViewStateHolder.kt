/*
 * Position-keyed sparse arrays of heights and flags, filled by the height measuring and animating
 * listeners.
 */
package app.media

import android.util.SparseBooleanArray
import android.util.SparseIntArray

class ViewStateHolder {
    var mode: Int = 0

    var animatedHeights = SparseIntArray()
    var measuredHeights = SparseIntArray()
    var expandedFlags = SparseBooleanArray()
    var collapsedFlags = SparseBooleanArray()
}

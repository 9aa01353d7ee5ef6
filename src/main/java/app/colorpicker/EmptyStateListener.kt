/*
 * A single callback by which an adapter reports whether its list counts as empty.
 */
package app.colorpicker

interface EmptyStateListener {
    fun onEmptyStateChanged(isEmpty: Boolean)
}

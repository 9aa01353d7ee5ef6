/*
 * Holds a position, defaulting to -1, paired with an arbitrary value.
 */
package app.form

class IndexTag {
    var position: Int = -1
    var value: Any? = null
}

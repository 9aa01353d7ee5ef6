/*
 * Lets a picker report a chosen IndexTag and look up its label, possibly null.
 */
package app.form

interface SelectionCallback {
    fun select(index: IndexTag)
    fun getLabel(index: IndexTag): String?
}

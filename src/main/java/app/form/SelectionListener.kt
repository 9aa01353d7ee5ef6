/*
 * Declares a single callback that receives a selected index.
 */
package app.form

interface SelectionListener {
    fun onIndexSelected(index: Int)
}

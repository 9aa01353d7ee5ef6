/*
 * Callbacks through which input steps return a finished fragment or color position.
 */
package app.colorpicker

import androidx.fragment.app.Fragment

interface ClubPickerListener {
    fun onFragmentResult(fragment: Fragment)
    fun onColorSelected(position: Int)
}

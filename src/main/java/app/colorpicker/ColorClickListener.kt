/*
 * Handles a tap on a color cell: the tapped index goes to the callback and becomes the selection,
 * then every cell is rebound so only that one shows a check.
 */
package app.colorpicker

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ColorClickListener(
    private val colorFragment: ColorPickerFragment,
    private val colorHolder: ColorPickerFragment.ColorAdapter.ColorViewHolder,
    private val colorAdapter: ColorPickerFragment.ColorAdapter
) : View.OnClickListener {
    override fun onClick(view: View) {
        colorFragment.callback?.onColorSelected(colorHolder.adapterPosition)
        colorFragment.selectedPosition = colorHolder.adapterPosition
        // The OK button stays off when the holder has no adapter position yet.
        colorFragment.setFabActive(colorFragment.selectedPosition != RecyclerView.NO_POSITION)
        colorAdapter.notifyDataSetChanged()
    }

}

/*
 * Shows a five-column grid of club colors inside the shared input form. When its view is created,
 * it builds the color list, sorts it with ColorComparator and gives it to ColorAdapter. The
 * adapter fills each circle with its color and shows a check only on selectedPosition. Taps go
 * through ColorClickListener, which updates selectedPosition and the OK button, and OK reports
 * through callback.
 */
package app.colorpicker

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.form.ContentInputFragment
import app.form.ItemAdapter
import com.qualelia.footballsession.R
import com.qualelia.footballsession.view.MainActivity

class ColorPickerFragment : ContentInputFragment() {
    /**
     * Holds an index into the sorted list, not a color value. The list is rebuilt the same way on
     * every view creation, so a kept index still points to the same color.
     */
    internal var selectedPosition = DEFAULT_POSITION
    /**
     * Receives the chosen index through onColorSelected and the finished step through
     * onFragmentResult.
     */
    internal var callback: ClubPickerListener? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val mainActivity = activity as MainActivity
        mainActivity.toolbar.setTitle(getString(R.string.club_color))
        fab.setOnClickListener(ColorOkListener(this))
        list.visibility = View.VISIBLE

        // Init colors for color picker.
        val colors = ArrayList<Int>()
        val extraColors = ArrayList<Int>()

        // Extra colors appended after the generated ones.
        extraColors.add(Color.rgb(244, 67, 54))
        extraColors.add(Color.rgb(233, 30, 99))
        extraColors.add(Color.rgb(156, 39, 176))
        extraColors.add(Color.rgb(103, 58, 183))
        extraColors.add(Color.rgb(63, 81, 181))
        extraColors.add(Color.rgb(33, 150, 243))
        extraColors.add(Color.rgb(3, 169, 244))
        extraColors.add(Color.rgb(0, 188, 212))
        extraColors.add(Color.rgb(0, 150, 136))
        extraColors.add(Color.rgb(76, 175, 80))
        extraColors.add(Color.rgb(139, 195, 74))
        extraColors.add(Color.rgb(205, 220, 57))
        extraColors.add(Color.rgb(255, 235, 59))
        extraColors.add(Color.rgb(255, 193, 7))
        extraColors.add(Color.rgb(255, 152, 0))
        extraColors.add(Color.rgb(255, 87, 34))
        extraColors.add(Color.rgb(121, 85, 72))
        extraColors.add(Color.rgb(158, 158, 158))
        extraColors.add(Color.rgb(96, 125, 139))

        extraColors.add(Color.WHITE)

        // (6^3 + 20) = 236 colors.

        for (red in 0..5) {
            // Steps of 50 give channel values 0, 50, 100, 150, 200 and 250, so generated channels
            // never reach 255.
            val redColor = red * 50
            for (green in 0..5) {
                val greenColor = green * 50
                for (blue in 0..5) {
                    colors.add(Color.rgb(redColor, greenColor, blue * 50))
                }
            }
        }

        colors.addAll(extraColors)

        // Sorting mixes the extras in among the grid colors. For example, WHITE (255, 255, 255)
        // lands last, since every generated color has red of at most 250, and black (0, 0, 0)
        // lands first.
        colors.sortWith(ColorComparator)

        list.adapter = ColorAdapter(mainActivity, colors)
        // 236 colors in 5 columns make 47 full rows plus one single cell.
        list.layoutManager = GridLayoutManager(mainActivity, 5)

        fab.setImageResource(R.drawable.ic_check)
        // Before any tap, selectedPosition is NO_POSITION, so OK starts disabled.
        setFabActive(selectedPosition != RecyclerView.NO_POSITION)
    }

    /**
     * An inner class, so binding reads the fragment's current selectedPosition.
     */
    inner class ColorAdapter(context: Context, items: MutableList<Int>) :
        ItemAdapter<Int>(context, items) {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.i_color, parent, false)
            return ColorViewHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val color = items[position]
            if (holder is ColorViewHolder) {
                // The cast requires iv_circle in i_color to have a GradientDrawable background;
                // any other background throws ClassCastException.
                val circleBackground = holder.circleView.background as GradientDrawable
                circleBackground.setColor(color)

                // Black or white check mark depending on the color's luminance.
                val textColor: Int
                if (selectedPosition == position) {
                    val r = Color.red(color)
                    val g = Color.green(color)
                    val b = Color.blue(color)
                    // l is one minus the weighted brightness scaled to 0..1. For yellow (255, 235,
                    // 59) the brightness is 220.9 / 255 = 0.866, so l = 0.134 and the check is
                    // black. For (63, 81, 181) the brightness is 0.341, so l = 0.659 and the check
                    // is white.
                    val l = 1 - (0.299 * r + 0.587 * g + 0.114 * b) / 255
                    textColor = if (l < 0.5) Color.BLACK else Color.WHITE
                } else {
                    // Unselected cells keep the check view in place but make it invisible.
                    textColor = Color.TRANSPARENT
                }

                holder.checkView.setTextColor(textColor)
            }
        }

        inner class ColorViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            internal var circleView: ImageView = itemView.findViewById(R.id.iv_circle)
            internal var checkView: TextView = itemView.findViewById(R.id.tv_check)
            init {
                // Each holder gets its own listener, which reads adapterPosition at click time, so
                // recycled holders report their current row.
                itemView.setOnClickListener(ColorClickListener(this@ColorPickerFragment, this, this@ColorAdapter))
                checkView.setTextColor(Color.TRANSPARENT)

            }

        }
    }

    companion object {
        /**
         * Means "no selection", using RecyclerView's -1 position.
         */
        internal const val DEFAULT_POSITION = RecyclerView.NO_POSITION
    }
}

/*
 * Draws a red strip with a delete icon behind a row while it is swiped, and on a completed swipe
 * opens a dialog whose Delete and Cancel buttons pass the row's position to the
 * ConfirmationListener. getMovementFlags allows only START swipes and no drags, whatever
 * directions the constructor receives.
 */
package app.form

import android.content.Context
import android.content.DialogInterface
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.media.createDialog
import com.qualelia.footballsession.R
import kotlin.math.roundToInt

class SwipeDeleteCallback(
    var context: Context,
    var dialogTitle: String = "",
    var dialogMessage: String = "",
    val listener: ConfirmationListener,
    dragDirs: Int = 0,
    swipeDirs: Int = 0
):ItemTouchHelper.SimpleCallback(dragDirs, swipeDirs) {

   private val paint = Paint()

    override fun onChildDraw(
        canvas: Canvas, recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean
    ) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            val itemView = viewHolder.itemView

            val deleteIcon = context.resources.getDrawable(R.drawable.ic_delete, null)

            val intrinsicWidth = deleteIcon.intrinsicWidth
            val intrinsicHeight = deleteIcon.intrinsicHeight

            val deleteIconBitmap: Bitmap = if(deleteIcon is BitmapDrawable) {
                if(intrinsicWidth == deleteIcon.intrinsicWidth && intrinsicHeight == deleteIcon.intrinsicHeight)
                    deleteIcon.bitmap
                else Bitmap.createScaledBitmap(deleteIcon.bitmap, intrinsicWidth, intrinsicHeight, true)
            }
            else {
                // Non-bitmap icons are drawn into a new ARGB bitmap at 0,0; their old bounds are
                // saved and restored afterwards.
                val bounds = deleteIcon.bounds
                val left = bounds.left
                val top = bounds.top
                val right = bounds.right
                val bottom = bounds.bottom
                val bitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, Bitmap.Config.ARGB_8888)
                deleteIcon.setBounds(0, 0, intrinsicWidth, intrinsicHeight)
                deleteIcon.draw(Canvas(bitmap))
                deleteIcon.setBounds(left, top, right, bottom)
                bitmap
            }

            paint.color = context.getColor(R.color.red)

            // dX is negative on a leftward swipe, so the strip runs from right + dX to the right
            // edge: right 1080 and dX -300 paint 780 to 1080.
            canvas.drawRect(
                itemView.right + dX, itemView.top.toFloat(), itemView.right.toFloat(), itemView.bottom.toFloat(), paint
            )

            // 32 dp in pixels from the system density: at density 3 the icon centre sits 96 px
            // inside the right edge.
            val margin = Resources.getSystem().displayMetrics.density * 32

            val x: Float = (itemView.right - margin.roundToInt()).toFloat()
            val y: Float = itemView.top.toFloat() + (itemView.bottom - itemView.top).toFloat() / 2

            // The rectangle spans a full bitmap width and height on each side of the centre, so a
            // 24 px icon is drawn 48 px wide.
            canvas.drawBitmap(
                deleteIconBitmap,
                null,
                RectF(x  - deleteIconBitmap.width, y - deleteIconBitmap.height, x + deleteIconBitmap.width, y + deleteIconBitmap.height),
                paint
            )

        }
        // Runs for every action state so the row itself still moves with the gesture.
        super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
    }


    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        return false
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        // Captured now, since the dialog answers later.
        val position = viewHolder.adapterPosition

        // Not cancelable, so the dialog closes only through a button that reports to the listener.
        createDialog(context, dialogTitle, dialogMessage).apply {
            setCancelable(false)
            setPositiveButton(R.string.delete, DeleteDialogClickListener(this@SwipeDeleteCallback, position))
            setNegativeButton(R.string.cancel, DialogCancelClickListener(this@SwipeDeleteCallback, position))
            show()
        }

    }

    override fun getMovementFlags(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder
    ): Int {
        return ItemTouchHelper.Callback.makeMovementFlags(0, ItemTouchHelper.START)
    }


    /**
     * Each method receives the swiped position; the button handler closes the dialog after the
     * call.
     */
    interface ConfirmationListener {
        fun onConfirm(dialog: DialogInterface, position: Int)
        fun onCancel(dialog: DialogInterface, position: Int)
    }
}

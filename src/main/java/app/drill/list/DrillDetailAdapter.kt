/*
 * Binds drill detail sections into a RecyclerView, and every section after the first can be folded
 * open and shut with a height animation. A ViewStateHolder keyed by adapter position is shared by
 * all rows. It holds each row's measured height, last animated height, a collapsed flag and an
 * expanded flag. The init block seeds one entry per item, the header click measures and animates,
 * and onBindViewHolder copies the stored height back onto the row. Position 0 is a fixed summary
 * with no toggle.
 */
package app.drill.list

import android.animation.ValueAnimator
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.form.ItemAdapter
import app.media.HeightMeasureListener
import app.media.ViewHeightAnimator
import app.media.ViewStateHolder
import app.media.dpToPx
import app.media.renderMarkdown
import com.qualelia.footballsession.R
import com.qualelia.footballsession.model.DetailItem
import com.squareup.picasso.Picasso

/**
 * Drill detail item adapter
 */
class DrillDetailAdapter(context: Context?, list: List<DetailItem>) :
    ItemAdapter<DetailItem>(context, list) {
    private var _items: List<DetailItem> = list
    /**
     * Per-position fold state, shared with ViewHeightAnimator and HeightMeasureListener; the
     * fragment also writes to it on a configuration change.
     */
    var animationState: ViewStateHolder = ViewStateHolder()

    /**
     * Seeds positions 0 until the item count, for example 0..6 for seven items. A height of -1
     * means not yet measured. Once it is copied into layoutParams.height it equals MATCH_PARENT,
     * so rows start fully open with the up arrow.
     */
    init {
        animationState.mode = _items.size
        for (i in _items.indices) {
            animationState.measuredHeights.put(i, -1)
            animationState.animatedHeights.put(i, -1)
            animationState.collapsedFlags.put(i, false)
            animationState.expandedFlags.put(i, true)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is DetailViewHolder) {
            val item = items[position]
            holder.titleView.text = item.title
            // Only the left column goes through markdown rendering; context is asserted non-null
            // although the constructor accepts null.
            holder.leftView.text = renderMarkdown(context!!, item.content)
            holder.rightView.text = item.content2

            // The first row is the summary: it shows the second text column and has no header, so
            // it can't be folded.
            if (position == 0) {
                holder.rightView.visibility = View.VISIBLE
                holder.headerLayout.visibility = View.GONE
            } else {
                holder.rightView.visibility = View.GONE
                holder.arrowView.background = context.getDrawable(
                    if (animationState.expandedFlags.get(position))
                        R.drawable.ic_arrow_drop_up else R.drawable.ic_arrow_drop_down
                )
                // Toggles this row: get a height, pick the direction from the current layout
                // height, then animate over 300 ms.
                holder.headerLayout.setOnClickListener {
                    val state = animationState
                    val v = holder.contentLayout
                    // measure the content height once, or again after a configuration change
                    val oldHeight =
                        if ((state.measuredHeights.get(position) == -1) or state.collapsedFlags.get(
                                position
                            ) and (v.height != 0)
                        ) {
                            v.measure(
                                View.MeasureSpec.UNSPECIFIED,
                                View.MeasureSpec.UNSPECIFIED
                            )
                            // The height read here becomes the row's measured height, and the
                            // collapsed flag is cleared so later clicks reuse it.
                            v.height.apply {
                                state.measuredHeights.put(position, this)
                                state.collapsedFlags.put(position, false)
                            }
                        } else state.measuredHeights.get(position)
                    // A row at height 0 opens, for example from 0 to 420 px; a row at any other
                    // height shuts from 420 to 0.
                    val animator =
                        if (v.layoutParams.height == 0) ValueAnimator.ofInt(
                            0,
                            oldHeight
                        ) else ValueAnimator.ofInt(oldHeight, 0)
                    animator.addUpdateListener(ViewHeightAnimator(v, state, position))
                    animator.duration = 300L
                    animator.start()
                    // The expanded flag follows whether the height is 0 at this point, and the
                    // arrow is redrawn from that flag.
                    state.expandedFlags.put(position, v.layoutParams.height == 0)
                    holder.arrowView.background = context.getDrawable(
                        if (state.expandedFlags.get(position))
                            R.drawable.ic_arrow_drop_up else R.drawable.ic_arrow_drop_down
                    )
                }
                // Image rows load the diagram with the launcher icon as placeholder, are fixed at
                // 300 dp and open the full diagram on tap. Other rows hide the view and drop its
                // listener, so no old listener survives a rebind.
                if (item.image) {
                    val request = Picasso.get().load(item.diagramUrl)
                    request.placeholder(R.mipmap.ic_launcher)
                    request.into(holder.photoView, null)
                    holder.photoView.visibility = View.VISIBLE
                    holder.photoView.layoutParams.height = dpToPx(300f)
                    holder.photoView.setOnClickListener(
                        DiagramClickListener(
                            this,
                            item
                        )
                    )
                } else {
                    holder.photoView.visibility = View.GONE
                    holder.photoView.setOnClickListener(null)
                }

                // Restores this position's last height by finding the animatedHeights key equal to
                // position and copying its value into the content layout params.
                if (position != 0) {
                    val state = animationState
                    val v = holder.contentLayout
                    val animatedHeights = state.animatedHeights
                    val size = animatedHeights.size()
                    // With no stored heights there is nothing to restore, so binding ends here.
                    if (size <= 0) return
                    for (i in 0 until size) {
                        val storedPosition = animatedHeights.keyAt(i)
                        val height = animatedHeights.valueAt(i)
                        if (position == storedPosition) {
                            v.layoutParams.height = height

                            // After a configuration change, a row flagged collapsed and sitting at
                            // height 0 gets a global layout listener that measures it again.
                            if (state.collapsedFlags.get(position)) {
                                if ((v.layoutParams.height == 0)) {
                                    if (v is ImageView) {
                                        v.adjustViewBounds = true
                                    }
                                    v.viewTreeObserver.addOnGlobalLayoutListener(
                                        HeightMeasureListener(
                                            v,
                                            state,
                                            position
                                        )
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Looks up the row's child views once per inflated row; a click on the whole row is forwarded
     * to the adapter's item listener.
     */
    inner class DetailViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val headerLayout: LinearLayout = v.findViewById(R.id.rl_header)
        val contentLayout: LinearLayout = v.findViewById(R.id.ll_content)
        val titleView: TextView = v.findViewById(R.id.tv_title)
        val leftView: TextView = v.findViewById(R.id.tv_content_left)
        val rightView: TextView = v.findViewById(R.id.tv_content_right)
        val photoView: ImageView = v.findViewById(R.id.iv_photo)
        val arrowView: ImageView = v.findViewById(R.id.iv_arrow)

        init {
            itemView.setOnClickListener(DetailItemClickListener(this@DrillDetailAdapter, this))
        }
    }

    /**
     * Every view type inflates the same layout, unattached, because RecyclerView adds the view
     * itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.i_drill_detail, parent, false)
        return DetailViewHolder(view)
    }
}

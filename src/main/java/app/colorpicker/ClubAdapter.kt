/*
 * Shows clubs in a RecyclerView, with each row painted in the club's color, a contrasting title
 * and a logo loaded by Picasso. removeItem deletes the club on the server first, behind a blocking
 * progress dialog. It drops the local item only when the call succeeds, then tells the
 * EmptyStateListener and rebinds the list.
 */
package app.colorpicker

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.football.data.ApiClient
import app.form.ItemAdapter
import app.media.contrastTextColorFromHex
import com.qualelia.footballsession.R
import com.qualelia.footballsession.model.Club
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView

class ClubAdapter(context: Context?, list: MutableList<Club> = mutableListOf(), private val listener: EmptyStateListener): ItemAdapter<Club>(context, list) {
    override fun removeItem(position: Int) {
        // With no context nothing happens at all: no dialog is shown and no delete request is
        // sent.
        context?.apply {
            val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            val pb = ProgressBar(this)
            pb.isIndeterminate = true
            pb.layoutParams = lp
            val ll = LinearLayout(this)
            ll.addView(pb)
            // The dialog has no title, a transparent window and only an indeterminate progress
            // bar, and it cannot be cancelled, so the user waits for the server's answer.
            val dialog = AlertDialog.Builder(this)
                    .also{
                        it.setCancelable(false)
                        it.setView(ll)
                    }.create().apply {
                        requestWindowFeature(Window.FEATURE_NO_TITLE)
                        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                        show()
                    }
            // The server identifies the club by its pk as a string, and the same position is used
            // again when the answer arrives.
            ApiClient.clubApi.deleteClub(items[position].pk.toString(), object: ApiClient.Logger<Any>(){
                override fun log(success: Boolean, message: String) {
                    if(success) {
                        items.removeAt(position)
                    } else {
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                    }
                    // This runs after success and failure alike; with four clubs left the listener
                    // receives true, and with five it receives false.
                    listener.onEmptyStateChanged(itemCount < 5)
                    dialog.dismiss()
                    notifyDataSetChanged()
                }
            })
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ClubViewHolder(LayoutInflater.from(parent.context)
                .inflate(R.layout.i_club, parent, false));
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val club = items[position]
        if (holder is ClubViewHolder) {

            // club.color is a hex string that sets the background directly, and the title gets the
            // contrasting color computed from the same string.
            holder.container.setBackgroundColor(Color.parseColor(club.color))
            holder.title.text = club.title
            holder.title.setTextColor(contrastTextColorFromHex(club.color!!))

            // The placeholder gets the same contrast tint as the title, so it stays visible on the
            // row's color until the logo loads.
            val placeholderImage = context?.getDrawable(R.drawable.ic_image_placeholder)?.apply{
                setTintList(ColorStateList.valueOf(contrastTextColorFromHex(club.color.toString())))
            }

            Picasso.get().load(ApiClient.buildUrl(club.logo))
                    .placeholder(placeholderImage!!)
                    .into(holder.logo);
        }
    }

    inner class ClubViewHolder(v: View): RecyclerView.ViewHolder(v){
        val container: LinearLayout
        val logo: CircleImageView
        val title: TextView
        init{
            container = itemView.findViewById(R.id.ll_club)
            logo = itemView.findViewById(R.id.civ_club_image)
            title = itemView.findViewById(R.id.tv_club_title)
            itemView.setOnClickListener(ClubHolderClickListener(this@ClubAdapter, this))
        }
    }
}

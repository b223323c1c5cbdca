/*
 * Wires a tap on a dispute type row's root layout to the adapter's selection action. The action is
 * passed the item at the row's current position.
 */
package com.payu.upiboltui.view.adapters

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.payu.upiboltui.R
import com.payu.upiboltui.utils.setClickListener

class DisputeTypeViewHolder(adapter: DisputeTypeAdapter, itemView: View) :
    RecyclerView.ViewHolder(itemView) {

    val descriptionView: TextView = itemView.findViewById(R.id.tv_dispute_type)
    val divider: View = itemView.findViewById(R.id.divider)

    init {
        val layout: ConstraintLayout = itemView.findViewById(R.id.root_dispute_type)
        setClickListener({
            // adapterPosition is read at click time, not captured at construction, so a recycled
            // holder reports the item it currently shows.
            adapter.onItemSelected(adapter.items[adapterPosition])
        }, layout)
    }
}

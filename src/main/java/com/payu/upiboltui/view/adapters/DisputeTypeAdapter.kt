/*
 * Lists dispute types with one row per item, showing each description and a divider under every
 * row but the last. The adapter only inflates and binds rows. The view holder calls onItemSelected
 * with the tapped item.
 */
package com.payu.upiboltui.view.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.payu.commonmodelssdk.model.response.PayUDisputeType
import com.payu.upiboltui.R
import com.payu.upiboltui.view.bottomSheetFragments.DisputeTypeSelectAction

class DisputeTypeAdapter(
    val items: List<PayUDisputeType>,
    val onItemSelected: DisputeTypeSelectAction
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_dispute_type_item,parent,false)
        // The holder receives the adapter so its click handler can read items and call
        // onItemSelected.
        return DisputeTypeViewHolder(this,itemView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = holder as DisputeTypeViewHolder
        item.descriptionView.text = items[position].disputeTypeDesc
        // With 3 items, rows 0 and 1 show the divider and row 2 hides it with GONE, so it takes no
        // space.
        item.divider.visibility = if(position != items.size-1) View.VISIBLE else View.GONE
    }
}

/*
 * Renders dispute history rows from PayUTransactionHistory items, each with an amount title, a
 * status badge, a date, a transaction ID and a ticket ID. A full bind fills every view. A bind
 * with payloads instead reads maps carrying "isLoading" and "disputeStatus", so a caller can
 * notify one row with a payload to update only its spinner and status. QueryHolder holds a
 * reference to this adapter and, on a refresh tap, reads queryHistoryData and calls
 * onRefreshStatus with the item and its position.
 */
package com.payu.upiboltui.view.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.payu.commonmodelssdk.model.response.PayUTransactionHistory
import com.payu.upiboltui.R
import com.payu.upiboltui.view.fragments.DisputeStatusHandler

/**
 * queryHistoryData is a var that QueryHolder's click listener reads at tap time, and each element
 * is cast to PayUTransactionHistory.
 */
internal class QueryHistoryAdapter(
    var queryHistoryData: List<*>,
    val onRefreshStatus: DisputeStatusHandler
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return QueryHolder(
            this, LayoutInflater.from(parent.context)
                .inflate(R.layout.payu_querylist_items, parent, false)
        )

    }

    /**
     * Returns the total number of items in the data set held by the adapter.
     *
     * @return The total number of items in this adapter.
     */
    override fun getItemCount(): Int {
        return queryHistoryData.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val queryHolder = holder as QueryHolder
        val context = queryHolder.itemView.context
        // The amount is formatted into the issue_with_the_payment_of_rs string resource.
        queryHolder.titleView.text = context.getString(R.string.issue_with_the_payment_of_rs, (queryHistoryData[position] as PayUTransactionHistory).amount)
        (queryHistoryData[position] as PayUTransactionHistory).queryStatus?.let {
            applyQueryStatus(
                context, queryHolder,
                it
            )
        }

        // A null date is shown as empty text.
        queryHolder.dateView.text = (queryHistoryData[position] as PayUTransactionHistory).querydate.orEmpty()
        queryHolder.txnIdView.text = context.getString(R.string.txn_id, (queryHistoryData[position] as PayUTransactionHistory).tranid)
        queryHolder.ticketIdView.text = context.getString(R.string.ticket_id, (queryHistoryData[position] as PayUTransactionHistory).queryid)
    }

    /**
     * Partial bind, used when notifyItemChanged is given a payload, so only the spinner and status
     * of one row change.
     */
    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        if (!payloads.isNullOrEmpty()) {
            for (payload in payloads) {
                // A payload that is not a HashMap gives a null map, both lookups then give null,
                // and this payload changes nothing.
                val payloadMap = payload as? HashMap<*, *>
                // Update progressBar state
                val isLoading = payloadMap?.get("isLoading") as? Boolean
                // For example, {"isLoading": true} shows the spinner and hides the refresh link,
                // and false does the reverse.
                isLoading?.let {
                    val queryHolder = holder as QueryHolder
                    queryHolder.refreshProgressBar.visibility =
                        if (it) View.VISIBLE else View.GONE
                    queryHolder.refreshStatusView.visibility =
                        if (it) View.GONE else View.VISIBLE
                }

                val disputeStatus = payloadMap?.get("disputeStatus") as? String
                // When one map holds both keys, this block runs after the loading block, so its
                // refresh-link visibility is the one that stays.
                disputeStatus?.let { newStatus ->
                    val queryHolder = holder as QueryHolder
                    val context = queryHolder.itemView.context
                    applyQueryStatus(context, queryHolder, newStatus)
                    // For example, "c" or "CLOSED" hides the refresh link, while any other status
                    // such as "Open" shows it.
                    queryHolder.refreshStatusView.visibility = if (newStatus.lowercase() == "Closed".lowercase() || newStatus.lowercase() == "C".lowercase())
                        View.GONE
                    else View.VISIBLE
                }
            }
        } else {
            //Payload is empty
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    /**
     * Both sides are lowercased, so matching ignores case: "OPEN", "o" or "initiated" give an
     * amber pending badge with the refresh link shown, "closed" or "C" give a green closed badge
     * with the link hidden, and any other value is shown as pending.
     */
    private fun applyQueryStatus(context: Context, holder : QueryHolder, queryStatus : String) {
        val lowerCase = queryStatus.lowercase()
        if (lowerCase == "Open".lowercase() || lowerCase == "O".lowercase() || lowerCase == "Initiated".lowercase()) {
            holder.statusView.text = context.getString(R.string.payu_pending)
            holder.statusView.setTextColor(ContextCompat.getColor(context, R.color.payu_color_FFAB00))
            holder.statusView.background =
                context.getDrawable(R.drawable.payu_rounded_corner_fff7e5)
            holder.refreshStatusView.visibility = View.VISIBLE
        } else if (lowerCase == "Closed".lowercase() || lowerCase == "C".lowercase()) {
            holder.statusView.text = context.getString(R.string.payu_closed)
            holder.statusView.setTextColor(ContextCompat.getColor(context, R.color.payu_color_128242))
            holder.statusView.background =
                context.getDrawable(R.drawable.payu_rounded_corner_e7f2ec)
            holder.refreshStatusView.visibility = View.GONE
        } else { // call received status as pending
            holder.statusView.text = context.getString(R.string.payu_pending)
            holder.statusView.setTextColor(ContextCompat.getColor(context, R.color.payu_color_FFAB00))
            holder.statusView.background =
                context.getDrawable(R.drawable.payu_rounded_corner_fff7e5)
            holder.refreshStatusView.visibility = View.VISIBLE
        }
    }


}

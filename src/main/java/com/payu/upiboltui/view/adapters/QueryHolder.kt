/*
 * Holds one dispute row's views, each found by id once when the holder is created, and attaches
 * the refresh tap handler to the row.
 */
package com.payu.upiboltui.view.adapters

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.payu.commonmodelssdk.model.response.PayUTransactionHistory
import com.payu.upiboltui.R
import com.payu.upiboltui.utils.ViewClickUtils

/**
 * The adapter is used only in init, to reach onRefreshStatus and queryHistoryData.
 */
internal class QueryHolder(adapter: QueryHistoryAdapter, itemView: View) :
    RecyclerView.ViewHolder(itemView) {
    val titleView: TextView = itemView.findViewById(R.id.tvQueryTitle)
    val statusView: TextView = itemView.findViewById(R.id.tvQueryStatus)
    val dateView: TextView = itemView.findViewById(R.id.tvQueryDate)
    val txnIdView: TextView = itemView.findViewById(R.id.tvTxnId)
    val ticketIdView: TextView = itemView.findViewById(R.id.tvTicketId)
    val refreshStatusView: TextView = itemView.findViewById(R.id.tvRefreshStatus)
    val refreshProgressBar: ProgressBar = itemView.findViewById(R.id.refreshProgressBar)

    /**
     * The listener is attached once per holder and reads adapterPosition only when tapped, so a
     * recycled holder reports the row it currently shows.
     */
    init {
        ViewClickUtils.setClickListener(
            { adapter.onRefreshStatus(adapter.queryHistoryData[adapterPosition] as PayUTransactionHistory, adapterPosition) },
            refreshStatusView
        )
    }
}

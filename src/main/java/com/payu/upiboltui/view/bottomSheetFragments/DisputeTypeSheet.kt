/*
 * Shows a bottom sheet listing dispute types for a transaction and reports the user's pick. The
 * sheet's data must be a DisputeTypeModel; its dispute types feed a DisputeTypeAdapter. A tap
 * stores the chosen code on the model's txnHistory, then hands that txnHistory to the listener as
 * RAISE_DISPUTE_TYPE_LIST.
 */
package com.payu.upiboltui.view.bottomSheetFragments

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.payu.commonmodelssdk.model.response.PayUDisputeType
import com.payu.upiboltui.R
import com.payu.upiboltui.model.DisputeTypeModel
import com.payu.upiboltui.model.ScreenType
import com.payu.upiboltui.view.adapters.DisputeTypeAdapter
import com.payu.upiboltui.view.bottomSheetFragments.base.UpiBoltBottomSheetFragment
import com.payu.upiboltui.view.handler.ButtonHandler
import com.payu.upiboltui.view.widgets.UpiBottomSheetFragment

/*
 *  Dispute type selection bottom-sheet
 */
internal class DisputeTypeSheet : UpiBoltBottomSheetFragment() {

    companion object {
        fun newInstance(): DisputeTypeSheet = DisputeTypeSheet()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupDisputeTypes(view)
    }
    /**
     * Both view hooks call the same binding, so the header and list are set up on either path.
     */
    override fun getInflatedView(rootView: View, roundedCornerBottomSheet: UpiBottomSheetFragment) {
        super.getInflatedView(rootView, roundedCornerBottomSheet)
        setupDisputeTypes(rootView)
    }

    fun setupDisputeTypes(view : View){
        // Built only for its side effects in construction; the instance is not kept.
        ButtonHandler(
            view = view,
            headerString = view.context.getString(R.string.payu_select_dispute_type),
            bottomSheet = this,
            listener = sheetData?.upiBoltListener
        )
        // If sheetData's data is not a DisputeTypeModel, no adapter is set and the list stays
        // empty; filterIsInstance drops any list entries that are not PayUDisputeType.
        val rvDisputeType = view.findViewById<RecyclerView>(R.id.rv_dispute_type)

        (sheetData?.data as? DisputeTypeModel)?.let { model ->
            rvDisputeType.adapter = DisputeTypeAdapter(model.disputeTypeList.filterIsInstance<PayUDisputeType>()) { disputeTypeData ->
                model.txnHistory.disputeRc = disputeTypeData.disputeTypeCode
                // The listener gets the same txnHistory object that now carries the chosen
                // disputeRc, so the next screen sees the selection.
                sheetData?.upiBoltListener?.onClick(
                    ScreenType.RAISE_DISPUTE_TYPE_LIST,
                    model.txnHistory
                )
            }
        }
    }


}

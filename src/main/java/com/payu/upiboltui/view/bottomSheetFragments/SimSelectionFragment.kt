package com.payu.upiboltui.view.bottomSheetFragments

import android.os.Bundle
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.payu.commonmodelssdk.model.PayUSimInfo
import com.payu.upiboltui.R
import com.payu.upiboltui.utils.UpiBoltUtils
import com.payu.upiboltui.utils.ViewClickUtils
import com.payu.upiboltui.view.bottomSheetFragments.base.UpiBoltBottomSheetFragment
import com.payu.upiboltui.view.handler.ButtonHandler
import com.payu.upiboltui.view.widgets.UpiBottomSheetFragment

/**
 * Bottom sheet offering two SIM options, labelled from the PayUSimInfo list carried in
 * sheetData.data.
 */
class SimSelectionFragment : UpiBoltBottomSheetFragment() {
    // Index of the checked SIM option, -1 while none is checked
    var selectedSim: Int = -1

    companion object {
        fun newInstance(): SimSelectionFragment = SimSelectionFragment()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews(view)
    }

    override fun getInflatedView(view: View,roundedCornerBottomSheet: UpiBottomSheetFragment) {
        super.getInflatedView(view,roundedCornerBottomSheet)
        bindViews(view)
    }

    /**
     * Runs from both onViewCreated and getInflatedView, so each call rebinds labels and listeners
     * on the given view.
     */
    fun bindViews(view: View) {
        val context = view.context
        ButtonHandler(
            view = view,
            headerString = context.getString(R.string.payu_select_sim),
            bottomSheet = this,
            listener = sheetData?.upiBoltListener
        )
        // Any payload that is not a list gives null, which leaves both radio labels null. The
        // SIMs are sorted once, so the labels and the selection read the same order.
        val simInfo = (sheetData?.data as? List<PayUSimInfo>)?.sortedWith(SimSlotComparator())
        val simLabels = simInfo
            ?.map { sim ->
                if (!sim.carrierName.isNullOrEmpty()) {
                    "${sim.carrierName} - ${UpiBoltUtils.toE164Mobile(sim.mobileNumber)}"
                } else {
                    UpiBoltUtils.toE164Mobile(sim.mobileNumber)
                }
            }?.toTypedArray()
        // The list is sorted first, so rb_sim1 shows the first sorted SIM and rb_sim2 the last;
        // with one SIM both buttons show the same label.
        view.findViewById<RadioButton>(R.id.rb_sim1).text = simLabels?.first()
        view.findViewById<RadioButton>(R.id.rb_sim2).text = simLabels?.last()

        // Any checked id other than rb_sim1 counts as the second option, the last SIM it shows.
        view.findViewById<RadioGroup>(R.id.rg_sim).setOnCheckedChangeListener { _, checkedId ->
            selectedSim = if (checkedId == R.id.rb_sim1) 0 else simInfo?.lastIndex ?: 1

        }

        view.findViewById<ConstraintLayout>(R.id.btn_select_sim).apply {


            findViewById<TextView>(R.id.payuButton).text = context.getString(R.string.proceed)
            ViewClickUtils.setClickListener(SimSelectAction(this@SimSelectionFragment, simInfo), this)
        }
    }
}

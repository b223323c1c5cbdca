package com.payu.upiboltui.view.bottomSheetFragments

import com.payu.commonmodelssdk.model.PayUSimInfo
import com.payu.upiboltui.model.ScreenType

class SimSelectAction(
    private val fragment: SimSelectionFragment,
    private val simInfos: List<PayUSimInfo>?
) : () -> Unit {
    /**
     * selectedSim is read at click time; nothing is reported until a SIM is checked.
     */
    override fun invoke() {
        fragment.sheetData?.upiBoltListener?.onClick(
            ScreenType.SIM_SELECTION,
            simInfos?.getOrNull(fragment.selectedSim) ?: return
        )
    }
}

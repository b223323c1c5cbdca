/*
 * Handles a tap on the resend label. It puts the OTP sheet back into its waiting state with the
 * label greyed and disabled. It then asks the sheet's listener to repeat
 * ScreenType.DEVICE_BINDING_PROCEED with the sheet's data.
 */
package com.payu.upiboltui.view.bottomSheetFragments

import android.view.View
import com.payu.upiboltui.R
import com.payu.upiboltui.model.ScreenType

class ResendOtpClickAction(val fragment: OtpVerificationBottomSheetFragment) :
    Function0<Unit> {
    override fun invoke() {

        fragment.progressBar?.visibility = View.VISIBLE
        fragment.verifiedImage?.visibility = View.INVISIBLE

        fragment.resendOtpButton?.apply {
            isEnabled = false
            visibility = View.VISIBLE
            setTextColor(resources.getColor(R.color.payu_color_A6A6A6))
        }

        // With null sheetData or a null listener nothing is requested, and the label stays
        // disabled.
        fragment.sheetData?.let {
            it.upiBoltListener?.onClick(
                ScreenType.DEVICE_BINDING_PROCEED,
                it.data
            )
        }
    }
}

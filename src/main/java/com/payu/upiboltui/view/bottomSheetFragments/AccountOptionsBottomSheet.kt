/*
 * Shows the option sheet for one linked bank account, taking a ManageAccountModel that newInstance
 * stores in the arguments and onCreate reads back into accountModel. Both onViewCreated and
 * getInflatedView call setupViews, which picks the footer logos from UpiBoltConfigHolder.config
 * and then fills the option rows. Reset PIN, change PIN and check balance appear only for an
 * account with a UPI ID whose mbeba value matches MBEBA_Y, while the delete row is set up in every
 * case. Each row's click goes to an action object that receives the model and this sheet. The
 * balance card shows either an error message or a formatted balance.
 */
package com.payu.upiboltui.view.bottomSheetFragments

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.payu.commonmodelssdk.enums.PluginType
import com.payu.commonmodelssdk.model.response.PayUCustomerBankAccounts
import com.payu.upiboltui.R
import com.payu.upiboltui.constants.PayUUPIBoltUiConstant
import com.payu.upiboltui.model.ManageAccountModel
import com.payu.upiboltui.model.ScreenType
import com.payu.upiboltui.model.UpiBoltConfigHolder
import com.payu.upiboltui.utils.ViewClickUtils
import com.payu.upiboltui.view.bottomSheetFragments.base.UpiBoltBottomSheetFragment
import com.payu.upiboltui.view.handler.ButtonHandler
import com.payu.upiboltui.view.handler.MenuItemHandler
import com.payu.upiboltui.view.widgets.UpiBottomSheetFragment
import java.math.RoundingMode
import java.text.DecimalFormat

class AccountOptionsBottomSheet : UpiBoltBottomSheetFragment() {

    /**
     * Set in onCreate from the arguments; when it is null, setupViews skips the PIN and balance
     * rows and hands null to the delete action.
     */
    @JvmField
    var accountModel: ManageAccountModel? = null

    companion object {

        @JvmField
        var instanceCount = 0

        /**
         * Puts the model under the DATA key of the fragment arguments, which the framework keeps
         * across recreation, so onCreate can restore it.
         */
        fun newInstance(data: ManageAccountModel): AccountOptionsBottomSheet {
            return AccountOptionsBottomSheet().apply {
                arguments = Bundle().apply { putParcelable(PayUUPIBoltUiConstant.DATA, data) }
            }
        }

        /**
         * Sends a management CTA event named by trackEvent; the map holds the masked account
         * number under "account" only when it is non-null, otherwise the map goes out empty.
         */
        @JvmStatic
        fun trackManageAccountsDetail(
            fragment: AccountOptionsBottomSheet,
            trackEvent: String,
            accountDetail: PayUCustomerBankAccounts,
        ) {
            val map = HashMap<String, String>()
            accountDetail.bankAccounts.maskedAccnumber?.let {
                map["account"] = it
            }
            fragment.trackCtaClick(trackEvent, "manageAccountsDetail", map, "management")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments accountModel keeps its current value, which is null for a fresh
        // instance.
        arguments?.let {
            accountModel = it.getParcelable(PayUUPIBoltUiConstant.DATA)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews(view)
    }

    override fun getInflatedView(
        view: View,
        roundedCornerBottomSheet: UpiBottomSheetFragment,
    ) {
        super.getInflatedView(view, roundedCornerBottomSheet)
        setupViews(view)
    }

    fun setupViews(view: View) {
        val context = view.context

        val ivBankLogo = view.findViewById<ImageView>(R.id.ivFooterBankLogo)
        val tvBankLogoSeparator = view.findViewById<TextView>(R.id.tvFooterBankLogoSeparator)
        val ivFooterBhimLogo = view.findViewById<ImageView>(R.id.ivFooterBhimLogo)
        // Logo and separator are shown before the image is chosen; when neither bank case below
        // matches, the logo keeps the image the layout gives it.
        ivBankLogo?.visibility = View.VISIBLE
        tvBankLogoSeparator?.visibility = View.VISIBLE

        val upiBoltConfig = UpiBoltConfigHolder.config

        // Only the first plugin type or first issuing bank is compared and AXIS is tested first,
        // so pluginTypes [HDFC, AXIS] gives the HDFC logo; a null config matches neither case.
        when {
            upiBoltConfig?.pluginTypes?.firstOrNull() == PluginType.AXIS || upiBoltConfig?.issuingBanks?.firstOrNull() == PluginType.AXIS.pluginName -> {
                ivBankLogo?.setImageResource(R.drawable.axis_logo)
            }

            upiBoltConfig?.pluginTypes?.firstOrNull() == PluginType.HDFC || upiBoltConfig?.issuingBanks?.firstOrNull() == PluginType.HDFC.pluginName -> {
                ivBankLogo?.setImageResource(R.drawable.hdfc_logo)
            }
        }

        // The Vega BHIM logo needs exactly one plugin type equal to BHIM; [BHIM, AXIS] or a null
        // config falls back to the PayU BHIM logo.
        val bhimLogo = if (upiBoltConfig?.pluginTypes?.size == 1 && upiBoltConfig?.pluginTypes?.get(0) == PluginType.BHIM) {
            R.drawable.bhim_vega_logo
        } else {
            R.drawable.payu_bhim_logo
        }
        ivFooterBhimLogo.setImageResource(bhimLogo)

        val model = accountModel

        // The PIN and balance rows are changed only inside this block, so for a null model, an
        // empty UPI ID or any other mbeba value they keep their layout visibility.
        if (model != null && !model.account.bankAccounts.vpa.isNullOrEmpty() && model.account.bankAccounts.mbeba == PayUUPIBoltUiConstant.MBEBA_Y) {

            view.findViewById<ConstraintLayout>(R.id.layout_primary_account).apply {
                visibility = View.VISIBLE
                setData(
                    R.drawable.payu_refresh,
                    context.getString(R.string.payu_reset_upi_pin),
                    context.getString(R.string.payu_reset_current_pin),
                    true,
                )
                // this@apply is the row itself, so a tap anywhere on the row runs the reset
                // action.
                ViewClickUtils.setClickListener(ResetMpinAction(model, this@AccountOptionsBottomSheet), this@apply)
            }

            view.findViewById<ConstraintLayout>(R.id.layout_change_pin).apply {
                visibility = View.VISIBLE
                setData(
                    R.drawable.ic_payu_change_pin,
                    context.getString(R.string.payu_change_upi_pin),
                    context.getString(R.string.payu_change_current_pin),
                    true,
                )
                ViewClickUtils.setClickListener(ChangePinAction(model, this@AccountOptionsBottomSheet), this@apply)
            }
            view.findViewById<ConstraintLayout>(R.id.layout_payment_info).apply {
                visibility = View.VISIBLE
                val cvAccountBalance = view.findViewById<CardView>(R.id.cvAccountBalance)
                val tvBankName = view.findViewById<TextView>(R.id.tvBankName)
                val tvBankAccountNumber = view.findViewById<TextView>(R.id.tvBankAccountNumber)
                val tvAccountBalance = view.findViewById<TextView>(R.id.tvAccountBalance)
                val tvError = view.findViewById<TextView>(R.id.tvCheckBalanceError)
                // A balance error shows the card with the bank name and the model's error message
                // in place of the balance; the account number line is left as the layout has it.
                if (model.checkBalanceError == ScreenType.CHECK_BALANCE_ERROR) {
                    cvAccountBalance.visibility = View.VISIBLE
                    this.visibility = View.VISIBLE
                    tvBankName.text = model.account.bankName
                    tvAccountBalance.visibility = View.GONE
                    tvError.visibility = View.VISIBLE
                    tvError.text = model.errorMessage
                } else if (model.balance != null) {
                    cvAccountBalance.visibility = View.VISIBLE
                    this.visibility = View.GONE
                    tvBankName.text = model.account.bankName
                    tvBankAccountNumber.visibility = View.VISIBLE
                    tvAccountBalance.visibility = View.VISIBLE
                    tvError.visibility = View.GONE
                    tvBankAccountNumber.text = getString(R.string.payu_upi_id, model.account.bankAccounts.vpa)
                    val balance = model.balance?.toString()
                    // An empty string, or a value that Double parsing rejects, gives null instead
                    // of a formatted amount.
                    val finalBalance = if (balance.isNullOrEmpty()) {
                        null
                    } else {
                        try {
                            // Keeps at most two decimals, rounded away from zero, with comma
                            // grouping: 1234.561 becomes 1,234.57.
                            DecimalFormat("#,##,##0.##").apply {
                                roundingMode = RoundingMode.UP
                            }.format(balance.toDouble())
                        } catch (exception: Exception) {
                            null
                        }
                    }
                    tvAccountBalance.text = context.getString(R.string.payu_rupees_symbol, finalBalance)
                } else {
                    // With no error and no balance the card is hidden, and the row stays visible
                    // so the check can be started.
                    cvAccountBalance.visibility = View.GONE
                }
                // Filled in every branch, including the one that hides this row.
                setData(
                    R.drawable.payu_check_balance,
                    context.getString(R.string.payu_check_balance),
                    context.getString(R.string.payu_check_balance_description),
                    true,
                )
                ViewClickUtils.setClickListener(CheckBalanceAction(model, this@AccountOptionsBottomSheet), this)
            }
        }

        // The delete row is set up for every account, including when the model is null.
        view.findViewById<ConstraintLayout>(R.id.layout_delete_account).apply {
            visibility = View.VISIBLE
            view.findViewById<ConstraintLayout>(R.id.btHeader).let { innerView ->
                innerView.background = ContextCompat.getDrawable(context, R.drawable.payu_rounded_corner_flat_f9fafe)
            }
            // Given the root view, the manage-account title, this sheet and the listener from
            // sheetData, which may be null.
            ButtonHandler(
                view,
                context.getString(R.string.payu_manage_account),
                this@AccountOptionsBottomSheet,
                sheetData?.upiBoltListener,
            )
            setData(
                R.drawable.payu_delete,
                context.getString(R.string.payu_delete_account),
                context.getString(R.string.payu_delete_account_info),
                true,
            )
            // Delete is wired even when model is null, so DeleteAccountAction receives the
            // nullable value.
            ViewClickUtils.setClickListener(DeleteAccountAction(model, this@AccountOptionsBottomSheet), this)
        }
    }

    /**
     * Fills one option row (a menu-row layout) with its icon, title and description; the arrow
     * shows only when showArrow is true.
     */
    private fun ConstraintLayout.setData(@DrawableRes icon: Int, title: String, description: String, showArrow: Boolean) {
        MenuItemHandler().setItem(this, icon, title, description)
        findViewById<ImageView>(R.id.ivRightArrow)?.visibility = if (showArrow) View.VISIBLE else View.GONE
    }
}

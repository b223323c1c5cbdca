/*
 * Maps screen types to the names used to label events for each screen. A screen type missing from
 * the map gives null on lookup.
 */
package com.payu.upiboltui.constants

import com.payu.upiboltui.model.ScreenType

/**
 * BANK_SELECTION and BANK_SELECTION_DONE share selectBankList, so a name cannot be mapped back to
 * a single screen.
 */
val payUEventScreenMap = hashMapOf(
    ScreenType.LINKED_ACCOUNT to "linkedAccounts",
    ScreenType.MANAGE_ACCOUNT to "manageAccountsDetail",
    ScreenType.DELETE_ACCOUNT_CONFIRMATION to "deleteAccount",
    ScreenType.MANAGEMENT_OPTIONS to "management",
    ScreenType.RAISE_DISPUTE to "raiseDisputeScreen",
    ScreenType.TRANSACTION_DETAILS to "txnDetailScreen",
    ScreenType.WELCOME_SCREEN to "welcome",
    ScreenType.BANK_SELECTION to "selectBankList",
    ScreenType.BANK_SELECTION_DONE to "selectBankList",
    ScreenType.UPDATE_VPA to "setupUPIID",
    ScreenType.M_PIN_SETUP to "setMPIN",
    ScreenType.DE_REGISTER_ALL_ACCOUNTS to "deregisterUPI",
    ScreenType.VERIFY_PAYMENT to "paymentVerification",
    ScreenType.CANCEL_CONFIRMATION to "cancelConfirmation",
    ScreenType.SIM_SELECTION to "simSelection"
)

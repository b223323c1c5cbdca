/*
 * Collects shared key strings, flag values, input hints and date-time patterns used across the UI,
 * plus one timeout given in milliseconds.
 */
package com.payu.upiboltui.constants

object PayUUPIBoltUiConstant {

    const val BANK_SELECTION_SCREEN = "BANK_SELECTION_SCREEN"
    const val BANK_DATA = "BankData"
    const val DATA = "DATA"
    /**
     * MBEBA_Y and PAYU_N hold single-letter flag values rather than keys.
     */
    const val MBEBA_Y = "Y"
    const val PAYU_DD_MM_YYYY: String = "dd/MM/yyyy"
    const val PAYU_DD_MMMM: String = "dd MMMM yyyy"
    const val PAYU_TIME: String = "dd/MM/yyyy hh:mm:ss a"
    const val PAYU_TIME_QUERY: String = "dd/MM/yyyy hh:mm:ss"
    /**
     * The bar and the spaces are literal separators, so formatted output keeps them between the
     * date part and the time part.
     */
    const val PAYU_DATE_TIME_TXN_HISTORY: String = "dd/MM/yyyy | hh:mm a"
    const val PAYU_TIME_QUERY_LIST: String = "dd/MM/yyyy | hh:mm"
    const val PAYU_TIME_TXN_DETAILS: String = "dd/MM/yyyy  hh:mm a"
    const val PAYU_TIME_TXN_HISTORY: String = "hh:mm a"
    const val PAYU_CARD_HINT = "XX XXXX"
    const val PAYU_EXPIRY_HINT = "MM/YY"
    const val PAYU_A_C = "a/c"
    const val PAYU_N = "N"
    const val ROOT_FRAGMENT = "RootFragment"
    /**
     * 10000 milliseconds is ten seconds.
     */
    const val PAYU_MOBILE_VERIFICATION_CLOSE_BUTTON_TIMEOUT = 10000L
}

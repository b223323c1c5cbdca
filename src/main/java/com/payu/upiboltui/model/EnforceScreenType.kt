/*
 * Declares five enum constants: ALL alongside four individually named values.
 */
package com.payu.upiboltui.model

enum class EnforceScreenType {
    ALL,
    TRANSACTIONHISTORY,
    MANAGEUPIACCOUNTS,
    DISPUTE,
    DEREGISTERUPI
}

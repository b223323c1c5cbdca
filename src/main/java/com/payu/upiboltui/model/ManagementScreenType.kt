/*
 * Enumerates the management screen choices: ALL plus four specific sections.
 */
package com.payu.upiboltui.model

enum class ManagementScreenType {
    ALL,
    TRANSACTIONHISTORY,
    MANAGEUPIACCOUNTS,
    DISPUTE,
    DEREGISTERUPI
}

/*
 * Pairs a linked bank account with two mutable UI flags and makes it Parcelable through
 * LinkedAccountsUICreator.
 */
package com.payu.upiboltui.model

import android.os.Parcel
import android.os.Parcelable

import com.payu.commonmodelssdk.model.response.PayUCustomerBankAccounts

data class LinkedAccountsUIModel(
        val account: PayUCustomerBankAccounts,
        var showProgressLoader: Boolean,
        var isExpanded: Boolean
) : Parcelable {

        // Constructor for convenience
        constructor(account: PayUCustomerBankAccounts) : this(account, false, false)

        /**
         * The write order must match createFromParcel: account, loader flag, expanded flag. Each
         * boolean goes out as an int, so isExpanded = true writes 1 and false writes 0.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
                out.writeParcelable(account, flags)
                out.writeInt(if (showProgressLoader) 1 else 0)
                out.writeInt(if (isExpanded) 1 else 0)
        }

        override fun describeContents(): Int = 0

        companion object {
                @JvmField
                val CREATOR: Parcelable.Creator<LinkedAccountsUIModel> = LinkedAccountsUICreator()
        }
}

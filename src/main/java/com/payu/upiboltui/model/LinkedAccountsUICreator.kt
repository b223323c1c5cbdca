/*
 * Rebuilds a LinkedAccountsUIModel from a parcel, reading in the order its writeToParcel writes:
 * the account, then two ints.
 */
package com.payu.upiboltui.model

import android.os.Parcel
import android.os.Parcelable

import com.payu.commonmodelssdk.model.response.PayUCustomerBankAccounts

class LinkedAccountsUICreator : Parcelable.Creator<LinkedAccountsUIModel> {
    override fun createFromParcel(parcel: Parcel): LinkedAccountsUIModel {
        // The !! throws if the parcel holds a null account.
        val account: PayUCustomerBankAccounts = parcel.readParcelable(LinkedAccountsUIModel::class.java.classLoader)!!
        // Any non-zero int reads as true, matching the 1 or 0 written.
        val progressLoader = parcel.readInt() != 0
        val isExpanded = parcel.readInt() != 0
        return LinkedAccountsUIModel(account, progressLoader, isExpanded)
    }

    override fun newArray(size: Int): Array<LinkedAccountsUIModel?> = arrayOfNulls(size)
}

/*
 * Holds a bank account with an optional balance, error screen type and message, and writes itself
 * to a parcel that ManageAccountCreator reads back.
 */
package com.payu.upiboltui.model

import android.os.Parcel
import android.os.Parcelable

import com.payu.commonmodelssdk.model.response.PayUCustomerBankAccounts

data class ManageAccountModel(
        val account: PayUCustomerBankAccounts,
        val balance: Double?,
        val checkBalanceError: ScreenType?,
        val errorMessage: String?
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeParcelable(account, flags)
        // A 0/1 flag precedes the double so that null can be told apart, and readers must consume
        // the flag first.
        if (balance == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeDouble(balance)
        }

        if (checkBalanceError == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            // The enum is written by name, so renaming a ScreenType constant stops older parcels
            // from reading.
            out.writeString(checkBalanceError.name)
        }

        // Written last with no presence flag, because writeString accepts null.
        out.writeString(errorMessage)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ManageAccountModel> = ManageAccountCreator()
    }
}

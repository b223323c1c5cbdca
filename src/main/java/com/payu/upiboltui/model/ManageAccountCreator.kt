/*
 * Rebuilds a ManageAccountModel from a parcel in the order its writeToParcel uses.
 */
package com.payu.upiboltui.model

import android.os.Parcel
import android.os.Parcelable

import com.payu.commonmodelssdk.model.response.PayUCustomerBankAccounts

class ManageAccountCreator : Parcelable.Creator<ManageAccountModel> {
    override fun createFromParcel(parcel: Parcel): ManageAccountModel {
        val account = parcel.readParcelable<PayUCustomerBankAccounts>(ManageAccountModel::class.java.classLoader)!!
        // Each nullable field is preceded by a 0/1 presence flag, and 0 means null. For example,
        // flag 1 followed by 250.5 gives balance 250.5.
        val balance = if (parcel.readInt() == 0) null else parcel.readDouble()
        // The error is stored by enum name, and valueOf throws if the name matches no ScreenType
        // constant.
        val checkBalanceError = if (parcel.readInt() == 0) null else ScreenType.valueOf(parcel.readString()!!)
        val message = parcel.readString()
        return ManageAccountModel(account, balance, checkBalanceError, message)
    }

    override fun newArray(size: Int): Array<ManageAccountModel?> = arrayOfNulls(size)
}

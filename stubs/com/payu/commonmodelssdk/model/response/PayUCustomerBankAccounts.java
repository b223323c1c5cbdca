// Stand-in for the outside core SDK (written from this library's callers).
package com.payu.commonmodelssdk.model.response;

import android.os.Parcel;
import android.os.Parcelable;

/** A linked (or linkable) account with its bank's name. */
public class PayUCustomerBankAccounts implements Parcelable {
    private final PayUAccountDetail bankAccounts;
    private final String bankName;

    public PayUCustomerBankAccounts(PayUAccountDetail bankAccounts, String bankName) {
        this.bankAccounts = bankAccounts;
        this.bankName = bankName;
    }

    protected PayUCustomerBankAccounts(Parcel in) {
        this(in.readParcelable(PayUAccountDetail.class.getClassLoader()), in.readString());
    }

    public PayUAccountDetail getBankAccounts() { return bankAccounts; }
    public String getBankName() { return bankName; }

    @Override public int describeContents() { return 0; }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(bankAccounts, flags);
        dest.writeString(bankName);
    }

    public static final Creator<PayUCustomerBankAccounts> CREATOR = new Creator<PayUCustomerBankAccounts>() {
        @Override public PayUCustomerBankAccounts createFromParcel(Parcel in) { return new PayUCustomerBankAccounts(in); }
        @Override public PayUCustomerBankAccounts[] newArray(int size) { return new PayUCustomerBankAccounts[size]; }
    };
}

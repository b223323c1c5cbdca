// Stand-in for the outside core SDK (written from this library's callers).
package com.payu.commonmodelssdk.model.response;

import android.os.Parcel;
import android.os.Parcelable;

/** A bank that can be linked. */
public class PayUBankData implements Parcelable {
    private String name;
    private String iin;
    private String logo;
    private String bankCode;
    private String bankId;

    public PayUBankData(String name, String iin, String logo, String bankCode, String bankId) {
        this.name = name;
        this.iin = iin;
        this.logo = logo;
        this.bankCode = bankCode;
        this.bankId = bankId;
    }

    protected PayUBankData(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
    }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getIin() { return iin; }
    public void setIin(String iin) { this.iin = iin; }
    public String getLogo() { return logo; }
    public void setLogo(String logo) { this.logo = logo; }
    public String getBankCode() { return bankCode; }
    public void setBankCode(String bankCode) { this.bankCode = bankCode; }
    public String getBankId() { return bankId; }
    public void setBankId(String bankId) { this.bankId = bankId; }

    @Override public int describeContents() { return 0; }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(iin);
        dest.writeString(logo);
        dest.writeString(bankCode);
        dest.writeString(bankId);
    }

    public static final Creator<PayUBankData> CREATOR = new Creator<PayUBankData>() {
        @Override public PayUBankData createFromParcel(Parcel in) { return new PayUBankData(in); }
        @Override public PayUBankData[] newArray(int size) { return new PayUBankData[size]; }
    };
}

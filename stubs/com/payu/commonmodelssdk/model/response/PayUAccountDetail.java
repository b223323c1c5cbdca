// Stand-in for the outside core SDK (written from this library's callers).
package com.payu.commonmodelssdk.model.response;

import android.os.Parcel;
import android.os.Parcelable;

/** One bank account: its UPI ID (vpa), masked number, PIN state (mbeba "Y"/"N"), bank iin, reference and PIN format. */
public class PayUAccountDetail implements Parcelable {
    private String vpa;
    private String maskedAccnumber;
    private String mbeba;
    private String iin;
    private String accRefNumber;
    private String formatType;

    public PayUAccountDetail(String vpa, String maskedAccnumber, String mbeba, String iin, String accRefNumber, String formatType) {
        this.vpa = vpa;
        this.maskedAccnumber = maskedAccnumber;
        this.mbeba = mbeba;
        this.iin = iin;
        this.accRefNumber = accRefNumber;
        this.formatType = formatType;
    }

    protected PayUAccountDetail(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
    }

    public String getVpa() { return vpa; }
    public void setVpa(String vpa) { this.vpa = vpa; }
    public String getMaskedAccnumber() { return maskedAccnumber; }
    public void setMaskedAccnumber(String maskedAccnumber) { this.maskedAccnumber = maskedAccnumber; }
    public String getMbeba() { return mbeba; }
    public void setMbeba(String mbeba) { this.mbeba = mbeba; }
    public String getIin() { return iin; }
    public void setIin(String iin) { this.iin = iin; }
    public String getAccRefNumber() { return accRefNumber; }
    public void setAccRefNumber(String accRefNumber) { this.accRefNumber = accRefNumber; }
    public String getFormatType() { return formatType; }
    public void setFormatType(String formatType) { this.formatType = formatType; }

    @Override public int describeContents() { return 0; }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(vpa);
        dest.writeString(maskedAccnumber);
        dest.writeString(mbeba);
        dest.writeString(iin);
        dest.writeString(accRefNumber);
        dest.writeString(formatType);
    }

    public static final Creator<PayUAccountDetail> CREATOR = new Creator<PayUAccountDetail>() {
        @Override public PayUAccountDetail createFromParcel(Parcel in) { return new PayUAccountDetail(in); }
        @Override public PayUAccountDetail[] newArray(int size) { return new PayUAccountDetail[size]; }
    };
}
